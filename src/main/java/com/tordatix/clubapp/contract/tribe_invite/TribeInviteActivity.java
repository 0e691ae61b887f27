/*
 * Runs the screen where rows of email or phone invitations are built and sent, each row holding an
 * address field, a multi-select of tribes, a status spinner and a language spinner. The activity
 * only builds, shows and reads widgets, while the presenter it creates reacts to clicks and
 * lifecycle calls and calls back into the View methods here. Rows are appended to one of two
 * GridLayouts. Every getter finds a row by its child index, then finds a widget inside that row by
 * a fixed id. initView must run after setContentView, because it looks up the layout's views and
 * creates the presenter that the click listeners and addRow use.
 */
package com.tordatix.clubapp.contract.tribe_invite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MultiSelectionSpinner;
import com.tordatix.clubapp.my_class.MyDimension;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;
import com.lamudi.phonefield.PhoneEditText;

/**
 * Implements the View side of the contract, and the presenter decides when rows are added, checked
 * or sent.
 */
public final class TribeInviteActivity extends AppCompatActivity 
        implements TribeInviteMvp.View {

    /**
     * Null until initView runs, and onCreate sets the click listeners only after that, so every
     * listener finds it set.
     */
    private TribeInviteMvp.Presenter presenter;

    /* Widgets */
    private Toolbar toolbar;
    private TextView toolbarTitleTv;
    /**
     * Made visible by showProgress while mailLayout and ynLayout are hidden, and the reverse in
     * hideProgress.
     */
    private RelativeLayout progressLayout;

    private LinearLayout ynLayout;
    private LinearLayout mailLayout;
    private LinearLayout addLayout;

    private ImageView addIv;
    private Button yesButton;
    private Button noButton;

    private ConstraintLayout mainframe;

    /**
     * Each child of these grids is one invitation row appended by addRow, so a child index is a
     * row number.
     */
    private GridLayout mailGridLayout;
    private GridLayout phoneGridLayout;

    /* View ids used inside each added row */
    private final int EDIT_TEXT;
    private final int TRIBE_SPINNER;
    private final int STATUS_SPINNER;
    private final int LANG_SPINNER;

    {
        // The four ids repeat in every row, so a lookup finds the right widget only when it starts
        // from one row view, as the getters do with getChildAt(position).findViewById. A search
        // over the whole grid would return the first row's widget.
        EDIT_TEXT = 100;
        TRIBE_SPINNER = 101;
        STATUS_SPINNER = 102;
        LANG_SPINNER = 103;
    }

    /** initialize the view */
    private void initView(){
        toolbar = findViewById(R.id.toolbar);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        progressLayout = findViewById(R.id.progressLayout);

        ynLayout = findViewById(R.id.ynLayout);

        mailLayout = findViewById(R.id.mailLayout);

        addLayout = findViewById(R.id.addLayout);

        addIv = findViewById(R.id.addIv);

        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);

        mainframe = findViewById(R.id.mainframe);

        mailGridLayout = findViewById(R.id.mailGridLayout);
        phoneGridLayout = findViewById(R.id.phoneGridLayout);

        // setColor dereferences toolbar and addIv, so it must come after their lookups above.
        setColor();
        setBackArrow();

        // Created last, and addRow reads the tribe and language lists from it, so no row can be
        // built before this point.
        presenter = new TribeInvitePresenter(this);

    }

    /** setup back arrow */
    private void setBackArrow(){
        toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked, and screen titles go to toolbarTitleTv through
        // setTitle.
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        Drawable upArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar returns the toolbar set on the line above, which is why
        // setSupportActionBar must come first.
        this.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A tap on the up arrow goes through onBackPressed, the same as the back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /** setup the colors */
    private void setColor(){
        // If MyEnv.colorPrimary cannot be parsed and parseColor throws, the color from the
        // resources is used instead, and the accent tint below falls back the same way.
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e){
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            addIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e){
            addIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Add a row to the mail or the phone grid layout
     *
     * @param rowCount number of rows before adding
     * @param isMail true for the mail grid, false for the phone grid
     */
    @Override
    public void addRow(int rowCount, boolean isMail) {


        // The row container holds the address field on top, then a line with the tribe
        // multi-select, then a line with the status and language spinners side by side.
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout2.setLayoutParams(params3);

        View editTextChild;

        if (isMail){
            EditText editText = new EditText(this);
            editTextChild = editText;
            // The mail field width goes through MyDimension.dpToPx, while the phone field below
            // passes 1000 straight to setMinimumWidth.
            editText.setWidth(MyDimension.dpToPx(1000));

            editText.setHint(getString(R.string.mail_address));
            // Both field types get the same EDIT_TEXT id, so getEmailEtAt and getPhoneEtAt find
            // the expected type only in the grid of that kind.
            editText.setId(EDIT_TEXT);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        else{
            PhoneEditText phoneEditText = new PhoneEditText(this);
            editTextChild = phoneEditText;
            phoneEditText.setHint(R.string.phone_number);
            phoneEditText.setDefaultCountry("BE");
            phoneEditText.setMinimumWidth(1000);
            phoneEditText.setId(EDIT_TEXT);
        }
        linearLayout2.addView(editTextChild);

        LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout3.setLayoutParams(params4);
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Weight 1 and a 50 px top margin set the tribe line apart from the address field above
        // it.
        params5.setMargins(0, 50, 0, 0);

        // TribeSelection
        MultiSelectionSpinner tribeSelection = new MultiSelectionSpinner(
                this);
        tribeSelection.setId(TRIBE_SPINNER);
        tribeSelection.setTitle(getString(R.string.additional_invite));
        // The items are read from the presenter each time a row is built.
        tribeSelection.setItems(presenter.getSpinnerItemTribeList());
        linearLayout3.addView(tribeSelection, params5);
        linearLayout2.addView(linearLayout3);

        // A fresh params object without the top margin. Both spinners below share it, and a weight
        // of 1 each splits their line in half.
        params5 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout4.setLayoutParams(params6);

        // role_selection
        Spinner roleSelection = new Spinner(this,
                Spinner.MODE_DIALOG);
        roleSelection.setId(STATUS_SPINNER);
        roleSelection.setPrompt(getString(R.string.member_status));
        // The status choices come from R.array.status, and getStatusSelection returns the chosen
        // index into this array rather than its text.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                this.getResources().getStringArray(R.array.status));
        roleSelection.setAdapter(adapter2);

        // language_selection
        Spinner languageSelection = new Spinner(this,
                Spinner.MODE_DIALOG);
        languageSelection.setId(LANG_SPINNER);
        languageSelection.setPrompt(getString(R.string.invite_lang));

        // The language choices come from presenter.getLangList(), and getLangSelection returns the
        // chosen entry's text.
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                presenter.getLangList());
        languageSelection.setAdapter(adapter3);

        linearLayout4.addView(roleSelection, params5);
        linearLayout4.addView(languageSelection, params5);
        linearLayout2.addView(linearLayout4);

        // rowCount is the index of the new row, and the grid's row count is raised to rowCount + 1
        // before adding so that the new child's row spec fits. Example: with 2 rows, rowCount 2
        // sets 3 rows and places the new row at index 2.
        GridLayout.LayoutParams param;
        if (isMail) {
            mailGridLayout.setRowCount(rowCount + 1);
            param = new GridLayout.LayoutParams(
                    GridLayout.spec(rowCount),
                    GridLayout.spec(0));
            param.setMargins(0, 0, 0, 40);
            mailGridLayout.addView(linearLayout2, param);
        }
        else {
            phoneGridLayout.setRowCount(rowCount + 1);
            param = new GridLayout.LayoutParams(
                    GridLayout.spec(rowCount),
                    GridLayout.spec(0));
            // Phone rows use a -40 top and a 30 bottom margin, where mail rows use 0 and 40.
            param.setMargins(0, -40, 0, 30);
            phoneGridLayout.addView(linearLayout2, param);
        }
    }

    @Override
    public void deleteEmailRow(int rowCount) {
        // Removes the child at rowCount - 1, which is the last row when rowCount equals the
        // current number of rows. With 3 rows, rowCount 3 removes child 2 and leaves a count of 2.
        // Only the mail grid has this removal.
        View view = mailGridLayout.getChildAt(rowCount - 1);
        mailGridLayout.removeView(view);
        mailGridLayout.setRowCount(rowCount - 1);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // The toast is shown before finish so the confirmation stays on screen after the activity
        // closes.
        showToastInvited();
        finish();
    }

    /**
     * Get the application context
     */
    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Get the bundle of the Activity
     */
    @Override
    public Bundle getBundle() {
        // Returns the extras of the starting Intent, which is null when the Intent carried none.
        return getIntent().getExtras();
    }

    /**
     * Get the context of the Activity
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * get the specific email
     */
    @Override
    public String getEmailAt(int position) {
        // position is the child index in the mail grid, which matches the row order because addRow
        // appends each row. The text is returned with surrounding spaces trimmed.
        EditText emailEt = mailGridLayout.getChildAt(position)
                .findViewById(EDIT_TEXT);
        return emailEt.getText().toString().trim();
    }

    /**
     * get the specific email field
     */
    @Override
    public EditText getEmailEtAt(int position) {
        EditText emailEt = mailGridLayout.getChildAt(position)
                .findViewById(EDIT_TEXT);
        return emailEt;
    }

    /**
     * Get the lang selection depending on the view
     */
    @Override
    public String getLangSelection(int position, boolean isMail) {
        GridLayout gridLayout;
        if (isMail)
            gridLayout = mailGridLayout;
        else
            gridLayout = phoneGridLayout;

        // The lookup starts from the row at position in the chosen grid, so the same index means
        // different rows in the mail and phone grids.
        Spinner spinner = gridLayout.getChildAt(position)
                .findViewById(LANG_SPINNER);
        return spinner.getSelectedItem().toString();
    }

    /**
     * Get the MailGridLayout
     */
    @Override
    public GridLayout getMailGridLayout(){
        return mailGridLayout;
    }

    /**
     * Get the PhoneEt at a specific position
     */
    @Override
    public PhoneEditText getPhoneEtAt(int position) {
        PhoneEditText phoneEt = phoneGridLayout.getChildAt(position)
                .findViewById(EDIT_TEXT);
        return phoneEt;
    }

    /**
     * Get the PhoneGridLayout
     */
    @Override
    public GridLayout getPhoneGridLayout() {
        return phoneGridLayout;
    }

    /**
     * get the specific phone number
     */
    @Override
    public String getPhoneNumberAt(int position) {
        PhoneEditText phoneEt = phoneGridLayout.getChildAt(position)
                .findViewById(EDIT_TEXT);
        // Unlike getEmailAt, the value comes from the field's getPhoneNumber rather than its raw
        // text.
        return phoneEt.getPhoneNumber();
    }

    /**
     * Get the status selection depending on the view
     */
    @Override
    public int getStatusSelection(int position, boolean isMail) {
        GridLayout gridLayout;
        if (isMail)
            gridLayout = mailGridLayout;
        else
            gridLayout = phoneGridLayout;
        Spinner spinner = gridLayout.getChildAt(position)
                .findViewById(STATUS_SPINNER);
        // Returns the selected position, not the label, and the label list is R.array.status as
        // set in addRow.
        return spinner.getSelectedItemPosition();
    }

    /**
     * Get the formatting fail by mail
     */
    @Override
    public String getStringFormatMail() {
        return getString(R.string.format_mail);
    }

    /**
     * Get the formatting fail by phone
     */
    @Override
    public String getStringFormatPhone() {
        return getString(R.string.format_phone);
    }

    /**
     * Get the tribe selection spinner of a mail row
     */
    @Override
    public MultiSelectionSpinner getTribeSelectionEmail(int position) {
        // The cast holds because addRow gives the TRIBE_SPINNER id only to a
        // MultiSelectionSpinner.
        MultiSelectionSpinner spinner = (MultiSelectionSpinner) mailGridLayout.getChildAt(position)
                .findViewById(TRIBE_SPINNER);
        return spinner;
    }

    /**
     * Get the tribe selection spinner of a phone row
     */
    @Override
    public MultiSelectionSpinner getTribeSelectionPhone(int position) {
        MultiSelectionSpinner spinner = (MultiSelectionSpinner) phoneGridLayout.getChildAt(position)
                .findViewById(TRIBE_SPINNER);
        return spinner;
    }

    @Override
    public void hideProgress() {
        // Mirrors showProgress: the progress area goes away, and the mail and yn layouts come
        // back.
        progressLayout.setVisibility(View.GONE);
        mailLayout.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }

    /** override onCreate method */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tribe_invite);
        // initView needs the layout inflated by setContentView to find its views.
        initView();

        // Each button only forwards its click to the presenter.
        addLayout.setOnClickListener(view-> presenter.onAddClicked());

        yesButton.setOnClickListener(view-> presenter.onInviteClicked());

        noButton.setOnClickListener(view-> presenter.onCancelClicked());

    }

    @Override
    public void onPause()
    {
        super.onPause();  // Always call the superclass method first
        // The presenter is told only after the superclass has handled the pause.
        presenter.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();  // Always call the superclass method first
        presenter.onResume();
    }

    @Override
    public void print(String message) {
        // The log tag is read from a string resource.
        Log.d(getString(R.string.print), message);
    }

    /**
     * set the title of the screen
     * @param title the title to show
     */
    @Override
    public void setTitle(String title) {
        // Takes a String, so it overloads Activity.setTitle rather than replacing it. It writes to
        // the custom TextView, because the toolbar's own title is kept blank in setBackArrow.
        toolbarTitleTv.setText(title);
    }

    /**
     * Show the field choice dialog
     */
    @Override
    public void showFieldChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_field));
        // The list preselects presenter.getSelectedChoice(), and each tap stores the new index in
        // the presenter at once. OK reads that index back and passes it to onAddRowClicked. Cancel
        // only dismisses, but a choice tapped before it stays stored in the presenter.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.invite_choice),
                presenter.getSelectedChoice(), (dialog, which) -> {
                    presenter.setSelectedChoice(which);
                });
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.onAddRowClicked(presenter.getSelectedChoice());
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel),(dialog, which)->{
            dialog.dismiss();
        });
        builder.create().show();
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mailLayout.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSnackErrorFormat() {
        // All three snackbars anchor on mainframe and differ only in their message resource.
        Snackbar.make(mainframe, getString(R.string.format_mailphone), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorInvite() {
        Snackbar.make(mainframe, getString(R.string.errorinvitmem), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackSpecify() {
        Snackbar.make(mainframe, getString(R.string.specify_mailphone), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToastInvited() {
        Toast.makeText(this, getString(R.string.invite_sent), Toast.LENGTH_LONG).
                show();
    }
}
