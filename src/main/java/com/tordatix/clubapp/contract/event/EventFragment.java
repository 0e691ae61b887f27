/*
 * Shows the event list screen as the view half of an MVP pair: it builds the widgets, creates an
 * EventPresenter bound to itself, and forwards user actions such as a refresh swipe, FAB tap, row
 * tap, scroll to the end or a preference change to that presenter. The presenter answers through
 * the EventMvp.View methods to toggle progress, empty text and the FAB, refresh the adapter or
 * open other screens. setRecyclerAdapter builds the adapter from the presenter's own lists and
 * stores the layout manager that the scroll listener reads for paging.
 */
package com.tordatix.clubapp.contract.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_add.EventAddActivity;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_model.Event;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class EventFragment extends Fragment implements EventMvp.View {

    private EventMvp.Presenter presenter;
    private EventAdapter eventAdapter;
    private ProgressBar progressBar;
    private RelativeLayout mainframe;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private MainActivity mainActivity;
    private LinearLayoutManager linearLayoutManager;
    private TextView emptyEventListTv;

    /**
     * Forwards each changed preference key to the presenter; registered in initView and
     * unregistered in onDestroyView.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            presenter.onPreferencesChanged(key);
        }
    };

    private EventAdapter.OnEventClickListener onEventClickListener = new EventAdapter.OnEventClickListener() {
        @Override
        public void onEventClicked(Event event) {
            presenter.onEventClicked(event);
        }
    };

    /**
     * Lets the adapter ask the presenter for the current advert row count each time it computes
     * getItemCount.
     */
    private EventAdapter.OnNumberOfAdListener numberOfAdListener = new EventAdapter.OnNumberOfAdListener() {
        @Override
        public int onNumberOfAdListened() {
            return presenter.onNumberOfAdListened();
        }
    };

    /**
     * Must run before any listener is wired up, since it creates the presenter those listeners
     * call.
     */
    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        mainframe = view.findViewById(R.id.mainframe);
        recyclerView = view.findViewById(R.id.recyclerView);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        emptyEventListTv = view.findViewById(R.id.emptyEmployeeListTv);
        fab = view.findViewById(R.id.fab);
        //Set FAB Icon Color to white
        fab.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        // The cast means the fragment can only be hosted by MainActivity; any other host throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        presenter = new EventPresenter(this);
        MyPreferences.getInstance().registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    @Override
    public Context getAppContext() {
        return mainActivity.getApplicationContext();
    }

    @Override
    public Bundle getBundle() {
        return getArguments();
    }

    /**
     * Returns the hosting activity saved in initView instead of the fragment's own context, so it
     * is null until onCreateView has run.
     */
    @Override
    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void hideEmptyEventListTv() {
        emptyEventListTv.setVisibility(View.GONE);
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void intentEventAddActivity() {
        Intent i = new Intent(mainActivity, EventAddActivity.class);
        // Request code 2 identifies the result returned by the add-event screen.
        startActivityForResult(i,2);
    }

    @Override
    public void intentEventDetailActivity(int id) {
        Intent i = new Intent(mainActivity, EventDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("id", id);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void intentEventDetailActivity(Event event) {
        Intent i = new Intent(mainActivity, EventDetailActivity.class);
        Bundle b = new Bundle();
        // idup is held as a string on the event and must parse as an integer here, or parseInt
        // throws NumberFormatException.
        b.putInt("idup", Integer.parseInt(event.getIdup()));
        b.putInt("receiverId", event.getIduser());
        b.putParcelable("event", event);
        i.putExtras(b);

        startActivity(i);
    }

    @Override
    public void notifyDataSetChanged() {
        eventAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChangedPost() {
        // Posting defers the notification until after the current layout or scroll pass, since
        // RecyclerView rejects adapter changes made while it is computing layout or scrolling.
        recyclerView.post(() -> eventAdapter.notifyDataSetChanged());
    }

    @Override
    public void notifyItemRemoved(int position) {
        // The removal is posted for the same reason as the full refresh.
        recyclerView.post(() -> eventAdapter.notifyItemRemoved(position));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event, container, false);
        view.setTag("EventFragment");
        initView(view);

        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());

        fab.setOnClickListener(v -> presenter.onFabClicked());

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // More events are requested only while the list size is a non-zero multiple of 15,
                // e.g. 30 events can page further but 37 cannot.
                if (!presenter.getEventList().isEmpty() && presenter.getEventList().size() % 15 == 0) {
                    int itemCount = linearLayoutManager.getItemCount();
                    // Adding 1 turns the last visible index into a count, so equality with
                    // itemCount means the final row is on screen.
                    int lastVisible = linearLayoutManager.findLastVisibleItemPosition() + 1;

                    // Nothing is requested while the presenter reports a load in progress; the
                    // offset is advanced before the next page is asked for.
                    if (!presenter.isMoreEventLoading() && itemCount == lastVisible){
                        presenter.incrementOffset();
                        presenter.getMoreEvent();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in initView, so a destroyed view no longer passes preference
        // changes to the presenter.
        MyPreferences.getInstance().unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause and resume are passed straight on to the presenter.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.onResume();
    }

    @Override
    public void print(String mess) {
        Log.d(getString(R.string.print), mess);
    }

    @Override
    public void setColor() {
        try {
            // Uses the configurable accent from MyEnv, falling back to the bundled colour when
            // that string does not parse.
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(MyEnv.colorAccent)));
        } catch (Exception e) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
    }

    @Override
    public void setRecyclerAdapter() {
        // The adapter receives the presenter's lists directly, so later changes to them appear
        // after a notify call; the user id comes from preferences.
        eventAdapter = new EventAdapter(mainActivity, onEventClickListener, numberOfAdListener, presenter.getEventList(),
                presenter.getAdList(), presenter.getAdEvery(), MyPreferences.getInstance().getIduser());
        recyclerView.setAdapter(eventAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Stored for the scroll listener, which reads it to find the last visible row; it stays
        // null until this method runs.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    @Override
    public void setRefreshingColor() {
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void showEmptyEventListTv() {
        emptyEventListTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFab() {
        fab.show();
    }

    @Override
    public void showProgress() {
        // Swaps the content frame for the full-screen spinner and stops any pull-to-refresh
        // indicator, so only one loader shows.
        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }
}
