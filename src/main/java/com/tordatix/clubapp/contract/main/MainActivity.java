/*
 * Runs the main screen: a toolbar, an optional side drawer, a bottom tab bar that swaps fragments
 * into one frame, and an account shortcut. It is the View side of MainMvp. It creates a
 * MainPresenter on itself and forwards menu clicks, pause and resume to it. The presenter calls
 * back into the View methods to toggle progress, reshape the layout from the MyEnv functions, show
 * dialogs, open other screens and draw unseen-count badges. MainModel sends the network requests
 * and hands each JSON reply, or null on error, to the presenter.
 */
package com.tordatix.clubapp.contract.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.com.ComFragment;
import com.tordatix.clubapp.contract.employee.EmpFragment;
import com.tordatix.clubapp.contract.event.EventFragment;
import com.tordatix.clubapp.contract.event_detail.EventDetailActivity;
import com.tordatix.clubapp.contract.login.LoginActivity;
import com.tordatix.clubapp.contract.procedure.ProcedureFragment;
import com.tordatix.clubapp.contract.tribe.TribeFragment;
import com.tordatix.clubapp.my_class.CircleTransformation;
import com.tordatix.clubapp.my_class.MyAdditionalFunc;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class MainActivity extends androidx.appcompat.app.AppCompatActivity implements MainMvp.View {
    private Toolbar toolbar;
    private LinearLayout mainframe, progressLayout, navHeaderLayout;
    private TextView accountTv, navHeaderTv;
    private ImageView accountIv, logoIv;
    private DrawerLayout drawerLayout;
    private androidx.appcompat.app.ActionBarDrawerToggle actionBarDrawerToggle;
    private NavigationView navigationView;
    private com.google.android.material.bottomnavigation.BottomNavigationView bottomNavigationView;
    private MainMvp.Presenter presenter;
    /**
     * Event id returned by the activity started with request code 2. 0 means no event, which is
     * the value set at start and by resetIdCurEvent.
     */
    private int idCurEvent;
    /**
     * Each flag says whether the matching badge view below is attached to its tab, so
     * showUnseenBadge knows whether to inflate a new badge or only update the one it holds.
     */
    private boolean displayedEventBadge, displayedComBadge, displayedTribeBadge;
    private View eventBadge, comBadge, tribeBadge;
    private RelativeLayout logoLayout;

    // init view
    private void initView() {
        idCurEvent = 0;
        displayedEventBadge = false;
        displayedComBadge = false;
        displayedTribeBadge = false;
        toolbar = findViewById(R.id.toolbar);
        // Must run before any getSupportActionBar() call, because setBackArrow needs the toolbar
        // to be the action bar.
        setSupportActionBar(toolbar);
        mainframe = findViewById(R.id.mainframe);
        progressLayout = findViewById(R.id.progressLayout);
        accountTv = findViewById(R.id.accountTv);
        accountIv = findViewById(R.id.accountIv);
        drawerLayout = findViewById(R.id.drawerLayout);
        logoIv = findViewById(R.id.logoIv);
        logoLayout = findViewById(R.id.logoLayout);
        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        navigationView = findViewById(R.id.navigationView);
        // The header views live inside the NavigationView's first header, so they are looked up
        // there rather than in the activity layout.
        View headerView = navigationView.getHeaderView(0);
        navHeaderLayout = headerView.findViewById(R.id.navHeaderLayout);
        navHeaderTv = headerView.findViewById(R.id.navHeaderTv);
        // Runs after the toolbar and the header layout are bound, since setColor writes to both.
        setColor();
        initChannels();
        // Shows the event tab as the first content. Like every tab change, the transaction is
        // committed asynchronously and added to the back stack.
        loadFragment(new EventFragment());
        // The presenter is created last, once every view field it may reach through the View
        // methods is set.
        presenter = new MainPresenter(this);
    }

    // load fragment
    private void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in frameLayout, and addToBackStack records the
        // swap, so each load adds one back-stack entry that onBackPressed can undo.
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    // load fragment and bundle
    private void loadFragment(Fragment fragment, int id) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        fragmentTransaction.addToBackStack((String) null);
        // Arguments are attached before commit, so the fragment has them when it is created; an id
        // of 0 leaves it with no arguments at all. Example: loadFragmentEvent(42) gives
        // EventFragment a bundle with id 42, while loadFragmentEvent(0) gives none.
        if (id != 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            fragment.setArguments(bundle);
        }
        fragmentTransaction.commit();
    }

    // set back arrow
    private void setBackArrow() {
        // Clears the title so only the indicator and the logo show in the toolbar.
        toolbar.setTitle("");
        Drawable icon = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.sharp_menu_white_24);
        getSupportActionBar().setHomeAsUpIndicator(icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A toolbar keeps one navigation listener, so whichever runs last, this one or the drawer
        // opener set in onCreate, decides what the icon does.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    // fixes the badge padding in shifting mode
    private void setBadgePaddingIfShifting(View view) {
        // && binds tighter than ||, so this reads: selected mode, or (auto mode and more than three
        // items). In Material, auto mode behaves like selected mode once there are more than three
        // items.
        if (bottomNavigationView.getLabelVisibilityMode() == LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                || bottomNavigationView.getLabelVisibilityMode() == LabelVisibilityMode.LABEL_VISIBILITY_AUTO
                && ((com.google.android.material.bottomnavigation.BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildCount() > 3) {
            // Moves the badge 10 pixels down inside the tab. setPadding takes pixels, not dp, and
            // sets the other three sides to 0.
            FrameLayout frameLayout = view.findViewById(R.id.notifLayout);
            frameLayout.setPadding(0, 10, 0, 0);
        }
    }

    // set color to toolbar and nav header
    private void setColor() {
        try {
            // Color.parseColor throws on a string it cannot read and on null, and the catch then
            // falls back to the colorPrimary resource.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            navHeaderLayout.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            navHeaderLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    // check if notifications enabled
    @Override
    public boolean areNotificationsEnabled() {
        // Reports whether the user allowed notifications for this app at the system level.
        // showDialogNotification and intentSettings are the View's way to send the user to turn
        // them back on.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    // check if user has unseen content
    public void checkIfHasUnseen() {
        presenter.hasUnseen();
    }

    // get app context
    @Override
    public Context getAppContext() {
        // Unlike getContext, this context is not tied to this activity's lifetime.
        return getApplicationContext();
    }

    // get bundle
    @Override
    public Bundle getBundle() {
        // Extras of the intent that started this activity, or null when it carried none.
        return getIntent().getExtras();
    }

    // get context
    @Override
    public Context getContext() {
        return this;
    }

    // get current / last id event
    public int getIdCurEvent() {
        // Returns 0 when no event has been returned yet, or after resetIdCurEvent.
        return idCurEvent;
    }

    // get string slug resource
    @Override
    public String getStringSlug() {
        return getString(R.string.slug);
    }

    // hide progress bar
    @Override
    public void hideProgress() {
        // Progress and content are shown one at a time; hideProgress and showProgress each flip
        // both layouts.
        progressLayout.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    // init O notification channel
    public void initChannels() {
        // Notification channels exist only from API 26 (Oreo) on; older versions need none and
        // return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists makes no duplicate, so this can run on every
        // start.
        NotificationChannel channel = new NotificationChannel("default", "Notification", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Channel description");
        channel.enableVibration(true);
        // The pattern alternates off and on times in milliseconds: start at once, vibrate 600,
        // pause 200, vibrate 600, about 1.4 s in all.
        channel.setVibrationPattern(new long[]{0, 600, 200, 600});
        // getSystemService can return null, so the channel is only created when a manager exists.
        if (notificationManager != null) notificationManager.createNotificationChannel(channel);
    }

    // init view with slug information
    @Override
    public void initViewWithSlugInfo() {
        // badges shown before the tabs are final would stay in rebuilt tab views; hasUnseen sets them again
        for (int position = 0; position < 3; position++) showUnseenBadge(position, false, 0);
        // remove unused bottom nav items
        if (!MyEnv.hasFunc(MyAdditionalFunc.display_tribes)) bottomNavigationView.getMenu().removeItem(R.id.navigation_tribe);
        // Removing tabs changes the item count that setBadgePaddingIfShifting compares with 3, and
        // it makes showUnseenBadge find no view for a removed tab.
        if (!MyEnv.hasFunc(MyAdditionalFunc.whoswho)) bottomNavigationView.getMenu().removeItem(R.id.navigation_employee);
        if (!MyEnv.hasFunc(MyAdditionalFunc.procedure)) bottomNavigationView.getMenu().removeItem(R.id.navigation_procedure);
        // set layout
        if (MyEnv.hasFunc(MyAdditionalFunc.display_account)) {
            // display_account wins over display_more. The side drawer is hidden and locked shut,
            // and the account shortcut takes its place in the toolbar.
            navigationView.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // The logo moves from the end to the start of its RelativeLayout, which leaves the end
            // for the account view.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoIv.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            logoIv.setLayoutParams(params);
            // The profile picture comes from MyEnv.picture first, then from the URL stored under
            // profile_picture in preferences, otherwise the initials text is shown. Picasso loads
            // it asynchronously and applies CircleTransformation.
            if (MyEnv.picture != null) {
                accountTv.setVisibility(View.GONE);
                accountIv.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.get().load(MyEnv.picture);
                requestCreator.transform(new CircleTransformation());
                requestCreator.into(accountIv);
            } else if (MyPreferences.getInstance().contains("profile_picture")) {
                accountTv.setVisibility(View.GONE);
                accountIv.setVisibility(View.VISIBLE);
                RequestCreator requestCreator = Picasso.get().load(MyPreferences.getInstance().getString("profile_picture"));
                requestCreator.transform(new CircleTransformation());
                requestCreator.into(accountIv);
            } else {
                accountIv.setVisibility(View.GONE);
                accountTv.setVisibility(View.VISIBLE);
            }
        } else if (MyEnv.hasFunc(MyAdditionalFunc.display_more)) {
            // Reached only without display_account. It turns on the side drawer and hides both
            // account views; with neither function the layout keeps its defaults.
            setBackArrow();
            // action bar drawer toggle
            actionBarDrawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
                @Override
                public void onDrawerOpened(View view) {
                    super.onDrawerOpened(view);
                }
            };
            // syncState aligns the indicator with whether the drawer is currently open or closed.
            actionBarDrawerToggle.syncState();
            navigationView.setVisibility(View.VISIBLE);
            // Registered as a drawer listener so the indicator follows the drawer as it slides.
            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            accountTv.setVisibility(View.GONE);
            accountIv.setVisibility(View.GONE);
        }
    }

    // intent event detail activity
    @Override
    public void intentEventDetailActivity(int id) {
        // The event id goes in the int extra id, the same key loadFragment uses for fragment
        // arguments.
        Intent intent = new Intent(this, EventDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // intent login activity
    @Override
    public void intentLoginActivity() {
        // finish drops this activity from the task, so back from the login screen does not return
        // here.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // intent settings
    @Override
    public void intentSettings() {
        // Opens the system details page for this app's package, where the user can enable
        // notifications.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    // intent play store app
    @Override
    public void intentStore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_new));
        builder.setPositiveButton(getString(R.string.update), (dialog, which) -> {
            final String appPackageName = getPackageName();
            // Tries the store app's scheme first. When no app handles it, startActivity throws
            // ActivityNotFoundException and the store's web page is opened instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // load com fragment
    @Override
    public void loadFragmentCom() {
        // Checking the item only moves the tab highlight; the fragment is swapped by the explicit
        // load that follows.
        bottomNavigationView.getMenu().findItem(R.id.navigation_com).setChecked(true);
        loadFragment(new ComFragment());
    }

    // load event fragment with bundle of event info
    @Override
    public void loadFragmentEvent(int id) {
        bottomNavigationView.getMenu().findItem(R.id.navigation_event).setChecked(true);
        // The event id travels as a fragment argument; 0 attaches none.
        loadFragment(new EventFragment(), id);
    }

    // load tribe fragment
    @Override
    public void loadFragmentTribe() {
        bottomNavigationView.getMenu().findItem(R.id.navigation_tribe).setChecked(true);
        loadFragment(new TribeFragment());
    }

    // result from other activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies to request code 2 carry an event id in the extra fidae. A missing extra gives 0,
        // which matches having no current event.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            idCurEvent = data.getIntExtra("fidae", 0);
        }
        // For request code 1, a toast appears only when partQueued equals 1; any other value or a
        // missing extra shows nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // if particip queued
            if (data.getIntExtra("partQueued", 0) == 1) {
                Toast.makeText(this, getResources().getString(R.string.ok_late), Toast.LENGTH_LONG).show();
            }
        }
    }

    // on create
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run right after setContentView, because every listener set below uses the
        // views and the presenter it creates.
        initView();
        // toolbar actions
        toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
        // nav drawer actions
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                // home and close do nothing themselves and fall through to closing the drawer.
                case R.id.home:
                case R.id.close:
                    // close nav bar (don't remove)
                    break;
                case R.id.info:
                    Snackbar.make(mainframe, "Version 5.4.2", Snackbar.LENGTH_SHORT).show();
                    break;
                case R.id.contact:
                    presenter.onContactClicked();
                    break;
                case R.id.logout:
                    // Type 0 is the drawer's logout click; the confirm button in showLogoutDialog
                    // passes 1 instead.
                    presenter.onLogoutClicked(0);
                    break;
                default:
                    // Unknown items are accepted but leave the drawer open.
                    return true;
            }
            drawerLayout.closeDrawers();
            return true;
        });
        bottomNavigationView.setOnNavigationItemSelectedListener(menuItem -> {
            Fragment selectedFragment;
            switch (menuItem.getItemId()) {
                case R.id.navigation_event:
                    selectedFragment = new EventFragment();
                    break;
                case R.id.navigation_com:
                    selectedFragment = new ComFragment();
                    break;
                case R.id.navigation_tribe:
                    selectedFragment = new TribeFragment();
                    break;
                case R.id.navigation_employee:
                    selectedFragment = new EmpFragment();
                    break;
                case R.id.navigation_procedure:
                    selectedFragment = new ProcedureFragment();
                    break;
                default:
                    // Returning false leaves an unknown item unselected and loads nothing.
                    return false;
            }
            // Each tap builds a new fragment instance, so a tab does not keep its fragment between
            // switches.
            loadFragment(selectedFragment);
            return true;
        });
        // Both account views open AccountActivity with the same slide-up transition;
        // initViewWithSlugInfo and setAccountIv show only one of them at a time.
        accountTv.setOnClickListener(v -> {
            startActivity(new Intent(this, AccountActivity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });
        accountIv.setOnClickListener(v -> {
            startActivity(new Intent(this, AccountActivity.class));
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        });
    }

    // intercept on button press
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // prevent from returning if back button pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key sends the task to the background instead of leaving this
            // screen or popping fragments. The toolbar icon set by setBackArrow still calls
            // onBackPressed.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // override app paused
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the presenter follows the screen's visibility.
        presenter.onPause();
    }

    // override app resumed
    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    // print debug message
    @Override
    public void print(String msg) {
        // Debug log whose tag is the print string resource.
        Log.d(getString(R.string.print), msg);
    }

    // remove current/last updated event
    public void resetIdCurEvent() {
        // Restores 0, the value that means no current event.
        idCurEvent = 0;
    }

    // set account icon from url (user profile pictrue)
    @Override
    public void setAccountIv(String profilePicture) {
        // Switches the account shortcut from initials to the picture; Picasso fills accountIv
        // asynchronously.
        accountTv.setVisibility(View.GONE);
        accountIv.setVisibility(View.VISIBLE);
        RequestCreator requestCreator = Picasso.get().load(profilePicture);
        requestCreator.transform(new CircleTransformation());
        requestCreator.into(accountIv);
    }

    // set account textview
    @Override
    public void setAccountTv(String initials) {
        // set initials only when the account view is shown without a profile picture
        if (MyEnv.hasFunc(MyAdditionalFunc.display_account) && MyEnv.picture == null) {
            accountTv.setText(initials);
        }
    }

    // set nav header TextView
    @Override
    public void setNavHeadTv(String msg) {
        navHeaderTv.setText(msg);
    }

    // show contact dialog
    @Override
    public void showContactDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.contact));
        // R.string.mail is used both as the dialog text and as the recipient of the support mail
        // below.
        builder.setMessage(getString(R.string.mail));
        builder.setPositiveButton(getString(R.string.contact_support), (dialog, which) -> {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("plain/text");
            // EXTRA_EMAIL expects a String array, even for a single recipient.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail)});
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_request));
            // The chooser lists the apps that can send the mail; a null title leaves the system
            // default.
            startActivity(Intent.createChooser(email, null));
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // show notification dialog
    @Override
    public void showDialogNotification() {
        // Inflated with no parent because AlertDialog attaches it through setView; the lint
        // warning about a null root is suppressed.
        @SuppressLint("InflateParams")
        View dontAskCB = View.inflate(this, R.layout.view_do_not_ask_again_cb, null);
        CheckBox checkBox = dontAskCB.findViewById(R.id.checkbox);
        // Checked means stop asking, so the stored flag is the inverse: checking saves
        // show_notif_disabled_dialog as false, and unchecking saves true. It is written on each
        // toggle, so the choice stays even if the dialog is then cancelled.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                MyPreferences.getInstance().putBoolean("show_notif_disabled_dialog", !isChecked));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notif_disabled));
        builder.setMessage(getString(R.string.notif_disabled_msg));
        builder.setView(dontAskCB);
        builder.setPositiveButton(getString(R.string.enable), (dialog, which) -> {
            // Enable opens this app's system settings page through intentSettings.
            intentSettings();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    // show logout dialog
    @Override
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.logout_confirm));
        // on logout confirm
        builder.setPositiveButton(getString(R.string.ok), (di, i) -> {
            presenter.onLogoutClicked(1);
            di.dismiss();
        });
        // on dialog cancel
        builder.setNegativeButton(getString(R.string.cancel), (di, i) -> di.dismiss());
        builder.show();
    }

    // show progress bar
    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
    }

    // show msg on error
    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    // shows badge upon unseen content in bottom navigation bar
    @Override
    public void showUnseenBadge(int position, boolean isShow, int amount) {
        // bottom navigation bar
        @SuppressLint("RestrictedApi")
        com.google.android.material.bottomnavigation.BottomNavigationMenuView bottomNavigationMenuView = (com.google.android.material.bottomnavigation.BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // item of the tab at the given position (event, com, tribe); a removed tab shows no badge
        com.google.android.material.bottomnavigation.BottomNavigationItemView iconView = bottomNavigationMenuView.findViewById(
                new int[]{R.id.navigation_event, R.id.navigation_com, R.id.navigation_tribe}[position]);
        // Position must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException in the
        // array lookup above. Tab item views carry their menu item's id, which is how the lookup
        // finds them.
        if (iconView == null) return;
        if (isShow) {
            if (position == 0) {
                // The first show inflates the badge layout and adds it to the tab view;
                // attachToRoot false keeps it off the menu view itself. Later shows only rewrite
                // the count. Example: showUnseenBadge(0, true, 3) adds a badge reading 3, and a
                // following call with 7 changes the same badge to 7.
                if (!displayedEventBadge) {
                    // set
                    eventBadge = LayoutInflater.from(this).inflate(R.layout.view_notif_badge, bottomNavigationMenuView, false);
                    TextView notifTv = eventBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    setBadgePaddingIfShifting(eventBadge);
                    iconView.addView(eventBadge);
                    displayedEventBadge = true;
                } else {
                    // update
                    TextView notifTv = eventBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    // Padding is checked again on each update, since the label mode or the number
                    // of tabs may have changed since the badge was added.
                    setBadgePaddingIfShifting(eventBadge);
                }
            } else if (position == 1) {
                // Same add-or-update steps as the event badge, kept in comBadge and
                // displayedComBadge.
                if (!displayedComBadge) {
                    comBadge = LayoutInflater.from(this).inflate(R.layout.view_notif_badge, bottomNavigationMenuView, false);
                    TextView notifTv = comBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    setBadgePaddingIfShifting(comBadge);
                    iconView.addView(comBadge);
                    displayedComBadge = true;
                } else {
                    TextView notifTv = comBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    setBadgePaddingIfShifting(comBadge);
                }
            } else if (position == 2) {
                // Same steps again for the tribe tab, kept in tribeBadge and displayedTribeBadge.
                if (!displayedTribeBadge) {
                    tribeBadge = LayoutInflater.from(this).inflate(R.layout.view_notif_badge, bottomNavigationMenuView, false);
                    TextView notifTv = tribeBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    setBadgePaddingIfShifting(tribeBadge);
                    iconView.addView(tribeBadge);
                    displayedTribeBadge = true;
                } else {
                    TextView notifTv = tribeBadge.findViewById(R.id.notifTv);
                    notifTv.setText(String.valueOf(amount));
                    setBadgePaddingIfShifting(tribeBadge);
                }
            }
        } else {
            // Hiding finds the notifLayout view inside this tab and removes it from the stored
            // badge's parent. It then clears the flag so the next show inflates a fresh badge.
            // Hiding a badge that is not shown does nothing.
            View v = iconView.findViewById(R.id.notifLayout);
            // remove badge
            if (position == 0 && displayedEventBadge) {
                ViewGroup parent = (ViewGroup) eventBadge.getParent();
                parent.removeView(v);
                displayedEventBadge = false;
            } else if (position == 1 && displayedComBadge) {
                ViewGroup parent = (ViewGroup) comBadge.getParent();
                parent.removeView(v);
                displayedComBadge = false;
            } else if (position == 2 && displayedTribeBadge) {
                ViewGroup parent = (ViewGroup) tribeBadge.getParent();
                parent.removeView(v);
                displayedTribeBadge = false;
            }
        }
    }

}
