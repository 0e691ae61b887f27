/*
 * Runs the screen for sending a message about an event to its members: a text field, yes/no
 * buttons, and an expandable member tree in a RecyclerView. User actions are passed to an
 * EventMsgPresenter: swipe refresh, cancel, send, search typing, and pause/resume. The presenter
 * then drives the screen back through the EventMsgMvp.View methods below, which toggle the
 * progress screen, the empty-list label, snackbars and the tree contents. The tree adapter is
 * built only by setTreeAdapter from the presenter's final node list, so that call must come before
 * notifyDataSetChanged.
 */
package com.tordatix.clubapp.contract.event_msg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_msg.mem_tree.MemNodeBinder;
import com.tordatix.clubapp.contract.event_msg.mem_tree.SectionNodeBinder;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

import java.util.Arrays;

public final class EventMsgActivity extends AppCompatActivity implements EventMsgMvp.View {

    private ConstraintLayout mainframe;
    private RelativeLayout progressLayout;
    private RelativeLayout ynLayout;
    private Toolbar toolbar;
    private Button yesButton;
    private Button noButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private EditText msgEt;
    private TextView emptyMemList;

    private EventMsgPresenter presenter;
    private TreeViewAdapter treeViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_event_msg);
        // initView creates the presenter, so the listeners below are registered only after it
        // exists.
        initView();
        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());
        noButton.setOnClickListener(view -> presenter.onCancelClicked());
        yesButton.setOnClickListener(view -> presenter.onSendClicked());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Makes the search field's underline plate transparent so it blends with the toolbar
        // colour.
        searchView.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.transparent));
        searchView.setQueryHint(getString(R.string.search_by_user));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour;
                // filtering is already done on each text change.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Called on every keystroke, including when the text becomes empty, so the
                // presenter sees each intermediate query.
                presenter.onSearchTextChanged(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    private void initView() {
        mainframe = findViewById(R.id.mainframe);
        progressLayout = findViewById(R.id.progressLayout);
        ynLayout = findViewById(R.id.ynLayout);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = findViewById(R.id.refreshLayout);
        msgEt = findViewById(R.id.msgEt);
        emptyMemList = findViewById(R.id.emptyMemList);
        toolbar = findViewById(R.id.toolbar);

        presenter = new EventMsgPresenter(this);
        setColor();
        setBackArrow();
    }

    /**
     * Applies theme colours taken from strings in MyEnv; Color.parseColor throws on a string it
     * cannot parse, and each catch then falls back to the packaged resource colour.
     */
    private void setColor() {
        // Swipe refresh
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
        // Toolbar
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    public void setBackArrow() {
        // Back arrow
        toolbar.setTitle("");
        // The support action bar exists only after setSupportActionBar, so getSupportActionBar
        // below depends on this order.
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    // ---------- Public methods ----------

    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // The toast is queued before finish so the confirmation is still visible while the
        // activity closes.
        showToastSent();
        finish();
    }

    public Context getAppContext() {
        // Returns the application context, which outlives this activity, whereas getContext
        // returns the activity itself for UI work.
        return getApplicationContext();
    }

    public Bundle getBundle() {
        // Intent.getExtras returns null when the launching intent carried no extras, so callers
        // must allow for null.
        return getIntent().getExtras();
    }

    public Context getContext() {
        return this;
    }

    @Override
    public String getMsg() {
        return msgEt.getText().toString();
    }

    @Override
    public void hideEmptyMemList() {
        emptyMemList.setVisibility(View.GONE);
    }

    public void hideProgress() {
        // The progress layout and the main frame are shown one at a time; hideProgress and
        // showProgress always switch both.
        progressLayout.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataSetChanged() {
        // Update nodes with final display nodes
        treeViewAdapter.refresh(presenter.getFinalNode());
        // Uses treeViewAdapter, which is null until setTreeAdapter has run.
        treeViewAdapter.notifyDataSetChanged();
    }

    public void print(String s) {
        Log.d(getString(R.string.print), s);
    }

    @Override
    public void setMsg(String event) {
        // Prefills the message with a localized prefix, e.g. event "Picnic" gives "<ef_answer
        // text>: Picnic".
        msgEt.setText(getString(R.string.ef_answer) + ": " + event);
    }

    @Override
    public void setTreeAdapter() {
        // Set node list, node binder and Adapter
        treeViewAdapter = new TreeViewAdapter(presenter.getFinalNode(),
                Arrays.asList(
                        new SectionNodeBinder(),
                        new MemNodeBinder()
                ));
        // Set tree collapse/expand listener
        treeViewAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode treeNode, RecyclerView.ViewHolder viewHolder) {
                // Only section nodes can expand, so leaf (member) clicks skip the arrow animation.
                if (!treeNode.isLeaf()) {
                    // Passes the state the node is about to enter, the opposite of its current
                    // isExpand.
                    onToggle(!treeNode.isExpand(), viewHolder);
                }
                return false;
            }
            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder viewHolder) {
                // The cast relies on every non-leaf node being bound by SectionNodeBinder.
                SectionNodeBinder.ViewHolder nodeViewHolder = (SectionNodeBinder.ViewHolder) viewHolder;
                ImageView ivArrow = nodeViewHolder.getArrow();
                // Rotation is relative: expanding turns the arrow +90 and collapsing turns it -90,
                // so each pair of toggles returns it to its start angle.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });
        recyclerView.setAdapter(treeViewAdapter);
    }

    // For inviting users to event
    public void setUserSelectedQty(int size) {
        // For size 3 the button reads "<invite> (3 <member>)"; the same plural-free member label
        // is used for any count.
        String inviteText = getString(R.string.invite) + " (" + size + " " + getString(R.string.member) + ")";
        yesButton.setText(inviteText);
    }

    @Override
    public void showEmptyMemList() {
        emptyMemList.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        // Stops the swipe spinner so it does not keep running under the full-screen progress view.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorMem() {
        Snackbar.make(mainframe, getString(R.string.errorgetmems), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackSelectMem() {
        Snackbar.make(mainframe, getString(R.string.select_mem), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackSpecifyMsg() {
        Snackbar.make(mainframe, getString(R.string.specify_msg), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToastSent() {
        Toast.makeText(this, getString(R.string.msg_sent),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle events reach the presenter after the framework's own handling.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
