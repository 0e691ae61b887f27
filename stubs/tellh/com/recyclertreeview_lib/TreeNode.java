// Stand-in for the tree-view library's TreeNode: not served by any registry; written from the app's callers.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

/** One node of the tree: its content, its children, its parent and whether its children are shown. */
public class TreeNode<T extends LayoutItemType> {
    private final T content;
    private final List<TreeNode> childList = new ArrayList<>();
    private TreeNode parent;
    private boolean expand;

    public TreeNode(T content) {
        this.content = content;
    }

    public TreeNode addChild(TreeNode child) {
        child.parent = this;
        childList.add(child);
        return this;
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public TreeNode getParent() {
        return parent;
    }

    /** Depth below the top level: 0 for a node without parent. */
    public int getHeight() {
        int h = 0;
        for (TreeNode p = parent; p != null; p = p.parent) h++;
        return h;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    public boolean isRoot() {
        return parent == null;
    }

    /** Switches between expanded and collapsed; returns the new state. */
    public boolean toggle() {
        expand = !expand;
        return expand;
    }
}
