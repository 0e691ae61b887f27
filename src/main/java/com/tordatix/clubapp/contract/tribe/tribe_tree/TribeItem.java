/*
 * Data for one tribe row in the tribe tree: its name, whether the user is an admin, an id string,
 * a Context and the callback for its buttons. TribeNodeBinder reads these fields.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.content.Context;
import android.view.View;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public final class TribeItem implements LayoutItemType {

    public String entname;
    public boolean isAdmin;
    public OnTribeInviteClickListener onTribeInviteClickListener;
    public Context context;
    /**
     * Passed through Integer.parseInt on each button click, so it must hold a decimal integer.
     */
    public String ident;

    public TribeItem(Context context,
                     OnTribeInviteClickListener onTribeInviteClickListener,
                     String entname,
                     boolean isAdmin,
                     String ident) {
        this.entname = entname;
        this.isAdmin = isAdmin;
        this.context = context;
        this.ident = ident;
        this.onTribeInviteClickListener = onTribeInviteClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_tribe;
    }

    public interface OnTribeInviteClickListener {
        /**
         * The binder passes entname as code.
         */
        void onInviteClick(int idi, String code);

        void onMoreClick(int idi, String code, View view);
    }

}
