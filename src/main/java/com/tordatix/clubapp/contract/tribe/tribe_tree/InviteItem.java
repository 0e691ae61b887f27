/*
 * Carries one invite row's data for the tribe tree: the tribe name, the sender's first and last
 * names, the Invite handed back on accept, a Context for resource lookups and the accept callback.
 * InviteNodeBinder reads these public fields when it binds the row.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.content.Context;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Invite;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public final class InviteItem implements LayoutItemType {

    public String tribeName;
    public String senderFirstName;
    public String senderLastName;
    public OnAcceptInviteClickListener onAcceptInviteClickListener;
    public Context context;
    public Invite invite;

    public InviteItem(String tribeName,
                      String senderFirstName,
                      String senderLastName,
                      OnAcceptInviteClickListener onAcceptInviteClickListener,
                      Invite invite,
                      Context context) {
        this.tribeName = tribeName;
        this.senderFirstName = senderFirstName;
        this.senderLastName = senderLastName;
        this.onAcceptInviteClickListener = onAcceptInviteClickListener;
        this.invite = invite;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        // Same layout id as InviteNodeBinder.getLayoutId, so the item and the binder refer to one
        // row type.
        return R.layout.view_invite;
    }

    /**
     * Fired by the row's accept button with this item's invite.
     */
    public interface OnAcceptInviteClickListener{
        void onAcceptInviteClicked(Invite invite);
    }

}
