/*
 * Shows the procedure folders as an expandable tree in a RecyclerView, with a tribe spinner, a
 * search box in the options menu and swipe-to-refresh. User actions (swipe, spinner pick, search
 * text, the add-folder dialog) go to a ProcedurePresenter created in initView. The presenter then
 * drives the screen back through the View methods here. setTreeAdapter builds the tree adapter
 * from presenter.getFinalNode(), and notifyDataSetChanged reloads it from the same list, so
 * setTreeAdapter has to run before any refresh. The fragment must be attached to a MainActivity,
 * which is cast and kept as its context.
 */
package com.tordatix.clubapp.contract.procedure;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.procedure.procedure_tree.ProcedureNodeBinder;
import com.tordatix.clubapp.contract.procedure_detail.ProcedureDetailActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

import java.util.Collections;
import java.util.List;

public final class ProcedureFragment extends Fragment implements ProcedureMvp.View{
    private ProcedureMvp.Presenter presenter;
    private MainActivity mainActivity;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout mainframe;
    private TreeViewAdapter treeViewAdapter;
    private SwipeRefreshLayout refreshLayout;
    private Spinner tribeSpinner;
    private TextView noProcedureTv, tribeSpinnerOutlineTv;

    /**
     * Runs from onCreateView before any listener is attached, so the presenter exists before the
     * refresh and spinner listeners can fire. The cast throws if the host is not a MainActivity.
     */
    private void initView(View view) {
        mainActivity = (MainActivity) getActivity();
        presenter = new ProcedurePresenter(this);

        progressBar = view.findViewById(R.id.progressBar);
        noProcedureTv = view.findViewById(R.id.noProcedureTv);
        tribeSpinnerOutlineTv = view.findViewById(R.id.tribeSpinnerOutlineTv);

        mainframe = view.findViewById(R.id.mainframe);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        tribeSpinner = view.findViewById(R.id.tribeSpinner);
    }

    @Override
    public Context getAppContext() {
        return mainActivity.getApplicationContext();
    }

    @Override
    public Context getContext() {
        // Returns the host captured in initView rather than the fragment's own lookup, so it is
        // null until onCreateView has run.
        return mainActivity;
    }

    @Override
    public String getStringNoTribe() {
        return getString(R.string.no_tribe_display);
    }

    @Override
    public String getStringTribe() {
        return getString(R.string.tribe);
    }

    @Override
    public void hideEmptyProcedureListTv() {
        // Uses the same noProcedureTv as hideNoProcedureTv, so both calls hide the same text.
        noProcedureTv.setVisibility(View.GONE);
    }

    @Override
    public void hideNoProcedureTv() {
        noProcedureTv.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        // Reverses showProgress. The swipe spinner is stopped separately by hideRefreshing.
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }
	
    @Override
    public void intentProcedureDetail(int id, String name,int ident) {
        Intent intent = new Intent(mainActivity, ProcedureDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("id",id);
        bundle.putInt("ident",ident);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        // Needs treeViewAdapter from setTreeAdapter. The adapter takes the presenter's current
        // root list before a full redraw.
        treeViewAdapter.refresh(presenter.getFinalNode());
        treeViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//Add support search
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

//search box finds instance
        MenuItem searchItem = menu.findItem(R.id.action_search);
        
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        // Either lookup may give null. The search view is wired only when the menu item has an
        // action view, and searchable info is set only when the search service exists.
        androidx.appcompat.widget.SearchView searchView = null;
        if (searchItem != null) {
            searchView = (androidx.appcompat.widget.SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }

            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves the submit to the SearchView's default handling.
                    // Filtering happens on text changes instead.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke goes to the presenter, including clearing to an empty
                    // string.
                    presenter.onSearchTextChanged(newText);
                    return false;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_procedure, container, false);

        view.setTag("ProcedureFragment");

        initView(view);

        // Set refresh layout
        refreshLayout.setOnRefreshListener(() -> {
            presenter.onRefreshSwiped();
        });

        // Spinner called when user choices tribe
        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The presenter is told first. Position 0 then hides the outline label and greys
                // the selected text, while any other position shows the label and trims the
                // displayed name.
                presenter.onTribeSpinnerItemSelected(position);
                TextView tv_outline = tribeSpinnerOutlineTv;

                if (position == 0) {
                    tv_outline.setVisibility(View.GONE);
                    // The row view may be null, hence the guards. The cast relies on the spinner's
                    // row layout being a single text view.
                    if (view != null) ((TextView) view).setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    tv_outline.setVisibility(View.VISIBLE);
                    if (view != null) ((TextView) view).setText(((TextView) view).getText().toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.onResume();
    }

    @Override
    public void print(String msg) {
        Log.d(getString(R.string.print), msg);
    }
	
    @Override
    public void setRefreshingColor() {
        try {
            // MyEnv.colorAccent is parsed as a colour string. Any exception falls back to the
            // colorAccent resource.
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void setTreeAdapter() {
        // Creates a new adapter each time, with ProcedureNodeBinder as the only binder for every
        // node.
        treeViewAdapter = new TreeViewAdapter(presenter.getFinalNode(), Collections.singletonList(new ProcedureNodeBinder()));
        treeViewAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode treeNode, RecyclerView.ViewHolder viewHolder) {
                // Only folders animate, and their new state is the inverse of isExpand().
                // Returning false in every case leaves the click unconsumed.
                if (!treeNode.isLeaf()) {
                    onToggle(!treeNode.isExpand(), viewHolder);
                }
                return false;
            }

            @Override
            public void onToggle(boolean expand, RecyclerView.ViewHolder viewHolder) {
                ProcedureNodeBinder.ViewHolder viewHolderItem = (ProcedureNodeBinder.ViewHolder) viewHolder;
                final ImageView ivArrow = viewHolderItem.getArrow();
                // rotationBy is relative, so an expand (+90) followed by a collapse (-90) brings
                // the arrow back to its starting angle.
                int rotateDegree = expand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(treeViewAdapter);
    }

    @Override
    public void setTribeSpinnerAdapter(List<String> tribeNameArr) {
        // Names keep their given order, so position 0 is the first entry of tribeNameArr, which
        // onItemSelected styles as the unselected state.
        ArrayAdapter adapter = new ArrayAdapter(mainActivity, android.R.layout.simple_dropdown_item_1line, tribeNameArr);
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void setTribeSpinnerPosition(int position) {
        // A change of selection is reported through the item listener, so the presenter also
        // receives onTribeSpinnerItemSelected for that position.
        tribeSpinner.setSelection(position);
    }

    @Override
    public void showDialogAddDirectory(int ident, int parentId, String name) {
        View textView = View.inflate(mainActivity, R.layout.view_dialog_tv_folder_name,null);
        final EditText editText   = textView.findViewById(R.id.edittext);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        // With name Docs, the title is the add_dir text followed by " Docs?".
        builder.setTitle(getString(R.string.add_dir) + " " + name + "?");
        builder.setView(textView);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed name is passed as is, empty or not, with the ident and parentId
                // captured when the dialog opened.
                presenter.addDirectory(ident, parentId, editText.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void showEmptyProcedureListTv() {
        noProcedureTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoProcedureTv() {
        noProcedureTv.setVisibility(View.VISIBLE);
    }
	
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        // Also stops the swipe spinner, so only the progress bar shows while mainframe is hidden.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFolderName() {
        Snackbar.make(mainframe, getResources().getString(R.string.dir_specify),Snackbar.LENGTH_SHORT).show();
    }
}
