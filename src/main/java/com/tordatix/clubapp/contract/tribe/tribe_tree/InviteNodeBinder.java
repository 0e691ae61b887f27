/*
 * Binds an invite row of the tribe tree. It copies the InviteItem's tribe name and sender name
 * into the views, wires the accept button to the item's callback and colors the row. Colors come
 * from MyEnv strings when they parse and from app resources otherwise. ViewHolder looks up the
 * three views once per row view.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

/**
 * Fills a view_invite row from the InviteItem held by the node. node.getContent() must return an InviteItem
 * or the cast throws.
 */
public final class InviteNodeBinder extends TreeViewBinder<InviteNodeBinder.ViewHolder> {
    @Override public void bindView(ViewHolder holder, int position, TreeNode node) {
        final InviteItem dirItem = (InviteItem) node.getContent();

        holder.tribeTv.setText(dirItem.tribeName);
        holder.invitedByTv.setText(dirItem.senderFirstName + " " + dirItem.senderLastName);
        // The click hands back the Invite stored in the item that was bound, so the lambda must be
        // replaced on every bind.
        holder.acceptButton.setOnClickListener(v -> dirItem.onAcceptInviteClickListener.onAcceptInviteClicked(dirItem.invite));

        // Any exception from parsing MyEnv.colorPrimary, such as an unknown format, falls back to
        // the colorPrimary resource through the item's Context.
        try {
            holder.tribeTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.tribeTv.setTextColor(dirItem.context.getResources().getColor(R.color.colorPrimary));
        }
        try {
            holder.acceptButton.setTextColor(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            holder.acceptButton.setTextColor(dirItem.context.getResources().getColor(R.color.colorAccent));
        }

    }

    @Override public int getLayoutId() {
        return R.layout.view_invite;
    }

    @Override public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private TextView tribeTv;
        private TextView invitedByTv;
        private Button acceptButton;

        public ViewHolder(View rootView) {
            super(rootView);
            invitedByTv = rootView.findViewById(R.id.invitedByTv);
            // The tribe name goes into the view with id nameTv.
            tribeTv = rootView.findViewById(R.id.nameTv);
            acceptButton = rootView.findViewById(R.id.acceptButton);

        }
    }
}
