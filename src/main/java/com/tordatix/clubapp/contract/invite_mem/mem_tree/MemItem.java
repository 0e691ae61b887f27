/*
 * Holds one member row of the invite tree: the member, its listener and a context that the binder
 * uses for a fallback color, with view_mem as the row layout.
 */
package com.tordatix.clubapp.contract.invite_mem.mem_tree;

import android.content.Context;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Member;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public class MemItem implements LayoutItemType {

    /**
     * MemNodeBinder fires these on a checkbox press or a name tap, and on a delete-icon tap.
     */
    public interface OnMemCheckListener {
        void onMemChecked(Member member, boolean isChecked);
        void onMemDeleteClicked(Member member);
    }

    public Member member;
    public OnMemCheckListener onMemCheckListener;
    public Context context;

    public MemItem(Member member, OnMemCheckListener onMemCheckListener, Context context) {
        this.member = member;
        this.onMemCheckListener = onMemCheckListener;
        this.context  =context;
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_mem;
    }
}
