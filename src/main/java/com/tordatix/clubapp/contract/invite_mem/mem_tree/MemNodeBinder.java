/*
 * Fills a view_mem row from a MemItem: the member's full name, its checked flag, and either a
 * checkbox or a delete icon depending on the member's participate value. User taps go to the
 * item's listener, and no state changes here. The name color comes from the environment's primary
 * color, with the app resource as a fallback.
 */
package com.tordatix.clubapp.contract.invite_mem.mem_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class MemNodeBinder extends TreeViewBinder<MemNodeBinder.ViewHolder> {

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        final MemItem item = (MemItem)node.getContent();

        holder.divider.setVisibility(View.GONE);
        holder.memTv.setText(item.member.getFirstname()+" "+item.member.getLastname());
        holder.memCb.setChecked(item.member.isChecked());

        // -2: pending member, can still be selected
        if(item.member.getParticipate() != -2) {
            // Any value other than -2 hides the checkbox and shows the delete icon instead.
            holder.deleteIv.setVisibility(View.VISIBLE);
            holder.memCb.setVisibility(View.GONE);
        }
        else {
            holder.deleteIv.setVisibility(View.GONE);
            holder.memCb.setVisibility(View.VISIBLE);
        }

        // The isPressed guard skips changes made in code, such as setChecked on a recycled row
        // whose old listener is still attached, so only real taps reach the listener.
        holder.memCb.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (buttonView.isPressed()) {
                item.onMemCheckListener.onMemChecked(item.member, isChecked);
            }
        });

        holder.memTv.setOnClickListener((View view) -> {
            // Reports the opposite of the checkbox's current state without toggling the checkbox
            // itself; this listener is set even when the checkbox is hidden.
            item.onMemCheckListener.onMemChecked(item.member, !holder.memCb.isChecked());
        });

        holder.deleteIv.setOnClickListener((View view) ->{
            item.onMemCheckListener.onMemDeleteClicked(item.member);
        });

        try {
            // Color.parseColor throws on a malformed or null value, and that case falls back to
            // the app's colorPrimary resource.
            holder.memTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        }
        catch (Exception e){
            holder.memTv.setTextColor(item.context.getResources().getColor(R.color.colorPrimary));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem;
    }


    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView memTv;
        private CheckBox memCb;
        private ImageView deleteIv;
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            memTv = itemView.findViewById(R.id.memTv);
            memCb = itemView.findViewById(R.id.memCb);
            deleteIv = itemView.findViewById(R.id.deleteIv);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
