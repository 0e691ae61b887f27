// Stand-in for the tree-view library's TreeViewAdapter: not served by any registry; written from the app's callers.
package tellh.com.recyclertreeview_lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a tree in a RecyclerView: the rows are the top-level nodes and, under each expanded node,
 * its children (recursively). Each row is made by the binder whose layout id is the node content's.
 * A click on a row goes to the listener's onClick first; unless it returns true, a node with
 * children is then expanded or collapsed. Rows are indented by depth.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnTreeNodeListener {
        /** Return true to consume the click (the node is then not expanded/collapsed). */
        boolean onClick(TreeNode node, RecyclerView.ViewHolder holder);

        /** For the listener's own use around an expand (true) or collapse (false). */
        void onToggle(boolean isExpand, RecyclerView.ViewHolder holder);
    }

    private static final int INDENT_DP = 16;

    private final List<TreeNode> displayNodes = new ArrayList<>();
    private final List<? extends TreeViewBinder> binders;
    private OnTreeNodeListener onTreeNodeListener;
    /** Each row view's own start padding, to which the indent is added on each bind. */
    private final Map<View, Integer> basePadding = new WeakHashMap<>();

    public TreeViewAdapter(List<TreeNode> nodes, List<? extends TreeViewBinder> binders) {
        this.binders = binders;
        flatten(nodes);
    }

    public void setOnTreeNodeListener(OnTreeNodeListener onTreeNodeListener) {
        this.onTreeNodeListener = onTreeNodeListener;
    }

    /** Replaces the top-level nodes and redraws. */
    public void refresh(List<TreeNode> treeNodes) {
        flatten(treeNodes);
        notifyDataSetChanged();
    }

    private void flatten(List<TreeNode> roots) {
        List<TreeNode> rows = new ArrayList<>();
        if (roots != null) {
            for (TreeNode n : roots) {
                rows.add(n);
                if (n.isExpand()) addShownDescendants(n, rows);
            }
        }
        displayNodes.clear();
        displayNodes.addAll(rows);
    }

    private static void addShownDescendants(TreeNode node, List<TreeNode> out) {
        for (Object o : node.getChildList()) {
            TreeNode child = (TreeNode) o;
            out.add(child);
            if (child.isExpand()) addShownDescendants(child, out);
        }
    }

    private TreeViewBinder binderFor(int layoutId) {
        for (TreeViewBinder b : binders) {
            if (b.getLayoutId() == layoutId) return b;
        }
        throw new IllegalStateException("no TreeViewBinder for layout id 0x" + Integer.toHexString(layoutId));
    }

    @Override
    public int getItemViewType(int position) {
        return displayNodes.get(position).getContent().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return displayNodes.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        basePadding.put(v, v.getPaddingLeft());
        final RecyclerView.ViewHolder holder = binderFor(viewType).provideViewHolder(v);
        v.setOnClickListener(view -> onRowClicked(holder));
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TreeNode node = displayNodes.get(position);
        View v = holder.itemView;
        Integer base = basePadding.get(v);
        if (base == null) base = v.getPaddingLeft();
        int indent = (int) (node.getHeight() * INDENT_DP * v.getResources().getDisplayMetrics().density);
        v.setPadding(base + indent, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        binderFor(holder.getItemViewType()).bindView(holder, position, node);
    }

    private void onRowClicked(RecyclerView.ViewHolder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        TreeNode node = displayNodes.get(pos);
        if (onTreeNodeListener != null && onTreeNodeListener.onClick(node, holder)) return;
        if (node.isLeaf()) return;
        if (node.isExpand()) {
            List<TreeNode> shown = new ArrayList<>();
            addShownDescendants(node, shown);
            node.toggle();
            displayNodes.subList(pos + 1, pos + 1 + shown.size()).clear();
            notifyItemRangeRemoved(pos + 1, shown.size());
        } else {
            node.toggle();
            List<TreeNode> shown = new ArrayList<>();
            addShownDescendants(node, shown);
            displayNodes.addAll(pos + 1, shown);
            notifyItemRangeInserted(pos + 1, shown.size());
        }
    }
}
