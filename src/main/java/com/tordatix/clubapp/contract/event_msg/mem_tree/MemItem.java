/*
 * Holds the data for one member row in the mem_tree list: the Member, its section type, the
 * listener to notify on check changes and a Context. MemNodeBinder reads these fields when
 * binding, and getLayoutId ties the item to the view_mem layout that the binder also declares.
 */
package com.tordatix.clubapp.contract.event_msg.mem_tree;

import android.content.Context;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public final class MemItem implements LayoutItemType {

    public Member member;
    public int type; // 1 = parti, 0 = invited, -1 = noparti
    public OnMemCheckListener onMemCheckListener;
    public Context context;

    public interface OnMemCheckListener {
        void onMemChecked(Member member, boolean isChecked, int type);
    }

    public MemItem(Member member, int type, OnMemCheckListener onMemCheckListener, Context context) {
        this.member = member;
        this.type = type;
        this.onMemCheckListener = onMemCheckListener;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem;
    }
}
