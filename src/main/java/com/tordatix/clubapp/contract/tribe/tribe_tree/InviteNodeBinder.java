package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import h.a.a.b_2;
import h.a.a.d_2;

/**
 * Fills a view_invite row from the InviteItem held by the node. node.b() must return an InviteItem
 * or the cast throws.
 */
public final class InviteNodeBinder extends d_2<InviteNodeBinder.ViewHolder> {
    @Override public void bindView(ViewHolder holder, int position, b_2 node) {
        final InviteItem dirItem = (InviteItem) node.b();

        holder.tribeTv.setText(dirItem.tribeName);
        holder.invitedByTv.setText(dirItem.senderFirstName + " " + dirItem.senderLastName);
        holder.acceptButton.setOnClickListener(v -> dirItem.onAcceptInviteClickListener.onAcceptInviteClicked(dirItem.invite));

        // MyEnv colors override the resource colors. A string that Color.parseColor rejects falls
        // back to the R.color value.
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

    public static class ViewHolder extends d_2.a_2 {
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
