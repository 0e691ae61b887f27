/*
 * Data for a section header row in the tribe tree: the header text, whether the section has no
 * entries, and a Context for strings.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.content.Context;

import com.tordatix.clubapp.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public final class TitleItem implements LayoutItemType {

    public String titleTv;
    public boolean isEmpty;
    public Context context;

    public TitleItem(String titleTv, boolean isEmpty, Context context) {
        this.titleTv = titleTv;
        this.isEmpty = isEmpty;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_tribe_section;
    }

}
