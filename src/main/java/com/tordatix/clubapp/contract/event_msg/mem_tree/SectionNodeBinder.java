/*
 * Binds SectionItem headers in the tree list. The title comes from a string resource chosen by
 * type, with the total appended outside search mode. The select-all checkbox shows and reports the
 * shared state for that type, and the arrow shows whether the node is expanded. Select-all changes
 * reach the item's OnSelectAllCheckListener as a type plus the new state.
 */
package com.tordatix.clubapp.contract.event_msg.mem_tree;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public final class SectionNodeBinder extends TreeViewBinder<SectionNodeBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {

        final SectionItem item = (SectionItem) node.getContent();

        // Stays empty for a type outside 1, 0 and -1, so the header then shows only the count,
        // e.g. " (4)".
        String selectAllTitle = "";

        switch (item.type) {
            case 1:
                selectAllTitle = item.context.getResources().getString(R.string.parti);
                break;
            case 0:
                selectAllTitle = item.context.getResources().getString(R.string.invited);
                break;
            case -1:
                selectAllTitle = item.context.getResources().getString(R.string.noparti);
                break;
        }

        if (item.search) {
            holder.selectAllTv.setText(selectAllTitle);
        } else {
            // For example, an invited section with total 5 reads as the invited string followed by
            // " (5)".
            holder.selectAllTv.setText(selectAllTitle + " (" + item.total + ")");
        }

        // Re-enabled first because a recycled holder may keep a disabled box from an earlier
        // header; an empty section or search mode then disables select-all.
        holder.selectAllCb.setEnabled(true);
        if (item.total == 0 || item.search) {
            holder.selectAllCb.setEnabled(false);
        }

        // Needs at least three entries in selectAllCheckedList. This runs before the new listener
        // is set, so a change here goes to the previous binding's listener and is dropped by its
        // isPressed check.
        if (item.type == 1) {
            holder.selectAllCb.setChecked(item.selectAllCheckedList.get(0));
        } else if (item.type == 0) {
            holder.selectAllCb.setChecked(item.selectAllCheckedList.get(1));
        } else if (item.type == -1) {
            holder.selectAllCb.setChecked(item.selectAllCheckedList.get(2));
        }

        holder.selectAllCb.setOnCheckedChangeListener((v, newState) -> {
            if (v.isPressed()) {
                switch (item.type) {
                    case 1:
                    case -1:
                        // Both branches pass the item's own type, so the listener's int parameter
                        // receives 1, 0 or -1 even though it is named member.
                        item.onSelectAllCheckListener.onSelectAllChecked(item.type, newState);
                        break;
                    case 0:
                        item.onSelectAllCheckListener.onSelectAllChecked(0, newState);
                        break;
                }
            }
        });


        // Rotation is set again on every bind because holders are reused: 90 degrees when the node
        // is expanded, 0 when it is collapsed.
        holder.arrowIv.setRotation(0);
        holder.arrowIv.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        int rotation = node.isExpand() ? 90 : 0;
        holder.arrowIv.setRotation(rotation);

        // For extra-field and search headers the arrow is removed entirely. Otherwise it is
        // visible only when node.isLeaf() is false, and INVISIBLE keeps its space so the title does not
        // shift.
        if (item.extrafield || item.search) {
            holder.arrowIv.setVisibility(View.GONE);
        } else {
            boolean isZeroChild = !node.isLeaf();
            holder.arrowIv.setVisibility(isZeroChild ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem_section;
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
