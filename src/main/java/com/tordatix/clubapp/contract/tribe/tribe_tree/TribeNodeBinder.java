/*
 * Binds a tribe row of the tribe tree: the name, the expand arrow, the admin buttons and the text
 * color. The arrow reflects the node's expand and leaf state. The buttons depend on isAdmin and on
 * whether the node is a root. Button clicks pass the parsed ident and the name to the item's
 * callback, and ViewHolder looks up all row views once per row view.
 */
package com.tordatix.clubapp.contract.tribe.tribe_tree;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public final class TribeNodeBinder extends TreeViewBinder<TribeNodeBinder.ViewHolder> {
    @Override public void bindView(ViewHolder holder, int position, TreeNode node) {
        final TribeItem dirItem = (TribeItem) node.getContent();

        holder.tribeTv.setText(dirItem.entname);
        // Rotation and icon are reset first because a recycled holder may carry another node's
        // state.
        holder.arrowIv.setRotation(0F);
        holder.arrowIv.setImageResource(R.drawable.ic_keyboard_arrow_right_black_18dp);
        // The arrow points right and is turned 90 degrees when node.isExpand() is true. It is hidden when
        // node.isLeaf() is true.
        int rotateDegree = node.isExpand() ? 90 : 0;
        holder.arrowIv.setRotation(rotateDegree);
        if (node.isLeaf()) {
            holder.arrowIv.setVisibility(View.GONE);

        }else {
            holder.arrowIv.setVisibility(View.VISIBLE);
        }

        // Both buttons start hidden, so a non-admin row shows neither and the admin branch reveals
        // one.
        holder.moreIb.setVisibility(View.GONE);
        holder.addIb.setVisibility(View.GONE);

        // Admins see exactly one button: more when node.isRoot() is true, add otherwise. optionRg is
        // hidden only for non-admins.
        if(dirItem.isAdmin) {
            if(node.isRoot()) {
                holder.moreIb.setVisibility(View.VISIBLE);
                holder.addIb.setVisibility(View.GONE);
            } else {
                holder.moreIb.setVisibility(View.GONE);
                holder.addIb.setVisibility(View.VISIBLE);
            }
        } else {
            holder.moreIb.setVisibility(View.GONE);
            holder.optionRg.setVisibility(View.GONE);
        }
        // Each click parses ident with Integer.parseInt, so a non-numeric ident throws when the
        // button is clicked, not when the row is bound. The more click also passes moreIb itself.
        holder.moreIb.setOnClickListener(v -> dirItem.onTribeInviteClickListener.onMoreClick(Integer.parseInt(dirItem.ident), dirItem.entname, holder.moreIb));
        holder.addIb.setOnClickListener(v -> dirItem.onTribeInviteClickListener.onInviteClick(Integer.parseInt(dirItem.ident), dirItem.entname));

        try {
            // Any exception from parsing MyEnv.colorPrimary falls back to the colorPrimary
            // resource.
            holder.tribeTv.setTextColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            holder.tribeTv.setTextColor(dirItem.context.getResources().getColor(R.color.colorPrimary));
        }

    }

    @Override public int getLayoutId() {
        return R.layout.view_tribe;
    }

    @Override public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends TreeViewBinder.ViewHolder {
        private TextView tribeTv;
        private ImageButton moreIb;
        private ImageButton addIb;
        private RadioButton allRb;
        private RadioButton onlyRb;
        private RadioGroup optionRg;
        private ImageView arrowIv;

        public ViewHolder(View rootView) {
            super(rootView);
            arrowIv = rootView.findViewById(R.id.arrowIv);
            // The tribe name goes into the view with id nameTv, the same id the invite row uses.
            tribeTv = rootView.findViewById(R.id.nameTv);
            moreIb = rootView.findViewById(R.id.moreIb);
            addIb = rootView.findViewById(R.id.addIb);
            optionRg = rootView.findViewById(R.id.optionRg);
            allRb = rootView.findViewById(R.id.allRb);
            onlyRb = rootView.findViewById(R.id.onlyRb);

        }
        /**
         * Gives access to the same arrow view that bindView rotates and hides.
         */
        public ImageView getArrow(){
            return arrowIv;
        }

    }

}
