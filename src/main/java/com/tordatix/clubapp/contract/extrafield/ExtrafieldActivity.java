/*
 * Activity acting as the view side of an MVP pair: it builds the screen for an event's extra
 * fields from LinearLayouts that the presenter creates, fills and attaches through this interface.
 * The presenter calls a set...LL method to make a fresh container, the matching add... methods to
 * fill it, and addLLToEflayout or addLLtoSelectLL to place it, and can read containers back
 * through the getters. Swipe refresh, resume and pause are forwarded to the presenter. The info
 * icon opens a dialog about participants who have not answered, which can launch EventMsgActivity
 * with the presenter's data.
 */
package com.tordatix.clubapp.contract.extrafield;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_msg.EventMsgActivity;
import com.tordatix.clubapp.my_class.MyEnv;

public final class ExtrafieldActivity extends AppCompatActivity implements ExtrafieldMvp.View {

    private RelativeLayout mainframe;
    private LinearLayout efLayout;
    private TextView emptyEfTv;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private Toolbar toolbar;

    private LayoutInflater inflater;
    /**
     * Created at the end of initView, so it is set before onCreate registers the refresh listener
     * and before onResume forwards to it.
     */
    private ExtrafieldMvp.Presenter presenter; // Interface

    // Layouts
    private LinearLayout eventTitleVerLL, eventTitleHorLL;
    private LinearLayout choiceNameLL, choiceCheckLL, voteLL, textLL, selectLL, titleLL;

    /**
     * Holds the names listed in the participant dialog; the presenter fills it through
     * addDialogAdapter and clearDialogAdapter.
     */
    private ArrayAdapter<String> dialogAdapter;

    /**
     * Views must be found first because setColor and setBackArrow use refreshLayout and toolbar.
     */
    private void initView() {
        mainframe = findViewById(R.id.mainframe);
        efLayout = findViewById(R.id.efLayout);
        emptyEfTv = findViewById(R.id.emptyEfTv);
        refreshLayout = findViewById(R.id.refreshLayout);
        progressBar = findViewById(R.id.progressBar);
        // Used only to inflate the title divider views.
        inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        toolbar = findViewById(R.id.toolbar);

        setColor();
        setBackArrow();
        presenter = new ExtrafieldPresenter(this);
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which would otherwise not return
     * this toolbar's action bar; the navigation icon then acts as the back button.
     */
    private void setBackArrow() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Each colour is tried from the MyEnv string first and falls back to the app resource when
     * parsing throws, for example on a malformed value.
     */
    private void setColor() {
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extrafield);

        initView();

        // The spinner is stopped in showProgress, once the presenter starts its load.
        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());
    }


    /**
     * Each set...LL method replaces its field with a new empty layout; it must run before the
     * matching add... method, since the field is null until the first call.
     */
    @Override
    public void setTitleLL() {
        titleLL = new LinearLayout(mainframe.getContext());
        titleLL.setOrientation(LinearLayout.VERTICAL);
        titleLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEventTitleVerLL() {
        // Vertical holder for the event title row and its divider; the horizontal row goes inside
        // it.
        eventTitleVerLL = new LinearLayout(mainframe.getContext());
        eventTitleVerLL.setOrientation(LinearLayout.VERTICAL);
        eventTitleVerLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setEventTitleHorLL() {
        eventTitleHorLL = new LinearLayout(mainframe.getContext());
        eventTitleHorLL.setOrientation(LinearLayout.HORIZONTAL);
        eventTitleHorLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setChoiceNameLL() {
        choiceNameLL = new LinearLayout(mainframe.getContext());
        choiceNameLL.setOrientation(LinearLayout.HORIZONTAL);
        choiceNameLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setChoiceCheckLL() {
        choiceCheckLL = new LinearLayout(mainframe.getContext());
        choiceCheckLL.setOrientation(LinearLayout.HORIZONTAL);
        choiceCheckLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setVoteLL() {
        voteLL = new LinearLayout(mainframe.getContext());
        voteLL.setOrientation(LinearLayout.HORIZONTAL);
        voteLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTextLL() {
        textLL = new LinearLayout(mainframe.getContext());
        textLL.setOrientation(LinearLayout.VERTICAL);
        textLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setSelectLL() {
        selectLL = new LinearLayout(mainframe.getContext());
        selectLL.setOrientation(LinearLayout.VERTICAL);
        selectLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Side padding is in pixels, matching the 45-pixel left inset used by addTitleTv and
        // addTextTv.
        selectLL.setPadding(45, 0, 45, 0);
    }

    @Override
    public void setPaddingToTitleLL() {
        // Pads in pixels to separate this block from content added above it.
        titleLL.setPadding(0, 100, 0, 0);
    }

    @Override
    public void setPaddingToEventTitleLL() {
        eventTitleVerLL.setPadding(0, 100, 0, 0);
    }

    /**
     * Adds the title to the horizontal row, then nests that row and a divider into the vertical
     * holder. Each call needs a fresh eventTitleHorLL, because a view can have only one parent.
     * When info is true the left padding is dropped, since the info icon placed before the title
     * already carries 25 pixels of padding.
     */
    @Override
    public void addEventTitleTv(String efTitle, boolean info) {
        TextView tv = new TextView(mainframe.getContext()); // tv is event title

        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(efTitle);

        // Left padding
        if (info) {
            tv.setPadding(0, 0, 25, 0);
        } else {
            tv.setPadding(25, 0, 25, 0);
        }

        eventTitleHorLL.addView(tv);
        eventTitleVerLL.addView(eventTitleHorLL);


        // Inflated with a null parent, so the root's layout_ attributes are not applied and
        // addView uses default layout params.
        @SuppressLint("InflateParams") View divv = inflater.inflate(R.layout.view_ef_title_divider, null);
        eventTitleVerLL.addView(divv);
    }

    @Override
    public void addEventMessageIv(int position, String efTitle, int isFirst) {
        ImageView iv = new ImageView(mainframe.getContext());
        iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_info_black_24dp));
        iv.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv.setPadding(25, 0, 25, 0);
        iv.setOnClickListener(view -> presenter.onInformationClicked(position, efTitle, presenter.getAnsweredArray(), isFirst));

        eventTitleHorLL.addView(iv, 0);
    }

    @Override
    public void addTitleTv(String title) {
        TextView tv = new TextView(mainframe.getContext());
        tv.setTextColor(Color.DKGRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(title);
        tv.setPadding(45, 0, 25, 0);

        titleLL.addView(tv);

        @SuppressLint("InflateParams") View divv = inflater.inflate(R.layout.view_ef_title_divider, null);
        titleLL.addView(divv);
    }

    /**
     * Only "text", "check" and "vote" pick a row; any other type builds the view but adds it
     * nowhere.
     */
    @Override
    public void addHyphenTv(String type) {
        TextView tv = new TextView(mainframe.getContext());
        tv.setTextColor(Color.GRAY);
        tv.setText("-");
        // Zero width with weight 1 makes every cell in a row share the width equally, e.g. four
        // cells each take a quarter.
        tv.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tv.setGravity(Gravity.CENTER);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        switch (type) {
            case "text":
                choiceNameLL.addView(tv);
                break;
            case "check":
                choiceCheckLL.addView(tv);
                break;
            case "vote":
                voteLL.addView(tv);
                break;
        }
    }

    @Override
    public void addChoiceNameTv(String item) {
        TextView tv = new TextView(mainframe.getContext());
        tv.setText(item);
        tv.setTextColor(Color.BLACK);
        tv.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER);

        choiceNameLL.addView(tv);
    }

    @Override
    public void addCheckBoxIv() {
        // An image cell used as a checked marker in the check row, weighted like the text cells so
        // the columns line up.
        ImageView iv = new ImageView(mainframe.getContext());
        iv.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.baseline_check_box_black_24));
        iv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        iv.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
        choiceCheckLL.addView(iv);
    }

    @Override
    public void addUsernameTv(String mem) {
        TextView tv = new TextView(mainframe.getContext());
        tv.setText(mem);
        tv.setTextColor(Color.BLACK);
        tv.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER);

        choiceCheckLL.addView(tv);
    }

    @Override
    public void addVoteTv(String mem) {
        TextView tv = new TextView(mainframe.getContext());
        tv.setText(mem);
        tv.setTextColor(Color.BLACK);
        tv.setLayoutParams(new TableLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setGravity(Gravity.CENTER);

        voteLL.addView(tv);
    }

    @Override
    public void addTextTv(String text) {
        TextView tv = new TextView(mainframe.getContext());
        // The text is rendered from HTML markup, and the plain float size is read as sp.
        tv.setText(Html.fromHtml(text));
        tv.setTextSize(14.5f);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(45, 15, 15, 0);

        textLL.addView(tv);
    }

    /**
     * The presenter decides the order of blocks by the order of these calls.
     */
    @Override
    public void addLLToEflayout(LinearLayout LL) {
        efLayout.addView(LL);
    }

    /**
     * The dialog shows the adapter's contents at show time, so the presenter fills it before
     * calling showParticipantDialog.
     */
    @Override
    public void addDialogAdapter(String item) {
        dialogAdapter.add(item);
    }

    @Override
    public void clearDialogAdapter() {
        dialogAdapter.clear();
    }

    @Override
    public void addLLtoSelectLL(LinearLayout LL) {
        selectLL.addView(LL);
    }

    /**
     * Removes only the views attached to efLayout; the containers held in fields keep their
     * children until replaced by a set...LL call.
     */
    @Override
    public void clearEfLayout() {
        efLayout.removeAllViews();
    }

    @Override
    public void hideEmptyEf() {
        emptyEfTv.setVisibility(View.GONE);
        efLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyEf() {
        emptyEfTv.setVisibility(View.VISIBLE);
        efLayout.setVisibility(View.GONE);
    }

    /**
     * Hides both the content and the empty message and stops the swipe spinner, so only the bar
     * shows while loading.
     */
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        efLayout.setVisibility(View.GONE);
        emptyEfTv.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only hides the bar; the presenter must still call hideEmptyEf or showEmptyEf to reveal a
     * result.
     */
    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Chooses among three cases. The zero-participant check comes first, so a 0 == 0 match never
     * shows the all-answered message. With 5 participants and 5 answers the all-answered note is
     * shown; with 5 and 3 the names in dialogAdapter are listed with send and cancel buttons.
     */
    @Override
    public void showParticipantDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.ef_no_answered) + ": " + presenter.getTitleInfoClicked());

        // No part members
        if (presenter.getParListSize() == 0) {
            builder.setMessage("\n   " + getString(R.string.ef_no_part) + "\n");
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        }

        // All part members replied
        else if (presenter.getAnsweredListSize() == presenter.getParListSize()) {
            builder.setMessage("\n   " + getString(R.string.ef_answered) + "\n");
            builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        }

        // Members to send message
        else {
            // Send message
            builder.setPositiveButton(getString(R.string.send_message), (dialog, id) -> {
                presenter.onDialogSendMessageClicked();
                dialog.dismiss();
            });

            // Cancel
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

            // Members list
            builder.setAdapter(dialogAdapter, (dialog, which) -> {
                String strName = dialogAdapter.getItem(which);
            });
        }
        builder.show();
    }

    /**
     * The id, ident and title travel in a bundle that putExtras merges into the intent, next to
     * the not-answered list, so the receiver reads all four from the same extras.
     */
    @Override
    public void intentEventMessageActivity() {
        Intent intent = new Intent(this, EventMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idevent", presenter.getIdevent());
        bundle.putInt("ident", presenter.getIdent());
        bundle.putString("efTitle", presenter.getEfTitle());
        intent.putIntegerArrayListExtra("efNotAnsweredList", presenter.getNotAnsweredList());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void print(String text) {
        Log.d(getString(R.string.print), text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded after the superclass call so the presenter acts on a resumed activity.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    // Implementation Activity required methods
    @Override
    public String getStringSlug() {
        return getString(R.string.slug);
    }

    @Override
    public String getStringComment() {
        return getString(R.string.comment);
    }

    /**
     * These getters return the current containers, null before their set...LL method has run.
     */
    @Override
    public LinearLayout getSelectLL() {
        return selectLL;
    }

    @Override
    public LinearLayout getTextLL() {
        return textLL;
    }

    @Override
    public LinearLayout getVoteLL() {
        return voteLL;
    }

    @Override
    public LinearLayout getChoiceNameLL() {
        return choiceNameLL;
    }

    @Override
    public LinearLayout getChoiceCheckLL() {
        return choiceCheckLL;
    }

    @Override
    public LinearLayout getTitleLL() {
        return titleLL;
    }

    @Override
    public LinearLayout getEventTitleVerLL() {
        return eventTitleVerLL;
    }

    /**
     * getExtras returns null when the activity was started without extras.
     */
    @Override
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Returns the activity itself, not the application context; showParticipantDialog builds its
     * AlertDialog with it.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
