/*
 * Hosts the employee search screen: a search field and button, a progress bar and a result list,
 * themed with runtime colors. It is the passive view of an MVP trio. The search button and row
 * taps go to the presenter, which calls back to toggle progress, refresh the list, show errors or
 * open the detail screen. The presenter is created in onCreate, and each onResume has it rebuild
 * the adapter over the presenter's own employee list.
 */
package com.tordatix.clubapp.contract.employee_search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.employee_detail.EmpDetailActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Employee;
import com.google.android.material.snackbar.Snackbar;

public class EmpSearchActivity extends AppCompatActivity implements EmpSearchMvp.View {
    private Button searchButton;
    private EditText searchEt;
    private EmpAdapter empAdapter;
    private ProgressBar progressBar;
    private EmpSearchMvp.Presenter presenter;
    private RecyclerView recyclerView;
    private RelativeLayout mainframe;
    private Toolbar toolbar;

    /**
     * Row taps are forwarded rather than handled here, so navigation is decided in the presenter.
     * The presenter field is read when a tap happens, which is after initView has set it.
     */
    EmpAdapter.OnEmployeeClickListener onEmployeeClickListener = new EmpAdapter.OnEmployeeClickListener() {

        @Override
        public void onEmployeeClicked(final Employee employee) {
            presenter.onEmployeeClicked(employee);
        }
    };

    /**
     * The views must be looked up before setColors and setBackArrow, because those use toolbar and
     * searchButton.
     */
    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        searchEt = findViewById(R.id.searchEt);
        searchButton = findViewById(R.id.searchButton);
        progressBar = findViewById(R.id.progressBar);
        mainframe = findViewById(R.id.mainframe);
        recyclerView = findViewById(R.id.recyclerView);
        setColors();
        setBackArrow();
        presenter = new EmpSearchPresenter(this);
    }

    private void setBackArrow(){
        // The title is blanked and the toolbar is installed before getSupportActionBar is called
        // below, since that returns the toolbar-backed bar only after setSupportActionBar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void setColors(){
        // Each color falls back to its resource when the MyEnv string can't be parsed. The two
        // tries are separate, so a bad accent value doesn't stop a valid primary from being
        // applied.
        try{
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e){ toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary)); }
        try{
            searchButton.setBackgroundColor(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e){ searchButton.setBackgroundColor(getResources().getColor(R.color.colorAccent)); }
    }

    // EmpSearchMvp.View interface
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getSearchEt() {
        return searchEt.getText().toString();
    }

    @Override
    public String getStringSlug() {
        return getString(R.string.slug);
    }

    @Override
    public String getStringTribe() {
        return getString(R.string.tribe);
    }

    /**
     * The progress bar and the list are shown alternately: hiding progress reveals the list, and
     * showProgress does the reverse.
     */
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void intentEmployeeDetail(Employee employee) {
        // The detail screen receives the employee as a Parcelable under "employee", together with
        // fromSearch set to true and ident set to 0.
        Intent intent = new Intent(EmpSearchActivity.this, EmpDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("employee", employee);
        bundle.putBoolean("fromSearch", true);
        bundle.putInt("ident", 0);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void notifyDataSetChanged() {
        empAdapter.notifyDataSetChanged();
    }

    @Override
    public void print(String msg) {
        Log.d(getString(R.string.print),msg);
    }

    @Override
    public void setRecyclerAdapter() {
        // A new adapter is built on each call, which the presenter makes from onResume. It wraps
        // the presenter's live list, so later clears and additions appear after
        // notifyDataSetChanged.
        empAdapter = new EmpAdapter(this, presenter.getEmployeeList(), onEmployeeClickListener);
        recyclerView.setAdapter(empAdapter);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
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
    public void showToastNoResult() {
        Toast.makeText(this, getString(R.string.no_result_found), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_search);

        initView();

        // The text is not passed here; the presenter pulls it through getSearchEt when the button
        // is pressed.
        searchButton.setOnClickListener(view -> presenter.onSearchClicked());

    }

    @Override
    public void onPause(){
        super.onPause();
        // Lifecycle calls are relayed so the presenter can update MyState's foreground flag and,
        // on resume, rebind the list.
        presenter.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        presenter.onResume();
    }
}
