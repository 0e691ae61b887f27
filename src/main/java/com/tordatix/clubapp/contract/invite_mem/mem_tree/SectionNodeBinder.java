/*
 * Draws a view_mem_section header from a SectionItem: the entity title with its member count, a
 * select-all checkbox whose state comes from the shared map, and an expand arrow. Each view
 * property is set again on every bind because RecyclerView reuses holders across rows.
 */
package com.tordatix.clubapp.contract.invite_mem.mem_tree;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class SectionNodeBinder extends TreeViewBinder<SectionNodeBinder.ViewHolder> {

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        final SectionItem item = (SectionItem)node.getContent();
        final String entity = item.entity;

        // Outside search, entity "Staff" with total 12 shows "Staff (12)"; in search only the name
        // shows.
        if(!item.search)
            holder.selectAllTv.setText(entity+" ("+item.total+")");
        else
            holder.selectAllTv.setText(entity);


        Boolean isCheck = item.selectAllCheckedMap.get(entity);
        boolean check = isCheck != null ? isCheck : false;
        holder.selectAllCb.setChecked(check);
        // Re-enabled first so that a recycled holder disabled for another section does not stay
        // disabled.
        holder.selectAllCb.setEnabled(true);

        if(item.total == 0 || item.search) {
            holder.selectAllCb.setEnabled(false);
        }

        holder.selectAllCb.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // Only real taps are reported; the isPressed check filters out setChecked during
            // binding.
            if (buttonView.isPressed()) {
                item.onSelectAllCheckListener.onSelectAllChecked(isChecked, entity);
            }
        });



        holder.arrowIv.setRotation(0);
        holder.arrowIv.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        // An expanded node turns the right-arrow icon to point down by rotating it 90 degrees.
        int rotation = node.isExpand() ? 90 : 0;
        holder.arrowIv.setRotation(rotation);

        if(item.search || item.only)
            holder.arrowIv.setVisibility(View.GONE);
        else {
            // A leaf keeps its arrow's space with INVISIBLE so titles stay aligned, whereas search
            // or only mode removes the arrow with GONE.
            if(node.isLeaf())
                holder.arrowIv.setVisibility(View.INVISIBLE);
            else
                holder.arrowIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem_section;
    }


    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView arrowIv;
        TextView selectAllTv;
        CheckBox selectAllCb;

        public ViewHolder(View itemView) {
            super(itemView);
            arrowIv = itemView.findViewById(R.id.arrowIv);
            selectAllTv = itemView.findViewById(R.id.selectAllTv);
            selectAllCb = itemView.findViewById(R.id.selectAllCb);

        }

        public ImageView getArrow() {
            return arrowIv;
        }
    }

}
