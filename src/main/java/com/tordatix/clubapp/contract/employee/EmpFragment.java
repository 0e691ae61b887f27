/*
 * Shows the employee list screen: a tribe spinner, a swipe-to-refresh RecyclerView of employees, a
 * search box and an advanced-search menu item. It is the passive view of an MVP trio, with UI
 * events forwarded to an EmpPresenter created in onCreateView, and the presenter calls back into
 * the show, hide, adapter and navigation methods here. The presenter owns the employee list, and
 * setRecyclerAdapter wraps that same list, so notifyDataSetChanged only has to refresh the adapter
 * and toggle the empty-list text. Views are looked up in initView, which must run before any
 * presenter callback touches them.
 */
package com.tordatix.clubapp.contract.employee;

import android.app.SearchManager;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.employee_detail.EmpDetailActivity;
import com.tordatix.clubapp.contract.employee_search.EmpSearchActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Employee;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public final class EmpFragment extends Fragment implements EmpMvp.View{

    /**
     * Host activity, cast in initView; used as the Context for intents, adapters and the
     * presenter.
     */
    private MainActivity mainActivity;

    private EmpMvp.Presenter presenter;

    private ProgressBar progressBar;
    private TextView emptyEmployeeListTv;
    private TextView tribeSpinnerOutlineTv;
    private Spinner tribeSpinner;
    private RelativeLayout mainframe;
    private RelativeLayout spinnerLayout;
    private RecyclerView recyclerView;
    private EmpAdapter employeeAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Bridges adapter row taps to the presenter, which attaches the selected tribe ident before
     * opening the detail screen.
     */
    private EmpAdapter.OnEmployeeClickListener onEmployeeClickListener = new EmpAdapter.OnEmployeeClickListener() {
        @Override
        public void onEmployeeClicked(Employee employee) {presenter.onEmployeeClicked(employee);}
    };

    private void initView(View view){
        progressBar = view.findViewById(R.id.progressBar);
        mainframe = view.findViewById(R.id.mainframe);
        spinnerLayout = view.findViewById(R.id.spinnerLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyEmployeeListTv = view.findViewById(R.id.emptyEmployeeListTv);
        tribeSpinnerOutlineTv = view.findViewById(R.id.tribeSpinnerOutlineTv);
        tribeSpinner = view.findViewById(R.id.tribeSpinner);

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mainActivity = (MainActivity) getActivity();

        // A new presenter, and with it a new model, is created each time the view is inflated; the
        // presenter reads getContext, so mainActivity must be set first.
        presenter = new EmpPresenter(this);
    }

    @Override
    public String getStringAllTribe(){return getString(R.string.all_tribe);}

    @Override
    public String getStringNoTribe(){
        return getString(R.string.no_tribe_display);
    }

    @Override
    public String getStringSlug() {return getString(R.string.slug);}

    @Override
    public String getStringTribe(){return getString(R.string.tribe);}

    /**
     * Returns the cached host activity instead of Fragment's own lookup, so it is null until
     * initView has run.
     */
    @Override
    public Context getContext() {
        return this.mainActivity;
    }

    @Override
    public Context getAppContext() {
        return this.mainActivity.getApplicationContext();
    }

    @Override
    public void hideEmptyEmployeeListTv() {
        emptyEmployeeListTv.setVisibility(View.GONE);
    }

    /**
     * Progress and list are shown in turn: hiding progress reveals the list, and showProgress
     * hides it.
     */
    @Override
    public void hideProgress(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideSpinnerLayout() {
        spinnerLayout.setVisibility(View.GONE);
    }

    @Override
    public void intentAdvancedSearchActivity() {
        Intent intent = new Intent(mainActivity, EmpSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the employee and the selected tribe ident under the keys ident and employee;
     * putParcelable requires Employee to be Parcelable.
     */
    @Override
    public void intentEmployeeDetail(Employee employee, int ident) {
        Intent intent = new Intent(mainActivity, EmpDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", ident);
        bundle.putParcelable("employee", employee);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The adapter shares the presenter's list, so after a refresh that list's size decides whether
     * the empty-list message shows.
     */
    @Override
    public void notifyDataSetChanged() {
        employeeAdapter.notifyDataSetChanged();
        if (presenter.getEmployeeList().isEmpty()) showEmptyEmployeeListTv(); else hideEmptyEmployeeListTv();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if(menuItem != null){
            searchView = (SearchView) menuItem.getActionView();
        }
        if(searchView != null){
            if(searchManager != null){
                // Ties the search widget to the activity's searchable configuration when the
                // system search service is available.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    presenter.onSearchTextChanged(s);
                    return false;
                }
            });
        }

        // A second menu resource adds the advanced search item; findItem assumes the item exists
        // in that resource.
        inflater.inflate(R.menu.menu_search_advanced, menu);
        MenuItem menuItem1 = menu.findItem(R.id.action_search_advanced);
        menuItem1.setOnMenuItemClickListener(item -> {
            if(item.getItemId() == R.id.action_search_advanced){
                presenter.onAdvancedSearchClicked();
                return true;
            }
            return false;
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employee, container, false);
        view.setTag("EmpFragment");

        initView(view);

        // Pulling to refresh reloads the selected tribe; with no tribe selected, the presenter
        // just stops the indicator.
        refreshLayout.setOnRefreshListener(() -> {
            presenter.onRefreshSwiped(); });

        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The presenter is told first, so it stores the position and starts loading that
                // tribe before the label is styled below.
                presenter.onTribeSpinnerItemSelected(position);

                // Position 0 is either the header entry or the single no-tribe entry the presenter
                // builds, so the outline label is hidden and the text greyed; the selected view
                // can be null, hence the checks.
                if(position == 0){
                    tribeSpinnerOutlineTv.setVisibility(View.GONE);
                    if (view != null) ((TextView)view).setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    tribeSpinnerOutlineTv.setVisibility(View.VISIBLE);
                    if (view != null) {
                        TextView view1 = (TextView) view;
                        String tribeString = view1.getText().toString().trim();
                        view1.setText(tribeString);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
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

        // The presenter rebuilds the adapter and reloads the tribes on every resume, so returning
        // to the screen fetches the data again.
        presenter.onResume();
    }



    @Override
    public void print(String string){ Log.d(getString(R.string.print), string); }

    @Override
    public void setRecyclerAdapter() {
        // Called by the presenter on each resume; wraps the presenter's live list, not a copy of
        // it.
        employeeAdapter = new EmpAdapter(mainActivity, presenter.getEmployeeList(), onEmployeeClickListener);

        recyclerView.setAdapter(employeeAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setRefreshing(boolean refresh) {refreshLayout.setRefreshing(refresh);}

    @Override
    public void setRefreshingColor() {
        // Same parse-or-fallback pattern as the adapter, here using the accent colour for the
        // refresh indicator.
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void setSpinnerAdapter(List<String> strings) {
        // The given list becomes the spinner's data, so spinner positions match the presenter's
        // tribeList, header included.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String >(mainActivity, android.R.layout.simple_dropdown_item_1line, strings);
        tribeSpinner.setAdapter(arrayAdapter);
    }

    @Override
    public void setSpinnerSelection(int position) {
        // Spinner selection callbacks drive loading, so restoring a position here can start an
        // employee fetch through onItemSelected.
        tribeSpinner.setSelection(position);
    }

    @Override
    public void showEmptyEmployeeListTv() {
        emptyEmployeeListTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Stops the swipe indicator because the progress bar takes its place while loading.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        // Anchored to mainframe; one generic error string covers every failure the presenter
        // reports.
        Snackbar.make(mainframe, getResources().getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSpinnerLayout() {
        spinnerLayout.setVisibility(View.VISIBLE);
    }

}
