/*
 * Fills a view_procedure row from a ProcedureItem node. It sets the folder name and a file-count
 * label, rotates the arrow for expanded nodes and hides it for leaves, and wires the add-folder
 * and detail buttons to the item's listener. The name colour comes from MyEnv.colorPrimary, with
 * the app's colorPrimary resource as fallback.
 */
package com.tordatix.clubapp.contract.procedure.procedure_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public final class ProcedureNodeBinder extends TreeViewBinder<ProcedureNodeBinder.ViewHolder> {
    @Override
    public int getLayoutId() {
        return R.layout.view_procedure;
    }

    @Override
    public ViewHolder provideViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(ViewHolder holder, int position, TreeNode node) {
        ProcedureItem item = (ProcedureItem) node.getContent();

        // Rows are recycled, so the arrow's image and rotation are reset before the node's
        // expanded state is applied.
        holder.getArrow().setRotation(0);
        holder.getArrow().setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);

        int rotateDegree = node.isExpand() ? 90 : 0;
        holder.getArrow().setRotation(rotateDegree); // Melakukan rotasi

        holder.nameTv.setText(item.procedure.getName());
        // A size of 3 gives "3 " followed by the files string resource.
        String files = String.valueOf(item.procedure.getSize()) + " " + item.context.getString(R.string.files);
        holder.sizeTv.setText(files);

        /*
         * On Click listener add sub folder.
         */
        holder.addFolderIv.setOnClickListener(v ->
                item.onProcedureClickListener.onAddDirectoryClicked(
                        item.procedure.getIdent(),
                        item.procedure.getId(),
                        item.procedure.getName()
                )
        );

        /*
         * On Click listener view procedure.
         */
        holder.detailIv.setOnClickListener(v ->
                item.onProcedureClickListener.onViewProcedureClicked(
                        item.procedure.getId(),
                        item.procedure.getName(),
                        item.procedure.getIdent()
                )
        );

        // Only nodes with children show an arrow, so flat search results never do.
        if (!node.isLeaf()) {
            holder.getArrow().setVisibility(View.VISIBLE);
        } else {
            holder.getArrow().setVisibility(View.GONE);
        }

        try {
            // parseColor throws on a null or malformed string, and the catch then uses the
            // resource colour instead.
            holder.nameTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.nameTv.setTextColor(item.context.getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Looks up the row's child views once per holder. Only the arrow has a getter; the enclosing
     * binder reads the other fields directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView arrowIv;
        private ImageView addFolderIv;
        private ImageView detailIv;

        private TextView nameTv;
        private TextView sizeTv;

        public ViewHolder(View itemView) {
            super(itemView);

            arrowIv = itemView.findViewById(R.id.arrowIv);
            addFolderIv = itemView.findViewById(R.id.addFolderIv);
            detailIv = itemView.findViewById(R.id.detailIv);

            nameTv = itemView.findViewById(R.id.nameTv);
            sizeTv = itemView.findViewById(R.id.sizeTv);

        }

        public ImageView getArrow() {
            return arrowIv;
        }
    }
}
