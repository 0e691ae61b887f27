/*
 * Shows one event's details as the passive view of an MVP pair: the activity binds its widgets,
 * forwards every tap, swipe and edit to the presenter, and the presenter calls back the interface
 * methods to fill texts, toggle visibility, build extra-field inputs and open other screens. The
 * presenter is created inside initView once all widgets are bound, and onResume and onPause are
 * forwarded to it. Each extra-field widget built by the setEf methods reports its current answer
 * through presenter.setEfAnswerMap, keyed by the field id it was given. Navigation to other
 * screens passes ids and data from the presenter in intent extras. Calendar prompts are remembered
 * in MyPreferences under a key built from the event id.
 */
package com.tordatix.clubapp.contract.event_detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.event_edit.EventEditActivity;
import com.tordatix.clubapp.contract.event_msg.EventMsgActivity;
import com.tordatix.clubapp.contract.extrafield.ExtrafieldActivity;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.participation.ParticipationActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also implements PopupMenu.OnMenuItemClickListener so that showMenuOption can register this
 * activity itself as the listener of the overflow popup.
 */
public final class EventDetailActivity extends AppCompatActivity implements EventDetailMvp.View, PopupMenu.OnMenuItemClickListener {

    private CheckBox addCalCb;
    private EditText commentEt;
    private LinearLayout commentLayout;
    private Switch commentSw;
    private View dividerEf;
    private LinearLayout extrafieldLayout;
    private RelativeLayout headerLayout;
    private TextView locationTv;
    private RelativeLayout mainframe;
    private ImageView menuIv;
    private MsgAdapter msgAdapter;
    private RelativeLayout msgLayout;
    private RecyclerView msgRecyclerView;
    private TextView msgTv;
    private Button noButton;
    private RadioButton partNoCb;
    private RadioGroup partRg;
    private RadioButton partYesCb;
    private TextView participationTv;
    private EventDetailMvp.Presenter presenter;
    private ProgressBar progressBar;
    private TextView queuedTv;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;
    private TextView subjectTv;
    private TextView timeBeginTv;
    private TextView timeEndTv;
    private TextView timeSeparatorTv;
    private Toolbar toolbar;
    private TextView tribeTv;
    private Button yesButton;
    private RelativeLayout ynLayout;

    /**
     * The lambda reads the presenter field only when a message row is clicked, so it does not
     * matter that presenter is still null while this field is initialised.
     */
    MsgAdapter.OnMsgClickListener onMsgClickListener = position -> presenter.onMsgClicked(position);

    // setup
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because every findViewById call there
        // returns null without it.
        setContentView(R.layout.activity_event_detail);
        // initView binds the views and creates the presenter; the listeners registered below read
        // the presenter field only when they fire, after onCreate has finished.
        initView();
        // refreshLayout
        refreshLayout.setOnRefreshListener(() -> presenter.onRefreshSwiped());
        // yesButton
        yesButton.setOnClickListener(v -> presenter.onSaveEventClicked());
        // noButton
        noButton.setOnClickListener(v -> presenter.onCancelClicked());
        // locationTv
        locationTv.setOnClickListener(v -> presenter.onLocationClicked(locationTv.getText().toString()));
        // partRg
        partRg.setOnCheckedChangeListener((group, checkedId) -> {
            // The group reports only the checked id, so the button is looked up to pass its label
            // text and checked state to the presenter; programmatic checks from checkPartYes and
            // checkPartNo arrive here too.
            RadioButton radioButton = group.findViewById(checkedId);
            presenter.onParticipateChecked(radioButton.getText().toString(), radioButton.isChecked());
        });
        // menuIv
        menuIv.setOnClickListener(view2 -> presenter.onMenuClicked());
        // commentSw
        commentSw.setOnCheckedChangeListener((view2, isChecked) -> presenter.onCommentChecked(view2.isPressed(), isChecked));
    }

    // init
    private void initView(){
        // Two fields are bound to ids with other names: tribeTv to nameTv and subjectTv to
        // functionTv. All lookups must finish first, because setColor and setBackArrow use
        // toolbar, headerLayout and refreshLayout, and the presenter is constructed last.
        refreshLayout = findViewById(R.id.refreshLayout);
        scrollView = findViewById(R.id.scrollView);
        tribeTv = findViewById(R.id.nameTv);
        subjectTv = findViewById(R.id.functionTv);
        msgTv = findViewById(R.id.msgTv);
        locationTv = findViewById(R.id.locationTv);
        timeBeginTv = findViewById(R.id.timeBeginTv);
        timeSeparatorTv = findViewById(R.id.timeSeparatorTv);
        timeEndTv = findViewById(R.id.timeEndTv);
        participationTv = findViewById(R.id.participationTv);
        queuedTv = findViewById(R.id.queuedTv);
        menuIv = findViewById(R.id.menuIv);
        progressBar = findViewById(R.id.progressBar);
        msgLayout = findViewById(R.id.msgLayout);
        mainframe = findViewById(R.id.mainframe);
        headerLayout = findViewById(R.id.headerLayout);
        partYesCb = findViewById(R.id.partYesCb);
        partNoCb = findViewById(R.id.partNoCb);
        addCalCb = findViewById(R.id.addCalCb);
        extrafieldLayout = findViewById(R.id.extrafieldLayout);
        commentLayout = findViewById(R.id.commentLayout);
        commentEt = findViewById(R.id.commentEt);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        ynLayout = findViewById(R.id.ynLayout);
        partRg = findViewById(R.id.partRg);
        commentSw = findViewById(R.id.commentSw);
        toolbar = findViewById(R.id.toolbar);
        msgRecyclerView = findViewById(R.id.msgRecyclerView);
        dividerEf = findViewById(R.id.dividerEf);
        // color
        setColor();
        // toolbar
        setBackArrow();
        // presenter
        presenter = new EventDetailPresenter(this);
    }

    private void setBackArrow() {
        // The title is blanked before the toolbar becomes the action bar, so no title appears next
        // to the back arrow.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable arrowIcon = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar is non-null here only because setSupportActionBar has just been
        // called.
        getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after setSupportActionBar, which installs its own navigation listener; this replaces
        // it so that the back arrow goes through the presenter instead of closing the screen
        // directly.
        toolbar.setNavigationOnClickListener(v -> presenter.onBackPressed());
    }

    private void setColor(){
        try {
            // Color.parseColor throws on a malformed or missing string in MyEnv; each catch falls
            // back to the colour resource of the same role, and each of the three widgets falls
            // back on its own.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            headerLayout.setBackgroundColor(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            headerLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
        try {
            refreshLayout.setColorSchemeColors(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        }
    }


    // interface methods to be implemented from MVPView
    @Override
    public void checkPartNo() {
        // Checking the button fires the partRg listener, so the presenter also receives
        // onParticipateChecked for this programmatic change.
        partNoCb.setChecked(true);
    }
    @Override
    public void checkPartYes() {
        partYesCb.setChecked(true);
    }
    @Override
    public void clearEfLayout() {
        // Empties the container before the setEf methods add fresh inputs, so a refresh does not
        // stack duplicate fields.
        extrafieldLayout.removeAllViews(); 
    }
    @Override
    public void finishActivity() {
        finish(); 
    }
    @Override
    public void finishActivityWithBackPress() {
        // Uses the activity's default back handling, which finishes this screen.
        onBackPressed(); 
    }
    @Override
    public void finishActivityWithDelete() { 
        showToastDeleted(); 
        finish(); 
    }
    @Override
    public void finishActivityWithResult() {
        Intent resultIntent = new Intent();
        // Tells the calling activity through RESULT_OK and the extra partQueued = 1 that the
        // participation was queued.
        resultIntent.putExtra("partQueued", 1);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
    @Override
    public void finishActivityWithSuccess() { 
        showToastSaved(); 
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
    public String getCommentEt(){
        return commentEt.getText().toString();
    }
    @Override
    public Context getContext() { 
        return this; 
    }
    @Override
    public TextView getLocation() { 
        // Exposes the view itself so that its tag, 1 for a real place and -1 for the placeholder
        // set by setLocationEmpty, can be read along with its text.
        return locationTv; 
    }
    @Override
    public String getStringChoicesMax() { 
        return getString(R.string.choicesmax); 
    }
    @Override
    public String getStringMax() { 
        return getString(R.string.max); 
    }
    @Override
    public String getStringNo() { 
        return getString(R.string.no); 
    }
    @Override
    public String getStringPart() { 
        return getString(R.string.part); 
    }
    @Override
    public String getStringReceived() { 
        return getString(R.string.receivedat); 
    }
    @Override
    public String getStringRequired() {
        return getString(R.string.required);
    }
    @Override
    public String getStringYes() { 
        return getString(R.string.yes); 
    }
    @Override
    public void hideAddCalCb() { 
        addCalCb.setVisibility(View.GONE); 
    }
    @Override
    public void hideCommentLayout() {
        commentLayout.setVisibility(View.GONE);
    }
    @Override
    public void hideExtraField() { 
        extrafieldLayout.setVisibility(View.GONE); 
        dividerEf.setVisibility(View.GONE); 
    }
    @Override
    public void hideMenu() { 
        menuIv.setVisibility(View.GONE); 
    }
    @Override
    public void hideMsg() { 
        msgLayout.setVisibility(View.GONE); 
    }
    @Override
    public void hideProgress() {
        // Reverse of showProgress: the spinner goes away and the scrolling content and yes/no
        // button bar come back.
        progressBar.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void hideQueud() { 
        queuedTv.setVisibility(View.GONE); 
    }
    @Override
    public void intentEventEditActivity() {
        Intent eventIntent = new Intent(this, EventEditActivity.class);
        Bundle extras = new Bundle();
        // Event id, event parcel and the id from getIdup are handed to the edit screen under the
        // keys it reads.
        extras.putInt("idevent", presenter.getIdae());
        extras.putParcelable("event", presenter.getEvent());
        extras.putInt("id", presenter.getIdup());
        // The extra-field JSON is only added when present, so the receiving screen finds no efJson
        // key rather than a null string.
        if (presenter.getEfJson() != null)
            extras.putString("efJson", presenter.getEfJson().toString());
        eventIntent.putExtras(extras);
        startActivity(eventIntent);
    }
    @Override
    public void intentEventMsgActivity() {
        Intent messageIntent = new Intent(this, EventMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idevent", presenter.getIdae());
        bundle.putInt("ident", presenter.getTeamid());
        messageIntent.putExtras(bundle);
        startActivity(messageIntent);
    }
    @Override
    public void intentExtrafieldActivity() {
        Intent extrafieldIntent = new Intent(this, ExtrafieldActivity.class);
        Bundle extras = new Bundle();
        // The extra-field screen is opened in event mode, with the manager flag, the participant
        // count and the event id.
        extras.putInt("ident", presenter.getTeamid());
        extras.putBoolean("event", true);
        extras.putBoolean("gest", presenter.getGest());
        extras.putInt("numberOfParticipant", presenter.getNumberOfParticipant());
        extras.putInt("idae", presenter.getIdae());
        if (presenter.getEfJson() != null)
            extras.putString("efJson", presenter.getEfJson().toString());
        extrafieldIntent.putExtras(extras);
        startActivity(extrafieldIntent);
    }
    @Override
    public void intentGoogleMap(String location) {
        // The place text is appended raw as a geo search query centred on 0,0.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + location);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limits the intent to the Google Maps package, so no other map app is offered.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    @Override
    public void intentInviteMemActivity(int idAe, int idTeam, int idBatch) {
        Intent inviteMemIntent = new Intent(this, InviteMemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("idevent", idAe);
        bundle.putInt("ident", idTeam);
        bundle.putInt("idbatch", idBatch);
        bundle.putBoolean("event", true);
        bundle.putBoolean("eventAfter", true);
        inviteMemIntent.putExtras(bundle);
        // Request code 1 is what onActivityResult tests for to react to this screen's result.
        startActivityForResult(inviteMemIntent, 1);
    }
    @Override
    public void intentParticipationActivity() {
        Intent participationIntent = new Intent(this, ParticipationActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("idevent", presenter.getIdae());
        // Hands over the presenter's full participant list as a parcelable list.
        extras.putParcelableArrayList("allPartList", presenter.getPartList());
        extras.putBoolean("event", true);
        participationIntent.putExtras(extras);
        startActivity(participationIntent);
    }
    @Override
    public void intentWebBrowser(String uri) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(browserIntent);
    }
    @Override
    public boolean isCalChecked() {
        return addCalCb.isChecked();
    }
    @Override
    public boolean isPartNoChecked() {
        return partNoCb.isChecked();
    }
    @Override
    public boolean isPartYesChecked() {
        return partYesCb.isChecked();
    }
    @Override
    public void notifyDataSetChanged() { 
        // msgAdapter exists only after setMsgRecyclerAdapter, so the presenter must call that
        // first.
        msgAdapter.notifyDataSetChanged(); 
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the invite screen started with request code 1 is handled; when it reports
        // fromInviteSelfDelete = 1, this screen closes as well.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getIntExtra("fromInviteSelfDelete", 0) == 1) {
                    finishActivity();
                }
            }
        }
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the six handled items and false for any other, so the platform can
        // handle unknown ids.
        switch (item.getItemId()) {
            case R.id.delete_event: presenter.onDeleteEventClicked(); return true;
            case R.id.edit_event: presenter.onEditEventClicked(); return true;
            case R.id.extrafield: presenter.onExtrafieldClicked(); return true;
            case R.id.invite_member: presenter.onInviteMemberClicked(); return true;
            case R.id.participation: presenter.onParticipationClicked(); return true;
            case R.id.send_message: presenter.onSendMsgClicked(); return true;
            default: return false;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Super is called first, then the presenter gets the lifecycle event.
        presenter.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }
    @Override
    public void openCalendar(Date date, String title, String desc, String location, String idAeLa) {
        // The calendar entry starts at the given date and lasts one hour.
        Calendar beginTimeCal = Calendar.getInstance();
        beginTimeCal.setTime(date);
        Calendar endTimeCal = Calendar.getInstance();
        endTimeCal.setTime(date);
        // Calendar.HOUR is the 12-hour field; adding one through the lenient calendar rolls over
        // AM/PM and days, so 14:30 gives HOUR 2 → 3 → 15:30, and 23:30 becomes 00:30 next day.
        endTimeCal.set(Calendar.HOUR, endTimeCal.get(Calendar.HOUR) + 1);
        Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTimeCal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeCal.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.DESCRIPTION, desc)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, location)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
        // The insert intent opens the system calendar editor prefilled with begin, end, title,
        // description, location and busy status.
        startActivity(calendarIntent);
        // This screen is finished while the calendar editor opens; finish() does not stop the
        // method, so the preference below is still written.
        finishActivity();
        // Stores true under "cal-" plus the event id, the same key showCalDialog writes.
        MyPreferences.getInstance().putBoolean("cal-"+idAeLa, true);
    }
    @Override
    public void print(String text){
        // Logs at debug level under a tag taken from a string resource.
        Log.d(getString(R.string.print),text);
    }
    @Override
    public void setComment(String text){
        commentEt.setText(text);
    }
    @Override
    public void setCommentChecked(boolean isSelected){
        // Keeps the switch and the comment area in step; setChecked fires the switch listener, and
        // isPressed() is false then, which lets the presenter tell this from a user's tap.
        if(isSelected){
            commentSw.setChecked(true);
            showCommentLayout();
        }else{
            commentSw.setChecked(false);
            hideCommentLayout();
        }
    }
    @Override
    public void setEfCheck(String idCe, String max, String title, List<String> values, List<String> choices) {
        // Builds a multiple-choice field: a title and one CheckBox per choice, with an optional
        // limit in max, empty meaning no limit.
        List<CheckBox> checkbox = new ArrayList<>();
        // The RadioGroup only serves as a vertical container here; it enforces single choice for
        // RadioButtons, not for these CheckBoxes.
        RadioGroup rg = new RadioGroup(mainframe.getContext());
        rg.setOrientation(LinearLayout.VERTICAL);
        TextView title_tv = new TextView(mainframe.getContext());          // TextView
        title_tv.setText(title);
        title_tv.setTextColor(Color.BLACK);
        title_tv.setPadding(12, 0, 0, 10);
        rg.addView(title_tv);                                            //Add TextView.
        for (int x = 0; x < choices.size(); x++) {                      // label
            checkbox.add(new CheckBox(mainframe.getContext()));
            checkbox.get(x).setText(choices.get(x));
            rg.addView(checkbox.get(x));
            // Every box shares this listener, which recounts all checked boxes on each change
            // instead of tracking a running total.
            checkbox.get(x).setOnCheckedChangeListener((buttonView, isChecked) -> {     // answer
                int counter = 0;
                for (int n = 0; n < checkbox.size(); n++) {
                    if (checkbox.get(n).isChecked()) {
                        counter++;
                    }
                }

                // uncheck the just clicked box when the maximum is exceeded
                if (!max.isEmpty() && counter > Integer.valueOf(max)) {
                    // The box whose label equals the clicked one is cleared; with max "2" and a
                    // third box checked, counter is 3 > 2, so that box is unchecked and counter
                    // drops back to 2. The uncheck fires this listener again nested, which writes
                    // the same answer.
                    for (int n = 0; n < checkbox.size(); n++) {
                        if (buttonView.getText().toString().equals(checkbox.get(n).getText().toString())) {
                            checkbox.get(n).setChecked(false);
                            counter--;
                            break;
                        }
                    }
                }

                // Serialises the checked labels in display order as a JSON object with one val
                // array.
                int counter2 = 0;
                StringBuilder efString = new StringBuilder("{\"val\":[");
                for (int p = 0; p < checkbox.size(); p++) {
                    if (checkbox.get(p).isChecked()) {
                        // Backslashes are escaped before quotes; the other order would double the
                        // backslashes added for the quotes.
                        efString.append("\"").append(checkbox.get(p).getText().toString().replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
                        counter2++;
                    }
                    // A comma follows every checked label except the last, since counter equals
                    // the number checked: with A and C checked of A, B, C, counter is 2, A gets a
                    // comma at counter2 = 1, C none at 2, giving {"val":["A","C"]}.
                    if (checkbox.get(p).isChecked() && counter2 < counter) {
                        efString.append(",");
                    }
                }
                efString.append("]}");

                // With nothing checked the answer is the empty string rather than an empty array.
                presenter.setEfAnswerMap(idCe, counter2 == 0 ? "" : efString.toString());
            });
        }
        //if previous answer
        if (!values.isEmpty()) {
            // Earlier answers are restored by label after the listeners are attached, so each
            // restored check also writes the answer and passes the max check.
            for (int x = 0; x < choices.size(); x++) {
                for (int z = 0; z < values.size(); z++) {
                    if (checkbox.get(x).getText().toString().equals(values.get(z))) {
                        checkbox.get(x).setChecked(true);
                    }
                }
            }
        }
        rg.setPadding(0, 0, 0, 50);
        extrafieldLayout.addView(rg);
    }
    @Override
    public void setEfNumber(String idCe, String hintTitle, String value) {
        // Builds a numeric field; the label doubles as the hint of the Material text layout.
        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setHint(hintTitle);
        EditText editText = new TextInputEditText(mainframe.getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Allows digits with a decimal point and a leading minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change pushes the whole current text as the answer; an empty field
                // gives the empty string.
                presenter.setEfAnswerMap(idCe, s.toString());
                if (s.toString().length() == 0) {
                    presenter.setEfAnswerMap(idCe, "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The previous value is set after the watcher is attached, so it is reported to the
        // presenter at once; a null value leaves the field and the answer untouched.
        if (value != null)
            editText.setText(value);
        textInputLayout.addView(editText);
        textInputLayout.setPadding(0, 0, 0, 70);
        extrafieldLayout.addView(textInputLayout);
    }
    @Override
    public void setEfSelect(String idCe, String title, String value, List<String> choices) {
        // Builds a single-choice field; because the RadioButtons are direct children of the
        // RadioGroup, checking one unchecks the others.
        List<RadioButton> radioButtons = new ArrayList<>();
        RadioGroup rg = new RadioGroup(mainframe.getContext());
        rg.setOrientation(LinearLayout.VERTICAL);
        TextView title_tv = new TextView(mainframe.getContext());          // TextView
        title_tv.setText(title);
        title_tv.setPadding(12, 0, 0, 10);
        title_tv.setTextColor(Color.BLACK);
        rg.addView(title_tv);                                            //Add TextView.
        for (int x = 0; x < choices.size(); x++) {                      // label
            radioButtons.add(new RadioButton(mainframe.getContext()));
            radioButtons.get(x).setText(choices.get(x));
            rg.addView(radioButtons.get(x));
            // Only the newly checked button reports, so unchecking the previous one does not clear
            // the answer.
            radioButtons.get(x).setOnCheckedChangeListener((buttonView, isChecked) -> {     // answer
                if (isChecked) {
                    presenter.setEfAnswerMap(idCe, buttonView.getText().toString());
                }
            });
        }
        //if previous answer
        if (value != null) {
            // Checks the first button whose label equals the stored value; its listener then
            // reports that answer. A value matching no label leaves all unchecked.
            for (int x = 0; x < choices.size(); x++) {
                if (value.equals(radioButtons.get(x).getText().toString())) {
                    radioButtons.get(x).setChecked(true);
                    break;
                }
            }
        }
        rg.setPadding(0, 0, 0, 50);
        extrafieldLayout.addView(rg);
    }
    @Override
    public void setEfText(String idCe, String hintTitle, String value) {
        // Same as setEfNumber but with the default text input type.
        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setHint(hintTitle);
        EditText editText = new TextInputEditText(mainframe.getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pushes the full current text on every change, the empty string when cleared.
                presenter.setEfAnswerMap(idCe, s.toString());
                if (s.toString().length() == 0) {
                    presenter.setEfAnswerMap(idCe, "");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Prefilled after the watcher is attached so the stored answer reaches the presenter.
        if (value != null)
            editText.setText(value);
        textInputLayout.addView(editText);
        textInputLayout.setPadding(0, 0, 0, 70);
        extrafieldLayout.addView(textInputLayout);
    }
    @Override
    public void setLocation(String location) {
        // Tag 1 marks a real location, in black text, in contrast with the -1 placeholder below.
        locationTv.setTag(1);
        locationTv.setTextColor(Color.BLACK);
        locationTv.setText(location);
    }
    @Override
    public void setLocationEmpty() {
        // Shows the "none" string in grey and tags the view -1.
        locationTv.setTag(-1);
        locationTv.setTextColor(Color.GRAY);
        locationTv.setText(getString(R.string.none));
    }
    @Override
    public void setMsg(String msg) {
        msgTv.setText(msg);
        msgTv.setTextColor(Color.BLACK);
    }
    @Override
    public void setMsgEmpty() {
        msgTv.setText(R.string.none);
        msgTv.setTextColor(Color.GRAY);
    }
    @Override
    public void setMsgFocus() { 
        msgRecyclerView.requestFocus(); 
    }
    @Override
    public void setMsgRecyclerAdapter() {
        // The adapter is built over the presenter's message and time lists; notifyDataSetChanged
        // later refreshes it after those lists change.
        msgAdapter = new MsgAdapter(presenter.getMsgList(), presenter.getMsgTimeList(), onMsgClickListener);
        msgRecyclerView.setAdapter(msgAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }
    @Override
    public void setPartTv(String part) { 
        participationTv.setText(part); 
    }
    @Override
    public void setSubject(String function) { 
        subjectTv.setText(function); 
    }
    @Override
    public void setTimeBegin(String timeB) { 
        timeBeginTv.setText(timeB); 
    }
    @Override
    public void setTimeEnd(String timeE) { 
        timeEndTv.setText(timeE); 
    }
    @Override
    public void setTimeSeparator(String separator) { 
        timeSeparatorTv.setText(separator); 
    }
    @Override
    public void setTribe(String name){
        tribeTv.setText(name);
    }
    @Override
    public void showAddCalCb() { 
        addCalCb.setVisibility(View.VISIBLE); 
    }
    @Override
    public void showCalDialog(String idaela) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.calendar));
        alertDialogBuilder.setMessage(getString(R.string.addtocalendar));
        // Both answers write the same "cal-" key, so the choice is recorded whether the user
        // accepts or declines.
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            presenter.onAddCalClicked();
            MyPreferences.getInstance().putBoolean("cal-"+idaela, true);
            dialog.dismiss();
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            presenter.onNotAddCalClicked();
            MyPreferences.getInstance().putBoolean("cal-"+idaela, true);
            dialog.dismiss();
        });
        alertDialogBuilder.show();
    }
    @Override
    public void showCommentLayout() {
        commentLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void showDeleteEventDialog(boolean repeatingEvent) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.delete_event));
        // Repeating events get a different confirmation text; only the positive button reaches the
        // presenter.
        alertDialogBuilder.setMessage(getString(repeatingEvent ? R.string.do_del_event_r : R.string.do_del_event));
        alertDialogBuilder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            presenter.onConfirmDeleteClicked();
            dialog.dismiss();
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());
        alertDialogBuilder.show();
    }
    @Override
    public void showDiscardChangeDialog(boolean save) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(getResources().getString(R.string.discard_change));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), (dialog1, which) -> {
            // The save flag given to the dialog is passed back unchanged when the user confirms
            // discarding.
            presenter.onDiscardClicked(save);
            dialog1.dismiss();
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (dialog12, which) -> dialog12.dismiss());
        dialog.show();
    }
    @Override
    public void showExtraField() { 
        extrafieldLayout.setVisibility(View.VISIBLE); 
        dividerEf.setVisibility(View.VISIBLE); 
    }

    @Override
    public void showMenu() { 
        menuIv.setVisibility(View.VISIBLE); 
    }
    @Override
    public void showMenuOption(boolean isManager, boolean isEnabled) {
        // Without the manager flag or the enabled flag no popup is shown at all.
        if (isManager || isEnabled) {
            PopupMenu popup = new PopupMenu(this, menuIv);
            popup.setOnMenuItemClickListener(this);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_event_detail, popup.getMenu());
            // Managers get all six items; items not made visible here keep the visibility set in
            // the menu resource.
            if (isManager) {
                popup.getMenu().findItem(R.id.participation).setVisible(true);
                popup.getMenu().findItem(R.id.invite_member).setVisible(true);
                popup.getMenu().findItem(R.id.extrafield).setVisible(true);
                popup.getMenu().findItem(R.id.edit_event).setVisible(true);
                popup.getMenu().findItem(R.id.delete_event).setVisible(true);
                popup.getMenu().findItem(R.id.send_message).setVisible(true);
            } else {
                // Others see only the participation and extra-field entries.
                popup.getMenu().findItem(R.id.participation).setVisible(true);
                popup.getMenu().findItem(R.id.extrafield).setVisible(true);
            }
            popup.show();
        }

    }
    @Override
    public void showMsg() { 
        msgLayout.setVisibility(View.VISIBLE); 
    }
    @Override
    public void showMsgDialog(String msg, String uri) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        // The link button is only added when a URI is given, and it hands that URI to the
        // presenter.
        if (uri != null) {
            alertDialogBuilder.setNegativeButton(getString(R.string.go_link), (dialog, which) -> {
                presenter.onMsgUriClicked(uri);
                dialog.dismiss();
            });
        }
        alertDialogBuilder.show();
    }
    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
        // Stops the swipe-refresh spinner so that only the central progress bar shows while
        // loading.
        refreshLayout.setRefreshing(false);
    }
    @Override
    public void showQueud() {
        queuedTv.setVisibility(View.VISIBLE);
    }
    @Override
    public void showSnackAnswerPart() {
        // All snackbars are anchored to the root layout mainframe.
        Snackbar.make(mainframe, getString(R.string.errorsetpart), Snackbar.LENGTH_SHORT).show();
    }
    @Override
    public void showSnackError() { 
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show(); 
    }
    @Override
    public void showSnackErrorEventDetail() { 
        Snackbar.make(mainframe, getString(R.string.errorgetevent), Snackbar.LENGTH_SHORT).show(); 
    }
    @Override
    public void showSnackRequiredEf(){
        Snackbar.make(mainframe, getString(R.string.answer_requiredef), Snackbar.LENGTH_SHORT).show();
    }
    @Override
    public void showToastDeleted() {
        Toast.makeText(this, getString(R.string.event_deleted), Toast.LENGTH_LONG).show();
    }
    @Override
    public void showToastQueued() {
        Toast.makeText(this, getString(R.string.ok_late), Toast.LENGTH_LONG).show();
    }
    @Override
    public void showToastSaved() {
        Toast.makeText(this, getString(R.string.event_saved), Toast.LENGTH_LONG).show();
    }

}
