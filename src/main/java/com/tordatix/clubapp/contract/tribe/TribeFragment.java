/*
 * Shows the user's tribes and invitations as an expandable tree in a RecyclerView and forwards
 * user actions to a TribePresenter, which is built with this fragment as its TribeMvp.View.
 * initView, run from onCreateView, binds the views, registers a shared-preference listener and
 * creates the presenter, so any callback that touches presenter or the views only works after
 * onCreateView. Taps on a tree row first store the tapped tribe in the presenter through
 * setInfoOnClick. Popup-menu choices carry no tribe of their own and act on that stored tribe.
 * Lifecycle pause and resume are passed on to the presenter.
 */
package com.tordatix.clubapp.contract.tribe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account_setting_location.LocationActivity;
import com.tordatix.clubapp.contract.account_setting_profileadvanced.ProfileAdvActivity;
import com.tordatix.clubapp.contract.account_setting_security_billing.BillingActivity;
import com.tordatix.clubapp.contract.main.MainActivity;
import com.tordatix.clubapp.contract.tribe.tribe_tree.InviteNodeBinder;
import com.tordatix.clubapp.contract.tribe.tribe_tree.TitleNodeBinder;
import com.tordatix.clubapp.contract.tribe.tribe_tree.TribeItem;
import com.tordatix.clubapp.contract.tribe.tribe_tree.TribeNodeBinder;
import com.tordatix.clubapp.contract.tribe_child.TribeChildActivity;
import com.tordatix.clubapp.contract.tribe_invite.TribeInviteActivity;
import com.tordatix.clubapp.contract.tribe_logo.TribeLogoActivity;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_model.Invite;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

import java.util.Arrays;

public final class TribeFragment extends Fragment implements TribeMvp.View, PopupMenu.OnMenuItemClickListener {
    private TribeMvp.Presenter presenter;
    private TreeViewAdapter treeViewAdapter;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout mainframe;
    private MainActivity mainActivity;

    /**
     * Passes every changed preference key to the presenter. It is registered in initView and
     * unregistered in onDestroyView, so it only fires while the fragment has a view.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            presenter.onPreferenceChanged(key);

        }
    };

    /**
     * Both callbacks store the tapped tribe in the presenter before acting, because the presenter
     * handlers and the popup menu shown by onMoreClick take no tribe id of their own.
     */
    private TribeItem.OnTribeInviteClickListener onTribeInviteClickListener = new TribeItem.OnTribeInviteClickListener() {
        @Override
        public void onInviteClick(int tribeID, String tribename) {
            presenter.setInfoOnClick(tribeID, tribename);
            presenter.onTribeInviteClicked();
        }

        @Override
        public void onMoreClick(int tribeID, String tribename, View view) {
            presenter.setInfoOnClick(tribeID, tribename);
            showMenuOption(view);

        }
    };



    /**
     * The layout manager is set here, before setTreeAdapter attaches an adapter. The presenter is
     * created last, so every view field is already set if it calls back. The cast throws
     * ClassCastException if the host activity is not a MainActivity.
     */
    private void initView(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.inviteRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mainframe = view.findViewById(R.id.mainframe);
        MyPreferences.getInstance().registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        mainActivity = (MainActivity) getActivity();
        presenter = new TribePresenter(this);
    }

    @Override
    public void finishActivity() {
        mainActivity.finish();
    }

    @Override
    public Context getAppContext() {
        return mainActivity.getApplicationContext();
    }

    /**
     * Overrides Fragment.getContext to return the activity stored in initView, which is null
     * before initView has run.
     */
    @Override
    public Context getContext() {
        return mainActivity;
    }

    /**
     * getString needs the fragment attached to its host, which also holds for the other string
     * getters below.
     */
    @Override
    public String getStringAddPerson() {
        return getString(R.string.addperson);
    }

    @Override
    public String getStringMe() {
        return getString(R.string.me);
    }

    @Override
    public String getStringYourInvites() {
        return getString(R.string.your_invitations);
    }

    @Override
    public String getStringYourTribes() {
        return getString(R.string.your_tribes);
    }

    @Override
    public TribeItem.OnTribeInviteClickListener getTribeListener() {
        return onTribeInviteClickListener;
    }


    /**
     * Reverses showProgress by swapping the progress bar back out for the list.
     */
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * This and the next two launches send the same extras: "ident" as an int, "entname", and
     * "fromTribe" set to true.
     */
    @Override
    public void intentAdvProfileActivity(int tribeID, String tribename) {
        Intent intent = new Intent(mainActivity, ProfileAdvActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", tribeID);
        bundle.putString("entname", tribename);
        bundle.putBoolean("fromTribe",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void intentBillingInfoActivity(int tribeID, String tribename) {
        Intent intent = new Intent(mainActivity, BillingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", tribeID);
        bundle.putString("entname", tribename);
        bundle.putBoolean("fromTribe",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void intentOfficeLocActivity(int tribeID, String tribename) {
        Intent intent = new Intent(mainActivity, LocationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", tribeID);
        bundle.putString("entname", tribename);
        bundle.putBoolean("fromTribe",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses its own keys, "idi", "code" and "entity", rather than the "ident"/"entname" pair used
     * by the other screens.
     */
    @Override
    public void intentTribeChildAdd(int ident, String code, String entity) {
        Intent intent = new Intent(mainActivity, TribeChildActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idi", ident);
        bundle.putString("code", code);
        bundle.putString("entity", entity);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void intentTribeInviteActivity(int ident, String entname) {
        Intent intent = new Intent(mainActivity, TribeInviteActivity.class);
        Bundle bundle = new Bundle();
        // Unlike the other launches, "ident" is sent as a String, so the receiver must read it as
        // a string; for example, ident 7 becomes "7".
        bundle.putString("ident", ident + "");
        bundle.putString("entname", entname);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the same "ident" and "entname" as the settings screens but no "fromTribe" flag.
     */
    @Override
    public void intentTribeLogoActivity(int tribeID, String tribename) {
        Intent intent = new Intent(mainActivity, TribeLogoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ident", tribeID);
        bundle.putString("entname", tribename);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * setTreeAdapter must have run first, or treeViewAdapter is null. The adapter is refilled with
     * the presenter's current root list before it is told to redraw.
     */
    @Override
    public void notifyDataSetChanged() {
        treeViewAdapter.refresh(presenter.getFinalNode());
        treeViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tribe, container, false);
        view.setTag("TribeFragment");
        initView(view);

        // The swipe spinner is turned off in showProgress, not here.
        refreshLayout.setOnRefreshListener(
                () -> presenter.onRefreshSwiped()
        );
        return view;
    }

    /**
     * Returns true for the five handled items and false for any other id. Each handler acts on the
     * tribe last stored by setInfoOnClick.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.invite_member: {
                presenter.onTribeInviteClicked();
                return true;
            }
            case R.id.modify_logo: {
                presenter.onModifyLogoClicked();
                return true;
            }
            case R.id.advanced_profile: {
                presenter.onAdvProfileClicked();
                return true;
            }
            case R.id.office_location: {
                presenter.onOfficeLocClicked();
                return true;
            }
            case R.id.billing_info: {
                presenter.onBillingInfoClicked();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView. Because initView runs on every onCreateView,
        // each new view registers once and each destroyed view unregisters once.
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

    @Override
    public void print(String message) {
        // The log tag is read from a string resource, so this also needs the fragment attached.
        Log.d(getString(R.string.print), message);
    }

    @Override
    public void setRefreshingColor() {
        // If MyEnv.colorAccent is null or not a colour string that parseColor accepts, such as
        // "#FF5722", parseColor throws and the resource accent colour is used instead.
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }

    @Override
    public void setTreeAdapter() {
        // There are three binders, for invitation, tribe and title rows; the library matches each
        // node to its binder by layout.
        treeViewAdapter = new TreeViewAdapter(presenter.getFinalNode(), Arrays.asList(new tellh.com.recyclertreeview_lib.TreeViewBinder[]{new InviteNodeBinder(), new TribeNodeBinder(), new TitleNodeBinder()}));
        treeViewAdapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode treeNode, RecyclerView.ViewHolder viewHolder) {
                // onToggle is called with the state the node is about to take. A collapsed node
                // gives expand true and rotates the arrow by +90 degrees, and collapsing it again
                // rotates by -90. Leaf rows never rotate anything. Returning false leaves the
                // click to the adapter's own handling.
                if (!treeNode.isLeaf()) {
                    onToggle(!treeNode.isExpand(), viewHolder);
                }
                return false;
            }

            @Override
            public void onToggle(boolean expand, RecyclerView.ViewHolder viewHolder) {
                // Assumes every non-leaf row is bound by TribeNodeBinder; a non-leaf row from
                // another binder would throw ClassCastException here.
                TribeNodeBinder.ViewHolder dirViewHolder = (TribeNodeBinder.ViewHolder) viewHolder;
                final ImageView ivArrow = dirViewHolder.getArrow();
                int rotateDegree = expand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree).start();
            }
        });

        recyclerView.setAdapter(treeViewAdapter);

    }

    @Override
    public void showAcceptInviteDialog(Invite inv, String[] choices) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mainActivity);
        builder.setTitle(getString(R.string.pconcerned));

        // The checked row starts at the presenter's stored choice, and each tap writes the new
        // index back. OK then hands the invite to the presenter after the choice is already
        // stored. Cancel only dismisses, so the last tapped choice stays in the presenter.
        builder.setSingleChoiceItems(choices, presenter.getSelectedChoice(), (dialog, which) -> {
            presenter.setSelectedChoice(which);
        });
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.onAcceptInviteClicked(inv);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();

    }


    @Override
    public void showMenuOption(View view) {
        // Menu clicks come back to onMenuItemClick on this fragment. Invite, logo and billing are
        // always shown, while office location and advanced profile appear only when MyEnv reports
        // the matching MyAdditionalFunc.
        PopupMenu popup = new PopupMenu(mainActivity, view);
        popup.setOnMenuItemClickListener(this);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_tribe_option, popup.getMenu());
        popup.getMenu().findItem(R.id.invite_member).setVisible(true);
        popup.getMenu().findItem(R.id.modify_logo).setVisible(true);
        popup.getMenu().findItem(R.id.billing_info).setVisible(true);

        if (MyEnv.hasFunc(MyAdditionalFunc.office_location)) {
            popup.getMenu().findItem(R.id.office_location).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.office_location).setVisible(false);
        }

        if (MyEnv.hasFunc(MyAdditionalFunc.advanced_profile)) {
            popup.getMenu().findItem(R.id.advanced_profile).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.advanced_profile).setVisible(false);
        }
        popup.show();
    }

    /**
     * Stopping the swipe spinner here means a swipe-started refresh shows only the centred
     * progress bar while the list is hidden.
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * The "Snack" methods show a short Toast, not a Snackbar.
     */
    @Override
    public void showSnackAlreadyMem() {
        Toast.makeText(mainActivity, getString(R.string.alreadymember), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackError() {
        Toast.makeText(mainActivity, getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastAccepted() {
        Toast.makeText(mainActivity, getString(R.string.inviteaccepted), Toast.LENGTH_LONG).show();
    }


}
