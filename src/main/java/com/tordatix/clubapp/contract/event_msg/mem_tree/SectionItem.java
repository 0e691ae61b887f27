/*
 * Carries the data for one section header that SectionNodeBinder renders: the member count, the
 * section type, whether search or extra-field mode is on, the shared select-all states and the
 * listener for select-all toggles.
 */
package com.tordatix.clubapp.contract.event_msg.mem_tree;

import android.content.Context;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import java.util.List;

public final class SectionItem implements LayoutItemType {

    int total;
    int type; // 1 = parti / 0 = invited / -1 = noparti
    boolean search;
    boolean extrafield;
    /**
     * Indexed by type, as SectionNodeBinder reads it: type 1 uses index 0, type 0 uses index 1 and
     * type -1 uses index 2.
     */
    List<Boolean> selectAllCheckedList;
    OnSelectAllCheckListener onSelectAllCheckListener;
    Context context;

    public interface OnSelectAllCheckListener {
        void onSelectAllChecked(int member, boolean isChecked);
    }

    public SectionItem(int total, int type, boolean extrafield, boolean search, List<Boolean> selectAllCheckedList, OnSelectAllCheckListener selectAllCheckListener, Context context) {
        this.total = total;
        this.type = type;
        this.extrafield = extrafield;
        this.search = search;
        this.selectAllCheckedList = selectAllCheckedList;
        this.onSelectAllCheckListener = selectAllCheckListener;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mem_section;
    }
}
