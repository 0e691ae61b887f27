// Stand-in for the tree-view library's LayoutItemType: not served by any registry; written from the app's callers.
package tellh.com.recyclertreeview_lib;

/** Content of a tree row: names the layout its row is inflated from (and so the binder that fills it). */
public interface LayoutItemType {
    int getLayoutId();
}
