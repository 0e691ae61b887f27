/*
 * Binds MemItem content to view_mem rows in the tree list. It shows the member's full name,
 * mirrors member.isChecked() into the checkbox, and reports user toggles to the item's
 * OnMemCheckListener together with the item's type. Both a checkbox press and a tap on the name
 * report a change, and the listener decides what to do with it.
 */
package com.tordatix.clubapp.contract.event_msg.mem_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public final class MemNodeBinder extends TreeViewBinder<MemNodeBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {

        final MemItem item = (MemItem) node.getContent();

        holder.divider.setVisibility(View.GONE);
        holder.memTv.setText(item.member.getFirstname() + " " + item.member.getLastname());
        holder.memCb.setPadding(10, 0, 0, 0);

        // This runs before the new listener is attached, so on a recycled holder any change fires
        // the previous binding's listener, which the isPressed guard below ignores.
        holder.memCb.setChecked(item.member.isChecked());

        holder.memCb.setOnCheckedChangeListener((v, newState) -> {
            // Only user presses are reported, not programmatic setChecked calls made during
            // binding; a type other than 1, 0 or -1 reports nothing.
            if (v.isPressed()) {
                switch (item.type) {
                    case 1:
                        item.onMemCheckListener.onMemChecked(item.member, newState, 1);
                        break;
                    case 0:
                        item.onMemCheckListener.onMemChecked(item.member, newState, 0);
                        break;
                    case -1:
                        item.onMemCheckListener.onMemChecked(item.member, newState, -1);
                        break;
                }
            }
        });


        // A name tap reports the opposite of the box's current state but does not toggle the box
        // itself; the box shows the new state only when the row is bound again from
        // member.isChecked().
        holder.memTv.setOnClickListener(v -> {
            switch (item.type) {
                case 1:
                    item.onMemCheckListener.onMemChecked(item.member, !holder.memCb.isChecked(), 1);
                    break;
                case 0:
                    item.onMemCheckListener.onMemChecked(item.member, !holder.memCb.isChecked(), 0);
                    break;
                case -1:
                    item.onMemCheckListener.onMemChecked(item.member, !holder.memCb.isChecked(), -1);
                    break;
            }
        });

        // Style
        try {
            // If MyEnv.colorPrimary cannot be parsed, the name falls back to the colorPrimary
            // resource.
            holder.memTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.memTv.setTextColor(item.context.getResources().getColor(R.color.colorPrimary));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView memTv;
        private CheckBox memCb;
        private View divider;

        public ViewHolder(View itemView) {
            super(itemView);
            memTv = itemView.findViewById(R.id.memTv);
            memCb = itemView.findViewById(R.id.memCb);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
