/*
 * Shows the list of communications inside MainActivity and serves as the View of the ComMvp
 * contract. onCreateView inflates the layout, and initView looks up the widgets, registers a
 * preferences listener and creates ComPresenter. Fab taps and swipe refreshes are forwarded to the
 * presenter, which later calls setRecyclerAdapter with its lists and notifyDataSetChanged to
 * redraw. Preference changes, com clicks and the adapter's ad-count query all go through to the
 * presenter as well.
 */
package com.tordatix.clubapp.contract.com;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.com_add.ComAddActivity;
import com.tordatix.clubapp.contract.com_detail.ComDetailActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_model.Com;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ComFragment extends Fragment implements ComMvp.View{

    private ComMvp.Presenter presenter;

    private ProgressBar progressBar;
    private RelativeLayout mainframe;
    private RecyclerView recyclerView;
    private TextView emptyComListTv;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;
    /**
     * Set from getActivity in initView; the cast requires this fragment to be hosted by
     * MainActivity.
     */
    private MainActivity mainActivity;
    /**
     * Null until setRecyclerAdapter runs, so notifyDataSetChanged must only be called after it.
     */
    private ComAdapter comAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_com, container, false);
        view.setTag("ComFragment");

        // Must run first, because the next lines dereference the fab and refreshLayout that it
        // looks up.
        initView(view);

        fab.setOnClickListener(view1 -> presenter.onFabClicked());
        refreshLayout.setOnRefreshListener(()->presenter.onRefreshSwiped());

        fab.setOnClickListener(view1 -> presenter.onFabClicked());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, so preference changes stop reaching the
        // presenter once the view is gone.
        MyPreferences.getInstance().unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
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

    private void initView(View v){
        progressBar = v.findViewById(R.id.progressBar);
        mainframe = v.findViewById(R.id.mainframe);
        recyclerView = v.findViewById(R.id.comRecyclerView);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        emptyComListTv = v.findViewById(R.id.emptyComListTv);
        fab = v.findViewById(R.id.fab);
        // Tints the fab icon white over its drawable.
        fab.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        // Registers the field instance below, the same object that onDestroyView unregisters.
        MyPreferences.getInstance().registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);

        mainActivity = (MainActivity) getActivity();
        // mainActivity is assigned just above, so getContext and getAppContext already return it
        // when the presenter receives this view.
        presenter = new ComPresenter(this);
    }

    /**
     * Passes every preference change on by key; the presenter decides which keys matter.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            presenter.onPreferencesChanged(key);
        }
    };

    private ComAdapter.OnComClickListener onComClickListener = new ComAdapter.OnComClickListener(){
        @Override
        public void onComClicked(Com com) {
            presenter.onComClicked(com);
        }
    };

    /**
     * Lets the adapter ask the presenter for its current ad count each time it computes its item
     * count.
     */
    private ComAdapter.OnNumberOfAdListener numberOfAdListener = new ComAdapter.OnNumberOfAdListener() {
        @Override
        public int onNumberOfAdListened() {
            return presenter.onNumberOfAdListened();
        }
    };

    @Override
    public void setRecyclerAdapter() {
        // The lists, spacing and user id are read from the presenter at this moment; only the ad
        // count is fetched live through numberOfAdListener.
        comAdapter = new ComAdapter(
                mainActivity,
                onComClickListener,
                numberOfAdListener,
                presenter.getComList(),
                presenter.getAdList(),
                presenter.getAdEvery(),
                presenter.getIduser());

        recyclerView.setAdapter(comAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setRefreshingColor() {
        try{
            // Falls back to the colorAccent resource when MyEnv.colorAccent cannot be parsed.
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        }catch (Exception e){
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void setColor() {
        try{
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(MyEnv.colorAccent)));
        }catch (Exception e){
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        }
    }

    @Override
    public Context getContext() {
        // Overrides Fragment.getContext to return the host captured in initView; it is null before
        // onCreateView.
        return mainActivity;
    }

    @Override
    public Context getAppContext() {
        return mainActivity.getApplicationContext();
    }

    @Override
    public void print(String s) {
        Log.d(getString(R.string.print), s);
    }

    @Override
    public void intentComAddActivity() {
        startActivity(new Intent(getActivity(), ComAddActivity.class));
    }

    @Override
    public void intentComDetailActivity(Com com) {
        Intent intent = new Intent(mainActivity, ComDetailActivity.class);
        Bundle bundle = new Bundle();
        // The com travels as a Parcelable under the key "com", which the detail screen must read
        // with the same key.
        bundle.putParcelable("com", com);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void showEmptyComListTv() {
        emptyComListTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyComListTv() {
        emptyComListTv.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        // Stops the swipe spinner so only the central progress bar shows while loading.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFab() {
        fab.hide();
    }

    @Override
    public void showFab() {
        fab.show();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebinds every row, and the adapter's item count, including the ad count from the
        // listener, is computed again during that pass.
        comAdapter.notifyDataSetChanged();
    }
}
