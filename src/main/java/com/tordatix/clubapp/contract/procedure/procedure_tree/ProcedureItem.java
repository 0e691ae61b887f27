/*
 * Holds one folder for the tree view: the Procedure, the listener the binder calls for the row's
 * two buttons, and a Context for reading resources. getLayoutId returns the same layout as
 * ProcedureNodeBinder, which pairs this item with that binder.
 */
package com.tordatix.clubapp.contract.procedure.procedure_tree;

import android.content.Context;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Procedure;

import tellh.com.recyclertreeview_lib.LayoutItemType;

public final class ProcedureItem implements LayoutItemType {
    public Procedure procedure;
    public OnProcedureClickListener onProcedureClickListener;
    public Context context;

    public ProcedureItem(Procedure procedure,
                         OnProcedureClickListener onProcedureClickListener,
                         Context context) {
        this.procedure = procedure;
        this.onProcedureClickListener = onProcedureClickListener;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_procedure;
    }

    public interface OnProcedureClickListener {
        /**
         * The binder passes the clicked folder's id as the second argument, so a new folder is
         * created under it.
         */
        void onAddDirectoryClicked(int ident, int id_entity_folder, String folderName);
        void onViewProcedureClicked(int id_entity_folder, String name, int ident);
    }
}
