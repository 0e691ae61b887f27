/*
 * Binds a section header row. It sets the title, shows or hides an empty-section message chosen by
 * row position, and paints the header background. The accent color comes from MyEnv when it parses
 * and from resources otherwise.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public final class TitleNodeBinder extends TreeViewBinder<TitleNodeBinder.ViewHolder> {
    @Override public void bindView(ViewHolder holder, int position, TreeNode node) {
        final TitleItem dirItem = (TitleItem) node.getContent();

        holder.sectionTv.setText(dirItem.titleTv);

        // Position picks the message when isEmpty is true: position 0 shows noinvite and any
        // position above 0 shows notribe, so position 3 with isEmpty true shows notribe.
        if(position == 0 && dirItem.isEmpty) {
            holder.emptyListTv.setVisibility(View.VISIBLE);
            holder.emptyListTv.setText(dirItem.context.getString(R.string.noinvite));
        } else if(position == 0 && !dirItem.isEmpty) {
            // Hiding the message when the section is not empty matters because a recycled holder
            // may still show the message from an earlier bind.
            holder.emptyListTv.setVisibility(View.GONE);
        }
        if(position > 0 && dirItem.isEmpty) {
            holder.emptyListTv.setVisibility(View.VISIBLE);
            holder.emptyListTv.setText(dirItem.context.getString(R.string.notribe));
        } else if(position > 0 && !dirItem.isEmpty) {
            holder.emptyListTv.setVisibility(View.GONE);
        }
        try {
            // Any exception from parsing MyEnv.colorAccent falls back to the colorAccent resource.
            holder.sectionLayout.setBackgroundColor(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            holder.sectionLayout.setBackgroundColor(dirItem.context.getResources().getColor(R.color.colorAccent));
        }

    }

    @Override public int getLayoutId() {
        return R.layout.view_tribe_section;
    }

    @Override public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        TextView sectionTv;
        TextView emptyListTv;
        RelativeLayout sectionLayout;

        public ViewHolder(View rootView) {
            super(rootView);
            sectionLayout = rootView.findViewById(R.id.sectionLayout);
            sectionTv = rootView.findViewById(R.id.sectionTv);
            emptyListTv = rootView.findViewById(R.id.emptyListTv);
        }
    }
}
