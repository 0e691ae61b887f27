/*
 * Hosts the member selection screen as the View half of an MVP pair: it finds its widgets, builds
 * an InviteMemPresenter and forwards clicks, search text and lifecycle calls to it. The presenter
 * drives the screen back through this class. It toggles progress, the empty-list text, the
 * recurrence checkbox and select-all state, updates the invite button count and the tree list, and
 * chooses how the activity ends. The member list is a tree shown by TreeViewAdapter with section
 * and member binders, refreshed from presenter.getFinalNode() when the presenter asks. The
 * activity can end with a plain finish, a self-delete result or a return to MainActivity with a
 * toast.
 */
package com.tordatix.clubapp.contract.invite_mem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.mem_tree.MemNodeBinder;
import com.tordatix.clubapp.contract.invite_mem.mem_tree.SectionNodeBinder;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.google.android.material.snackbar.Snackbar;

import tellh.com.recyclertreeview_lib.TreeViewAdapter;

import java.util.Arrays;

/**
 * Lets the user select the members to invite
 */
public final class InviteMemActivity extends AppCompatActivity implements InviteMemMvp.View {


    private Button noButton;
    private Button yesButton;
    private CheckBox recurCb;
    private ConstraintLayout mainframe;
    private LinearLayout ynLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AppCompatCheckBox selectAllCb;
    private RelativeLayout selectAllLayout;
    private TextView emptyMemListTv;
    private TextView selectAllTv;
    private Toolbar toolbar;

    /**
     * Created in setTreeAdapter; notifyDataSetChanged dereferences it, so the presenter must call
     * setTreeAdapter before asking for a refresh.
     */
    private TreeViewAdapter treeViewAdapter;

    private InviteMemMvp.Presenter presenter;








    /**
     * Initialize the view associated variables
     */
    private void initView() {

        // Each lookup needs the layout set in onCreate, and the toolbar must be found before
        // setColor and setBackArrow use it.
        progressBar = findViewById(R.id.progressBar);
        mainframe = findViewById(R.id.mainframe);

        ynLayout = findViewById(R.id.ynLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recurCb = findViewById(R.id.recurCb);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);

        selectAllCb = findViewById(R.id.selectAllCb);
        selectAllTv = findViewById(R.id.selectAllTv);
        emptyMemListTv = findViewById(R.id.emptyMemListTv);
        selectAllLayout = findViewById(R.id.selectAllLayout);

        toolbar = findViewById(R.id.toolbar);
        setColor();
        setBackArrow();

        // Created last, so every widget field is already assigned when the presenter receives this
        // view.
        presenter = new InviteMemPresenter(this);
    }




    /**
     * Set the activity toolbar arrow
     */
    private void setBackArrow() {
        // The title is cleared before the toolbar becomes the action bar, so only the arrow shows;
        // tapping the arrow acts like the system back button.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable backArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }




    /**
     * Set the configured primary color to the toolbar, or the default one if it can't be parsed
     */
    private void setColor() {
        try {
            // If parsing the configured string throws, for example on an unknown color format, the
            // colorPrimary resource is used instead.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));

        } catch (Exception ignored) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }




    @Override
    public void checkSelectAll() {
        selectAllCb.setChecked(true);
    }



    @Override
    public void disableSelectAll() {
        selectAllCb.setEnabled(false);
        // Dims the label to 30% opacity to show the disabled state; enableSelectAll restores full
        // opacity.
        selectAllTv.setAlpha(0.3f);
    }



    @Override
    public void enableSelectAll() {
        selectAllCb.setEnabled(true);
        selectAllTv.setAlpha(1f);
    }



    @Override
    public void finishActivity() {
        finish();
    }




    @Override
    public void finishActivityWithResult() {
        Intent intent = new Intent();
        // The caller reads fromInviteSelfDelete = 1 from the OK result.
        intent.putExtra("fromInviteSelfDelete", 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }




    @Override
    public void finishActivityWithResultAndSuccess(boolean isEvent) {

        showToastCreated(isEvent);
        if (!isEvent) {
            // This preference flag is set only for a non-event invite, before MainActivity is
            // brought to the front.
            MyPreferences.getInstance().putBoolean("fromInviteCom", true);
        }

        Intent intent = new Intent(InviteMemActivity.this, MainActivity.class);
        // CLEAR_TOP returns to the MainActivity already in the task and drops this activity and
        // any others above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }




    @Override
    public void finishActivityWithSuccess() {
        showToastInvited();
        finish();
    }




    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }




    @Override
    public Bundle getBundle() {
        // Returns null when the activity was started without extras.
        return getIntent().getExtras();
    }




    @Override
    public Context getContext() {
        return this;
    }




    @Override
    public void hideEmptyMemListTv() {
        emptyMemListTv.setVisibility(View.GONE);
    }




    @Override
    public void hideProgress() {

        // Progress and content are shown one at a time; showProgress does the reverse.
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }




    @Override
    public void hideRecur() {
        recurCb.setVisibility(View.GONE);
    }




    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }




    @Override
    public boolean isRecurChecked() {
        return recurCb.isChecked();
    }




    @Override
    public void notifyDataSetChanged() {
        // The adapter gets the presenter's current root nodes before the full redraw, so any
        // change in the tree becomes visible.
        treeViewAdapter.refresh(presenter.getFinalNode());
        treeViewAdapter.notifyDataSetChanged();
    }




    /**
     * Callback at the creation of the activity
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up the widgets.
        setContentView(R.layout.activity_invite_mem);
        initView();


        noButton.setOnClickListener(view -> presenter.onCancelClicked());
        yesButton.setOnClickListener(view -> presenter.onInviteClicked());
        // isChecked is read inside the listener, so the presenter receives the state after the tap
        // has toggled it.
        selectAllCb.setOnClickListener(view -> presenter.onSelectAllClicked(selectAllCb.isChecked()));


    }







    /**
     * Set the item menu in the toolbar
     * @param menu the options menu
     * @return the result of the superclass call
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Transparent search field and hint for the SearchView
        SearchView searchView = (SearchView) searchItem.getActionView();
        // search_plate is the query field's background inside the AppCompat SearchView; making it
        // transparent lets the toolbar color show through.
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.transparent));
        searchView.setQueryHint(getString(R.string.search_by_user));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is not handled here, because filtering already happens on each text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is forwarded so the list filters as the user types; returning
                // false leaves default handling to the SearchView.
                presenter.onSearchTextChanged(newText);
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Callback when the activity go into background
     */
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }




    /**
     * Callback when come back through BackStack
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }




    @Override
    public void print(String msg) {
        // Debug log whose tag is the print string resource.
        Log.d(getString(R.string.print), msg);
    }



    @Override
    public void setTreeAdapter() {

        // SectionNodeBinder and MemNodeBinder render the two kinds of node.
        treeViewAdapter = new TreeViewAdapter(presenter.getFinalNode(),
                Arrays.asList(new SectionNodeBinder(), new MemNodeBinder()));

        treeViewAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                // The cast requires a SectionNodeBinder.ViewHolder; onClick calls this only when
                // treeNode.isLeaf() is false.
                ImageView view = ((SectionNodeBinder. ViewHolder) holder).getArrow();
                // Rotation is relative: expanding turns the arrow 90 degrees one way and
                // collapsing turns it 90 back, so repeated toggles alternate between two
                // positions.
                int direction = -90;

                if (isExpand)
                    direction = 90;

                view.animate()
                        .rotationBy(direction)
                        .start();
            }


            @Override
            public boolean onClick(tellh.com.recyclertreeview_lib.TreeNode treeNode, RecyclerView.ViewHolder holder) {
                // The arrow is rotated toward the opposite of the current treeNode.isExpand() state.
                if (!treeNode.isLeaf()) {
                    onToggle(!treeNode.isExpand(), holder);
                }
                return false;
            }

        });


        recyclerView.setAdapter(treeViewAdapter);

    }




    @Override
    public void setUserSelectedQty(int qty) {
        // For example, qty 3 gives the invite string, then " (3 ", then the member string and ")".
        String buttonText = getString(R.string.invite) + " (" + qty + " " + getString(R.string.member) + ")";
        yesButton.setText(buttonText);
    }



    @Override
    public void showDeleteDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.delete));
        // The message differs when the member being removed is the logged-in user.
        alertDialogBuilder.setMessage(getString(presenter.getIduserDeleted() != MyPreferences.getInstance().getIduser() ? R.string.ays : R.string.self_delete));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            // Deletion runs only on the positive button; cancel just closes the dialog.
            presenter.deleteMemEvent();
            dialog.dismiss();
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.show();

    }




    @Override
    public void showEmptyMemListTv() {
        emptyMemListTv.setVisibility(View.VISIBLE);
    }




    @Override
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
    }




    @Override
    public void showRecur() {
        recurCb.setVisibility(View.VISIBLE);
    }




    @Override
    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }




    @Override
    public void showSnackError() {
        // Short snackbar anchored to mainframe, the container that hideProgress makes visible.
        Snackbar snackbar = Snackbar
                .make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT);

        snackbar.show();
    }




    @Override
    public void showSnackSelectMem() {
        Snackbar snackbar = Snackbar
                .make(mainframe, getString(R.string.select_mem), Snackbar.LENGTH_SHORT);

        snackbar.show();
    }





    @Override
    public void showToastCreated(boolean isEvent) {
        // Event creation and comment creation use different messages.
        Toast.makeText(this, isEvent ? getString(R.string.createdevent) : getString(R.string.createdcom), Toast.LENGTH_LONG).show();
    }



    @Override
    public void showToastInvited() {
        Toast.makeText(this, getString(R.string.invite_sent), Toast.LENGTH_LONG).show();
    }




    @Override
    public void uncheckSelectAll() {
        selectAllCb.setChecked(false);
    }





}
