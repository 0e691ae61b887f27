/*
 * Holds the data for one section header of the invite tree, which SectionNodeBinder reads through
 * these package-private fields to draw the title, the select-all checkbox and the arrow.
 */
package com.tordatix.clubapp.contract.invite_mem.mem_tree;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

import java.util.HashMap;

public class SectionItem implements LayoutItemType {

    public interface OnSelectAllCheckListener {
        void onSelectAllChecked(boolean isChecked, String entity);
    }

    int total;
    String entity;
    boolean search;
    boolean only;
    /**
     * Shared select-all state keyed by entity name; a missing key reads as unchecked.
     */
    HashMap<String, Boolean> selectAllCheckedMap;
    OnSelectAllCheckListener onSelectAllCheckListener;

    public SectionItem(int total, String entity, boolean search, boolean only, HashMap<String, Boolean> selectAllCheckedMap, OnSelectAllCheckListener onSelectAllCheckListener) {
        this.total = total;
        this.entity = entity;
        this.search = search;
        this.only = only;
        this.selectAllCheckedMap= selectAllCheckedMap;
        this.onSelectAllCheckListener = onSelectAllCheckListener;
    }


    @Override
    public int getLayoutId() {
        return R.layout.view_mem_section;
    }
}
