/*
 * Shows the office location plans as a list of images, with a tribe selector above them, driven by
 * LocationPresenter. The presenter decides which parts are visible (progress bar, main frame,
 * list, spinner, "no plan" text) by calling the show/hide methods here, and supplies the lists
 * that the adapters display. setRecyclerAdapter binds the adapter to the exact list object the
 * presenter returns, so later changes reach the screen only if that same list is changed and
 * notifyDataSetChanged is called. Tapping a row, swiping to refresh and choosing a tribe are all
 * passed to the presenter, which may answer by opening the detail screen through
 * intentLocationEditActivity.
 */
package com.tordatix.clubapp.contract.account_setting_location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location_detail.LocationDetailActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Location;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class LocationActivity extends AppCompatActivity implements LocationMvp.View {
    private LocationMvp.Presenter presenter;
    private LocationAdapter locationAdapter;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout mainframe, spinnerLayout;
    private Spinner tribeSpinner;
    private TextView tribeSpinnerOutlineTv, noPlanTv;
    private SwipeRefreshLayout refreshLayout;
    private Toolbar toolbar;
    /**
     * Passes only the adapter position; the presenter turns it into a Location from its own list.
     */
    LocationAdapter.OnLocationClickListener onLocationClickListener = pos -> {
        presenter.onLocationClicked(pos);
    };

    private void initView(){
        mainframe=findViewById(R.id.mainframe);
        spinnerLayout=findViewById(R.id.spinnerLayout);
        recyclerView=findViewById(R.id.recyclerView);
        progressBar=findViewById(R.id.progressBar);
        tribeSpinner=findViewById(R.id.tribeSpinner);
        tribeSpinnerOutlineTv=findViewById(R.id.tribeSpinnerOutlineTv);
        noPlanTv=findViewById(R.id.noPlanTv);
        toolbar=findViewById(R.id.toolbar);
        refreshLayout=findViewById(R.id.refreshLayout);

        setColor();
        setBackArrow();

        // Created after every view is found; the listeners in onCreate are attached after initView
        // returns.
        presenter=new LocationPresenter(this);
    }

    private void setBackArrow(){
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v->{
            onBackPressed();
        });
    }

    private void setColor(){
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }catch(Exception e){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        // Same fallback as the toolbar: a bad MyEnv.colorAccent gives the refresh spinner the
        // packaged accent colour.
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        }catch(Exception e){
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public Bundle getBundle() { return getIntent().getExtras(); }

    @Override
    public Context getContext() { return this; }

    @Override
    public String getStringNoTribe() { return getString(R.string.notribe); }

    @Override
    public String getStringTribe() { return getString(R.string.tribe); }

    @Override
    public void hideMainframe() { mainframe.setVisibility(View.GONE); }

    @Override
    public void hideNoPlanTv() { noPlanTv.setVisibility(View.GONE); }

    /**
     * Paired with showProgress: this shows the main frame as the bar disappears, and showProgress
     * hides the frame and stops the swipe indicator, so the screen shows either loading or
     * content.
     */
    @Override
    public void hideProgress() { progressBar.setVisibility(View.GONE); mainframe.setVisibility(View.VISIBLE);  }

    @Override
    public void hideRecyclerView() { recyclerView.setVisibility(View.GONE); }

    @Override
    public void hideSpinnerLayout() { spinnerLayout.setVisibility(View.GONE); }

    @Override
    public void intentLocationEditActivity(Location location, boolean fromEmployee) {
        // The detail screen receives the Location as a Parcelable under "location" and the flag
        // under "fromEmp".
        Intent i= new Intent(this, LocationDetailActivity.class);
        Bundle b=new Bundle();
        b.putParcelable("location", location);
        b.putBoolean("fromEmp", fromEmployee);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void notifyDataSetChanged() { locationAdapter.notifyDataSetChanged(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initView();

        // The swipe indicator keeps spinning until the presenter calls setRefreshing(false) or
        // showProgress.
        refreshLayout.setOnRefreshListener(() -> { presenter.onRefreshSwiped(); });

        // Spinner also reports a selection at its first layout and after setSelection, so the
        // presenter can be told about position 0 without the user touching it.
        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                presenter.onTribeSpinnerItemSelected(pos);

                // Position 0 is styled as a placeholder with gray text and no outline label; any
                // other position shows the outline label.
                if(pos==0) {
                    tribeSpinnerOutlineTv.setVisibility(View.GONE);
                    // view can be null, so it is checked before the cast; the cast works because
                    // the row layout used in setSpinnerAdapter is a TextView.
                    if (view != null) ((TextView)view).setTextColor(getResources().getColor(R.color.default_gray));
                }else {
                    tribeSpinnerOutlineTv.setVisibility(View.VISIBLE);
                    // Trims only the text shown in the closed spinner, for example " North "
                    // becomes "North"; the list given to the adapter is unchanged.
                    if (view != null) ((TextView)view).setText(((TextView)view).getText().toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        presenter.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void print(String msg) { Log.d(getString(R.string.print), msg); }

    @Override
    public void setRecyclerAdapter() {
        // The adapter keeps the list reference from getLocationList at this moment; if the
        // presenter later swaps in a new list object, this must be called again.
        locationAdapter=new LocationAdapter(presenter.getLocationList(), onLocationClickListener);
        recyclerView.setAdapter(locationAdapter);

        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setRefreshing(boolean status){ refreshLayout.setRefreshing(status); }

    @Override
    public void setSpinnerAdapter(List<String> tribeList) {
        // Each call builds a new adapter over tribeList and replaces the previous one.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, tribeList);
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void setSpinnerSelection(int position) { tribeSpinner.setSelection(position); }

    @Override
    public void showMainframe() { mainframe.setVisibility(View.VISIBLE); }

    @Override
    public void showNoPlanTv() { noPlanTv.setVisibility(View.VISIBLE); }

    @Override
    public void showProgress() { progressBar.setVisibility(View.VISIBLE); mainframe.setVisibility(View.GONE); refreshLayout.setRefreshing(false);}

    @Override
    public void showRecyclerView() { recyclerView.setVisibility(View.VISIBLE); }

    @Override
    public void showSnackError() { Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show(); }

    @Override
    public void showSpinnerLayout() { spinnerLayout.setVisibility(View.VISIBLE); }
}
