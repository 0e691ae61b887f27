/*
 * Screen for editing an existing event, acting as the passive view of an MVP pair: it builds and
 * exposes widgets, while EventEditPresenter, created at the end of initView, receives every user
 * action and drives the screen back through the EventEditMvp.View methods. onCreate inflates the
 * layout, sets up the widgets, date/time pickers and listeners, then creates the Places client.
 * The presenter reads form values through the getters and writes them through the setters. Three
 * Calendar fields hold the begin, end and answer-limit moments that seed the picker dialogs, and
 * the presenter can copy one into another. Extra fields appear in two forms: new ones as editable
 * blocks built by addTextExtrafield and addChoiceExtrafield, and existing ones as read-only blocks
 * assembled step by step in shared container fields, starting with setExistingEfLayout.
 */
package com.tordatix.clubapp.contract.event_edit;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_model.Extrafield;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class EventEditActivity extends AppCompatActivity implements EventEditMvp.View{
    private LinearLayout mainframe;
    private LinearLayout addEfLayout;
    private LinearLayout endDateLayout;
    private LinearLayout frequencyLayout;
    private LinearLayout limitAnswerLayout;
    private LinearLayout addLocationLayout;
    private LinearLayout priorityLayout;
    private LinearLayout efRequiredLayout;
    /**
     * Holds the read-only blocks for extra fields that already exist, each attached through
     * addToExistingEfLayout and detached by its delete icon or removeFromExistingEfLayout.
     */
    private LinearLayout existingEfLayout;
    private LinearLayout freqAllLayout;
    /**
     * Shown in place of mainframe while showProgress is in effect; hideProgress swaps them back.
     */
    private RelativeLayout progressLayout;
    private EditText descEt;
    private EditText nameEt;
    private EditText maxPartEt;
    private Spinner tribeSpinner;
    private Spinner seePartSpinner;
    private Spinner frequencySpinner;
    private EditText beginDateEt;
    private EditText beginTimeEt;
    private EditText endDateEt;
    private EditText endTimeEt;
    private EditText limitDateEt;
    private EditText limitTimeEt;
    private EditText frequencyEt;
    private EditText limitFrequencyEt;
    private EditText smsEt;
    private TextInputLayout smsTil;
    /**
     * Holds the editable extra field blocks built by addTextExtrafield and addChoiceExtrafield;
     * each block removes itself from here when its remove icon is tapped.
     */
    private LinearLayout efLayout;
    private Switch endDateSwitch;
    private Switch limitAnswerSwitch;
    private Switch prioritySw;
    private Switch frequencySw;
    private CheckBox recurModifyCb;
    private CheckBox notifCb;
    private Button noButton;
    private Button yesButton;
    private ChipGroup priorityCg;
    private Chip lowChip;
    private Chip mediumChip;
    private Chip highChip;
    private Toolbar toolbar;
    private ImageView addLocationIv;
    private ImageView addEfIv;

    private TextView addLocationTv;
    private TextView toolbarTitleTv;
    /**
     * Last place returned by the autocomplete screen; null until onActivityResult receives a
     * successful result, and left unchanged when the user cancels a search.
     */
    private Place place;
    /**
     * Created in onCreate, after Places.initialize has run in initView, and handed to the
     * presenter through getPlacesClient.
     */
    private PlacesClient placesClient;

    //  Spinner adapters
    private ArrayAdapter<String> priorityAdapter;
    /**
     * Filled from the same seePart array that getSeePartStringArray returns, so a position in one
     * is the same position in the other.
     */
    private ArrayAdapter<String> seePartAdapter;

    //    Calendar
    //    Begin
    private Calendar beginCal;
    //    End
    private Calendar endCal;
    //    Limit answer
    private Calendar limitCal;

    /**
     * Containers for the existing extra field currently being assembled; setExistingEfLayout
     * replaces all five with new empty ones and the setExistingEf* methods fill them, so they only
     * ever refer to the latest block.
     */
    private LinearLayout linearLayoutType;
    private LinearLayout linearLayoutQuestion;
    private LinearLayout linearLayoutChoices;
    private LinearLayout linearLayoutMax;
    private LinearLayout linearLayoutVer;
    /**
     * Null until the last step of initView; every listener in this class calls through it, and
     * listeners only fire on user actions after onCreate has finished.
     */
    private EventEditPresenter presenter;

    /**
     * Must run after setContentView, since each lookup searches the inflated layout. It then
     * adapts the layout for editing (title, button text, hidden tribe spinner and frequency
     * section), initialises Places, colours the toolbar and sets up the six picker fields before
     * creating the presenter.
     */
    private void initView() {

        mainframe = findViewById(R.id.mainframe);
        endDateLayout = findViewById(R.id.endDateLayout);
        limitAnswerLayout = findViewById(R.id.limitAnswerLayout);
        addLocationLayout = findViewById(R.id.addLocationLayout);
        frequencyLayout = findViewById(R.id.frequencyLayout);
        addEfLayout = findViewById(R.id.addEfLayout);
        efRequiredLayout = findViewById(R.id.efRequiredLayout);
        existingEfLayout = findViewById(R.id.existingEfLayout);
        efLayout = findViewById(R.id.efLayout);
        freqAllLayout = findViewById(R.id.freqAllLayout);
        priorityLayout = findViewById(R.id.priorityLayout);
        progressLayout = findViewById(R.id.progressLayout);

        tribeSpinner = findViewById(R.id.tribeSpinner);
        seePartSpinner = findViewById(R.id.seePartSpinner);
        frequencySpinner = findViewById(R.id.frequencySpinner);

        addLocationTv = findViewById(R.id.addLocationTv);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);

        nameEt = findViewById(R.id.nameEt);
        descEt = findViewById(R.id.descEt);
        maxPartEt = findViewById(R.id.maxPartEt);
        beginDateEt = findViewById(R.id.beginDateEt);
        beginTimeEt = findViewById(R.id.beginTimeEt);
        endDateEt = findViewById(R.id.endDateEt);
        endTimeEt = findViewById(R.id.endTimeEt);
        limitDateEt = findViewById(R.id.limitDateEt);
        limitTimeEt = findViewById(R.id.limitTimeEt);
        frequencyEt = findViewById(R.id.frequencyEt);
        limitFrequencyEt = findViewById(R.id.limitFrequencyEt);
        smsEt = findViewById(R.id.smsEt);
        smsTil = findViewById(R.id.smsTil);

        endDateSwitch = findViewById(R.id.endDateSwitch);
        limitAnswerSwitch = findViewById(R.id.limitAnswerSwitch);
        prioritySw = findViewById(R.id.prioritySw);
        frequencySw = findViewById(R.id.frequencySw);

        recurModifyCb = findViewById(R.id.recurModifyCb);
        notifCb = findViewById(R.id.notifCb);

        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);

        priorityCg = findViewById(R.id.priorityCg);
        lowChip = findViewById(R.id.lowChip);
        mediumChip = findViewById(R.id.mediumChip);
        highChip = findViewById(R.id.highChip);

        toolbar = findViewById(R.id.toolbar);
        addLocationIv = findViewById(R.id.addLocationIv);
        addEfIv = findViewById(R.id.addEfIv);

        // The tribe choice and frequency sections start hidden; the presenter can bring
        // frequencyLayout back through showFrequencyLayout.
        freqAllLayout.setVisibility(View.GONE);
        toolbarTitleTv.setText(getString(R.string.edit_event));
        yesButton.setText(getString(R.string.edit));

        tribeSpinner.setVisibility(View.GONE);
        frequencyLayout.setVisibility(View.GONE);
        notifCb.setVisibility(View.VISIBLE);

        // Places must be initialised before Places.createClient runs in onCreate and before
        // intentGoogleMaps builds the autocomplete intent.
        Places.initialize(getApplicationContext(), getString(R.string.places_api_key));

        setColor();
        setBackArrow();

        // Each time setup replaces the calendar created by the matching date setup, so each pair
        // must run date first. The listeners read the calendar field at the moment they run, so
        // they use the newer instance.
        setBeginDatePicker();
        setBeginTimePicker();
        setEndDatePicker();
        setEndTimePicker();
        setLimitAnswerDatePicker();
        setLimitAnswerTimePicker();

        // Created last; the picker listeners set up above only use presenter when the user picks a
        // value, by which time it is set.
        presenter = new EventEditPresenter(this);
    }

    /**
     * Installs the toolbar as the action bar with an empty title, since the screen title is shown
     * in toolbarTitleTv, and routes the navigation arrow to onBackPressed.
     */
    private void setBackArrow() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        Drawable backArrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has run.
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    /**
     * Fills beginDateEt with today's date and makes a tap open a DatePickerDialog seeded from
     * beginCal.
     */
    private void setBeginDatePicker() {
        beginCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        beginDateEt.setText(sdf.format(beginCal.getTime()));

        // On a pick the calendar is updated, but the field text is not written here: the new date
        // and the time text already shown go to presenter.onDateBeginSelected, which decides what
        // the screen shows.
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            beginCal.set(Calendar.YEAR, year);
            beginCal.set(Calendar.MONTH, month);
            beginCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            presenter.onDateBeginSelected(sdf1.format(beginCal.getTime()), getBeginTimeEt());
        };

        // Month is zero-based in both Calendar and DatePickerDialog, so it passes between them
        // unchanged.
        beginDateEt.setOnClickListener(v -> new DatePickerDialog(EventEditActivity.this, date, beginCal.get(Calendar.YEAR),
                beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH)).show());

        // Not focusable and not long-clickable, so a tap opens the dialog instead of the keyboard
        // or a selection menu, and the text only changes through the pickers or the presenter.
        beginDateEt.setLongClickable(false);
        beginDateEt.setFocusable(false);
    }

    /**
     * Starts beginCal at the next whole hour: at 14:37 it becomes 15:00 the same day. At 23:20 the
     * hour becomes 24, which the lenient Calendar rolls over to 00:00 the next day, so the date
     * text is rewritten from the same calendar to stay in step.
     */
    private void setBeginTimePicker() {
        beginCal = Calendar.getInstance();
        beginCal.set(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH),
                beginCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        beginTimeEt.setText(sdf.format(beginCal.getTime()));
        beginDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(beginCal.getTime()));

        // A time pick keeps the date part of beginCal and forwards the date text already shown
        // together with the new HH:mm time.
        TimePickerDialog.OnTimeSetListener dateListSec = (view, hourOfDay, minute) -> {
            beginCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            beginCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat sdf12 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            presenter.onDateBeginSelected(getBeginDateEt(), sdf12.format(beginCal.getTime()));
        };

        // The final true asks for a 24-hour dialog, matching the HH:mm format used for the text.
        beginTimeEt.setOnClickListener(v -> new TimePickerDialog(EventEditActivity.this, dateListSec, beginCal.get(Calendar.HOUR_OF_DAY),
                beginCal.get(Calendar.MINUTE), true).show());

        beginTimeEt.setLongClickable(false);
        beginTimeEt.setFocusable(false);
    }

    /**
     * MyEnv supplies colour strings. Color.parseColor throws on a malformed string, and any
     * exception falls back to the app's resource colour, handled separately for each widget so one
     * bad value does not affect the others.
     */
    private void setColor() {

        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        }catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        try {
            addLocationIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        }catch (Exception e) {
            addLocationIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }

        try {
            addEfIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        }catch (Exception e) {
            addEfIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Same pattern as the begin date picker, for endCal and endDateEt, reporting to
     * presenter.onDateEndSelected with the end time text already shown.
     */
    private void setEndDatePicker() {
        endCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        endDateEt.setText(sdf.format(endCal.getTime()));

        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            endCal.set(Calendar.YEAR, year);
            endCal.set(Calendar.MONTH, month);
            endCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            presenter.onDateEndSelected(sdf1.format(endCal.getTime()), getEndTimeEt());
        };

        endDateEt.setOnClickListener(v -> new DatePickerDialog(EventEditActivity.this, date, endCal.get(Calendar.YEAR),
                endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)).show());

        endDateEt.setLongClickable(false);
        endDateEt.setFocusable(false);
    }

    /**
     * endCal also defaults to the next whole hour, the same value as the begin default, so begin
     * and end start out equal; the date text is rewritten for the midnight roll-over case.
     */
    private void setEndTimePicker() {
        endCal = Calendar.getInstance();
        endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH),
                endCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        endTimeEt.setText(sdf.format(endCal.getTime()));
        endDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(endCal.getTime()));

        TimePickerDialog.OnTimeSetListener dateListFin = (view, hourOfDay, minute) -> {
            endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            presenter.onDateEndSelected(getEndDateEt(), sdf1.format(endCal.getTime()));
        };

        endTimeEt.setOnClickListener(v -> new TimePickerDialog(EventEditActivity.this, dateListFin, endCal.get(Calendar.HOUR_OF_DAY),
                endCal.get(Calendar.MINUTE), true).show());

        endTimeEt.setLongClickable(false);
        endTimeEt.setFocusable(false);
    }

    /**
     * Same pattern for the answer limit date, using limitCal and
     * presenter.onDateLimitAnswerSelected.
     */
    private void setLimitAnswerDatePicker() {
        limitCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        limitDateEt.setText(sdf.format(limitCal.getTime()));

        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            limitCal.set(Calendar.YEAR, year);
            limitCal.set(Calendar.MONTH, month);
            limitCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            presenter.onDateLimitAnswerSelected(sdf1.format(limitCal.getTime()), getLimitTimeEt());
        };

        limitDateEt.setOnClickListener(v -> new DatePickerDialog(EventEditActivity.this, date, limitCal.get(Calendar.YEAR),
                limitCal.get(Calendar.MONTH), limitCal.get(Calendar.DAY_OF_MONTH)).show());

        limitDateEt.setLongClickable(false);
        limitDateEt.setFocusable(false);
    }

    /**
     * limitCal defaults to the next whole hour as well, equal to the begin default; the date text
     * is rewritten for the midnight roll-over case.
     */
    private void setLimitAnswerTimePicker() {
        limitCal = Calendar.getInstance();
        limitCal.set(limitCal.get(Calendar.YEAR), limitCal.get(Calendar.MONTH), limitCal.get(Calendar.DAY_OF_MONTH),
                limitCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        limitTimeEt.setText(sdf.format(limitCal.getTime()));
        limitDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(limitCal.getTime()));

        TimePickerDialog.OnTimeSetListener dateListSec = (view, hourOfDay, minute) -> {
            limitCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            limitCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat sdf12 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            presenter.onDateLimitAnswerSelected(getLimitDateEt(), sdf12.format(limitCal.getTime()));
        };

        limitTimeEt.setOnClickListener(v -> new TimePickerDialog(EventEditActivity.this, dateListSec, limitCal.get(Calendar.HOUR_OF_DAY),
                limitCal.get(Calendar.MINUTE), true).show());

        limitTimeEt.setLongClickable(false);
        limitTimeEt.setFocusable(false);
    }

    /**
     * Builds an editable choice field under efLayout: a row with a remove icon, the question input
     * and a label-less checkbox, then a chip input for the choices and, when hasMax is true, an
     * optional numeric maximum. Each input sends its whole current value to the presenter on every
     * change, keyed by extrafieldPos, so the block keeps no data of its own.
     */
    @Override
    public void addChoiceExtrafield(int extrafieldPos, boolean hasMax, final Extrafield extrafield) {
        LinearLayout linearLayout = new LinearLayout(mainframe.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout linearLayoutVertical = new LinearLayout(mainframe.getContext());
        linearLayoutVertical.setOrientation(LinearLayout.VERTICAL);
        linearLayoutVertical.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        imageView.setPadding(25, 50, 25, 0);

        linearLayout.addView(imageView);

        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textInputLayout.setHint(getString(R.string.com));

        EditText editText = new TextInputEditText(mainframe.getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText.setTag(extrafieldPos);

        textInputLayout.addView(editText);

        linearLayout.addView(textInputLayout);

        LinearLayout linearLayout1 = new LinearLayout(mainframe.getContext());
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout1.setPadding(25, 40, 25, 0);

        // The checkbox text holds the position, and text size 0 keeps it from showing; the checked
        // listener sends that text back, so for extrafieldPos 3 the presenter receives "3".
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(String.valueOf(extrafieldPos));
        checkBox.setTextSize(0);
        linearLayout1.addView(checkBox);

        linearLayout.addView(linearLayout1);

        linearLayoutVertical.addView(linearLayout);

        // Typing ';' or a newline ends the current chip, so each choice becomes its own chip.
        final com.hootsuite.nachos.NachoTextView multiAutoCompleteTextView = new com.hootsuite.nachos.NachoTextView(this);
        multiAutoCompleteTextView.addChipTerminator(';', 0);
        multiAutoCompleteTextView.addChipTerminator('\n', 0);
        multiAutoCompleteTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        multiAutoCompleteTextView.setHint(R.string.choices);
        multiAutoCompleteTextView.setTag(extrafieldPos);

        linearLayoutVertical.addView(multiAutoCompleteTextView);

        if (hasMax) {
            TextInputLayout textInputLayoutTwo = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
            textInputLayoutTwo.setHint(getString(R.string.choicesmax) + " (" + getResources().getString(R.string.optional) + ")");

            EditText editText2 = new TextInputEditText(mainframe.getContext());
            // Number keyboard that allows a sign and a decimal point. The text is forwarded
            // unparsed, so while the user types the presenter can receive an empty or partial
            // string such as "-".
            editText2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            editText2.setTag(extrafieldPos);
            textInputLayoutTwo.addView(editText2);
            textInputLayoutTwo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayoutVertical.addView(textInputLayoutTwo);

            editText2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    presenter.onEfMaxChanged(extrafieldPos, s.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // Bottom padding separates consecutive blocks in efLayout.
        linearLayoutVertical.setPadding(0, 0, 0, 30);
        efLayout.addView(linearLayoutVertical);

        // onTextChanged fires on every keystroke, so the presenter always holds the full current
        // question text for this position.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onEfCheckboxClicked(isChecked, compoundButton.getText().toString()));

        multiAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the chips returned by getAllChips rather than the raw typed text.
                presenter.onEfChoiceChanged(extrafieldPos, multiAutoCompleteTextView.getAllChips());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Tells the presenter which Extrafield to drop, then detaches the whole vertical block,
        // including the choices and maximum inputs.
        imageView.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            efLayout.removeView(linearLayoutVertical);
        });
    }

    /**
     * Builds the simpler editable block for a field with only a question: remove icon, question
     * input and the same position-carrying checkbox, all added to efLayout as one horizontal row.
     */
    @Override
    public void addTextExtrafield(int extrafieldPos, final Extrafield extrafield) {
        LinearLayout linearLayout = new LinearLayout(mainframe.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        imageView.setPadding(25, 50, 25, 0);
        linearLayout.addView(imageView);

        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        textInputLayout.setHint(getString(R.string.com));

        EditText editText = new TextInputEditText(mainframe.getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        editText.setTag(extrafieldPos);

        textInputLayout.addView(editText);

        linearLayout.addView(textInputLayout);

        LinearLayout linearLayout1 = new LinearLayout(mainframe.getContext());
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(String.valueOf(extrafieldPos));
        checkBox.setTextSize(0);
        linearLayout1.addView(checkBox);

        linearLayout1.setPadding(25, 40, 25, 0);
        linearLayout.addView(linearLayout1);

        // Bottom padding spaces this row from the next block in efLayout.
        linearLayout.setPadding(0, 0, 0, 30);
        efLayout.addView(linearLayout);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // As in addChoiceExtrafield, the checkbox label is String.valueOf(extrafieldPos), hidden
        // by text size 0, and that label is what the presenter receives.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onEfCheckboxClicked(isChecked, compoundButton.getText().toString()));

        // Only this row is removed, after the presenter is told which Extrafield to drop.
        imageView.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            efLayout.removeView(linearLayout);
        });
    }

    /**
     * Attaches an assembled read-only block. addView throws for a view that already has a parent,
     * so each block can be added only once.
     */
    @Override
    public void addToExistingEfLayout(LinearLayout linearLayoutVertical) {
        existingEfLayout.addView(linearLayoutVertical);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * The toast is shown before finish, and it stays on screen after the activity closes.
     */
    @Override
    public void finishActivityWithSuccess() {
        showToastEdited();
        finish();
    }

    /**
     * Returns "" while the label still shows the R.string.location placeholder, so the presenter
     * can tell that no place has been chosen.
     */
    @Override
    public String getAddLocationTv() {
        if (!addLocationTv.getText().equals(getString(R.string.location))) {
            return addLocationTv.getText().toString();
        } else {
            return "";
        }
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public String getBeginDateEt() {
        return beginDateEt.getText().toString();
    }

    @Override
    public String getBeginTimeEt() {
        return beginTimeEt.getText().toString();
    }

    /**
     * Null when the activity was started without extras.
     */
    @Override
    public Bundle getBundle() {
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Reads the same field as getBeginDateEt; both are part of the view contract.
     */
    @Override
    public String getDateBeginEt() {
        return beginDateEt.getText().toString();
    }

    @Override
    public String getDescEt() {
        return descEt.getText().toString();
    }

    @Override
    public String getEndDateEt() {
        return endDateEt.getText().toString();
    }

    @Override
    public String getEndTimeEt() {
        return endTimeEt.getText().toString();
    }

    @Override
    public String getLimitDateEt() {
        return limitDateEt.getText().toString();
    }

    @Override
    public String getLimitTimeEt() {
        return limitTimeEt.getText().toString();
    }

    /**
     * Returns the block currently being assembled by the setExistingEf* methods, or null before
     * setExistingEfLayout has first run.
     */
    @Override
    public LinearLayout getLinearLayoutVer() {
        return linearLayoutVer;
    }

    @Override
    public String getMaxPartEt() {
        return maxPartEt.getText().toString();
    }

    @Override
    public String getNameEt() {
        return nameEt.getText().toString();
    }

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public PlacesClient getPlacesClient() {
        return placesClient;
    }

    /**
     * Finds the chip with the given view id inside priorityCg and returns its label, for example
     * the text of mediumChip when that chip's id is passed.
     */
    @Override
    public String getPriorityCg(int checkedId) {
        return ((Chip)priorityCg.findViewById(checkedId)).getText().toString();
    }

    /**
     * Requires setSeePartSpinnerAdapter to have run first. The returned label can be matched
     * against getSeePartStringArray to find its position.
     */
    @Override
    public String getSeePartSpinnerText() {
        return seePartSpinner.getSelectedItem().toString();
    }

    @Override
    public String[] getSeePartStringArray() {
        return getResources().getStringArray(R.array.seePart);
    }

    @Override
    public String getSmsEt() {
        return  smsEt.getText().toString();
    }

    @Override
    public String getStringHigh() {
        return getString(R.string.high);
    }

    @Override
    public String getStringLow() {
        return getString(R.string.low);
    }

    @Override
    public String getStringMedium() {
        return getString(R.string.medium);
    }

    /**
     * Reads the same field as getBeginTimeEt.
     */
    @Override
    public String getTimeBeginEt() {
        return beginTimeEt.getText().toString();
    }

    @Override
    public void hideEfLayout() {
        efLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEfRequiredLayout() {
        efRequiredLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEndDateLayout() {
        endDateLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideExistingEfLayout() {
        existingEfLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideFrequencyLayout() {
        frequencyLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLimitAnswerLayout() {
        limitAnswerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hidePriorityLayout() {
        priorityLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressLayout.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRecurModifyCb() {
        recurModifyCb.setVisibility(View.GONE);
    }

    @Override
    public void hideSmsTil() {
        smsTil.setVisibility(View.GONE);
    }

    /**
     * Opens the Places autocomplete screen in full-screen mode, asking only for the id, name and
     * address of the chosen place. Request code 1 is matched in onActivityResult, and any
     * exception while building or starting the intent is shown as the generic error snackbar.
     */
    @Override
    public void intentGoogleMaps() {
        try {
            // Set the fields to specify which types of place data to
            // return after the user has made a selection.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);

            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(this);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            showSnackError();
        }
    }

    /**
     * Only a successful result for request code 1 replaces place, and the presenter is then told
     * to read it through getPlace. A cancelled search leaves the previous place and location label
     * as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            place = Autocomplete.getPlaceFromIntent(data);
            presenter.onLocationReceived();
        }
    }

    /**
     * setContentView must come before initView, because initView looks up every widget. The
     * listeners set up afterwards only forward to the presenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);

        initView();

        addEfLayout.setOnClickListener(view -> presenter.onAddEfClicked());
        addLocationLayout.setOnClickListener(view -> presenter.onAddLocationClicked());
        // isPressed is passed with the new state. It is true during a touch and false when
        // setChecked is called from code, as in setEndDateSwitched, so the presenter can tell user
        // changes from changes it made itself.
        endDateSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onEndDateSwitched(isChecked, compoundButton.isPressed()));
        limitAnswerSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onLimitAnswerSwitched(isChecked, compoundButton.isPressed()));
        frequencySw.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onFrequencySwitched(isChecked, compoundButton.isPressed()));
        prioritySw.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onPrioritySwitched(isChecked, compoundButton.isPressed()));
        // Passes the checked chip's view id, which getPriorityCg turns back into a label.
        priorityCg.setOnCheckedChangeListener((chipGroup, checkedId) -> presenter.onPriorityChecked(checkedId));
        recurModifyCb.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onRecurModifyChecked(isChecked, compoundButton.isPressed()));
        notifCb.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onNotifyChecked(isChecked, compoundButton.isPressed()));
        noButton.setOnClickListener(view -> presenter.onCancelClicked());
        yesButton.setOnClickListener(view -> presenter.onEditEventClicked());

        // Create a new Places client instance.
        placesClient = Places.createClient(this);
    }

    /**
     * Lifecycle calls are forwarded to the presenter after the framework callback, here and in
     * onResume.
     */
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

    /**
     * Debug log whose tag comes from a string resource.
     */
    @Override
    public void print(String toPrint) {
        Log.d(getString(R.string.print), toPrint);

    }

    @Override
    public void removeFromExistingEfLayout(LinearLayout linearLayoutVer1) {
        existingEfLayout.removeView(linearLayoutVer1);
    }

    @Override
    public void setAddLocationTv(String address) {
        addLocationTv.setText(address);
    }

    /**
     * Copies endCal's moment into beginCal so the begin pickers next open at the end value. Only
     * the calendar changes; the shown text is left as it is.
     */
    @Override
    public void setBeginCal() {
        beginCal.setTime(endCal.getTime());
    }

    @Override
    public void setBeginDateEt(String date) {
        beginDateEt.setText(date);
    }

    /**
     * Sets both fields without touching beginCal, so the text and the calendar can differ until
     * the next pick or setBeginCal.
     */
    @Override
    public void setBeginEt(String date, String time) {
        beginDateEt.setText(date);
        beginTimeEt.setText(time);
    }

    @Override
    public void setBeginTimeEt(String time) {
        beginTimeEt.setText(time);
    }

    @Override
    public void setDescEt(String desc) {
        descEt.setText(desc);
    }

    /**
     * Copies beginCal's moment into endCal so the end pickers next open at the begin value; the
     * text fields are unchanged.
     */
    @Override
    public void setEndCal() {
        endCal.setTime(beginCal.getTime());
    }

    @Override
    public void setEndDateEt(String date) {
        endDateEt.setText(date);
    }

    /**
     * If the switch was off, setChecked triggers its change listener, which calls
     * presenter.onEndDateSwitched with isPressed false.
     */
    @Override
    public void setEndDateSwitched() {
        endDateSwitch.setChecked(true);
    }

    @Override
    public void setEndEt(String date, String time) {
        endDateEt.setText(date);
        endTimeEt.setText(time);
    }

    @Override
    public void setEndTimeEt(String time) {
        endTimeEt.setText(time);
    }

    /**
     * Writes the choice label followed by ": " and the choices joined with commas. For example,
     * {"A","B","C"} ends in "A, B, C", and an empty array leaves only the prefix. The choices
     * container is then attached to the current block.
     */
    @Override
    public void setExistingEfChoicesTv(String[] choices) {
        TextView textViewChoices = new TextView(mainframe.getContext());
        textViewChoices.setTextSize(16);
        textViewChoices.setTextColor(Color.BLACK);
        textViewChoices.setPadding(40, 0, 50, 10);
        StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.choice) + ": ");

        for (int i=0; i<choices.length; i++) {
            stringBuilder.append(choices[i]);
            if (i < choices.length - 1) {
                stringBuilder.append(", ");
            }
        }

        textViewChoices.setText(stringBuilder);

        // linearLayoutChoices belongs to the block made by the last setExistingEfLayout, and a
        // second call for the same block would add it to linearLayoutVer again, which addView
        // rejects, so this runs at most once per block.
        linearLayoutChoices.addView(textViewChoices);
        linearLayoutVer.addView(linearLayoutChoices);
    }

    /**
     * Adds a remove icon after whatever is already in the current type row. A tap detaches the
     * given block and tells the presenter which Extrafield was removed. The block is passed in, so
     * the listener still removes the right one after the shared fields move on to a later block.
     */
    @Override
    public void setExistingEfDeleteIv(final Extrafield extrafield, final LinearLayout linearLayoutVer1) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        imageView.setPadding(25, 0, 25, 15);
        linearLayoutType.addView(imageView);

        imageView.setOnClickListener(v -> {
            existingEfLayout.removeView(linearLayoutVer1);
            presenter.onDeleteExistingEfClicked(extrafield);
        });
    }

    /**
     * Starts a new read-only block by replacing the five shared containers with empty ones that
     * share one MATCH_PARENT by WRAP_CONTENT params object. It must run before any other
     * setExistingEf* call, which would otherwise hit null or earlier containers.
     */
    @Override
    public void setExistingEfLayout() {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        linearLayoutType = new LinearLayout(mainframe.getContext());
        linearLayoutType.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutType.setLayoutParams(layoutParams);

        linearLayoutQuestion = new LinearLayout(mainframe.getContext());
        linearLayoutQuestion.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutQuestion.setLayoutParams(layoutParams);

        linearLayoutChoices = new LinearLayout(mainframe.getContext());
        linearLayoutChoices.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutChoices.setLayoutParams(layoutParams);

        linearLayoutMax = new LinearLayout(mainframe.getContext());
        linearLayoutMax.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutMax.setLayoutParams(layoutParams);

        linearLayoutVer = new LinearLayout(mainframe.getContext());
        linearLayoutVer.setOrientation(LinearLayout.VERTICAL);
        linearLayoutVer.setLayoutParams(layoutParams);
    }

    /**
     * Adds the maximum-choices label followed by ": " and the given value, then attaches the max
     * container to the current block; like the other setters, it runs at most once per block.
     */
    @Override
    public void setExistingEfMaxTv(String max) {
        TextView textViewMax = new TextView(mainframe.getContext());
        textViewMax.setTextSize(16);
        textViewMax.setTextColor(Color.BLACK);
        textViewMax.setPadding(40, 0, 50, 0);

        StringBuilder stringBuilder = new StringBuilder(getResources().getString(R.string.choicesmax) + ": " + max);
        textViewMax.setText(stringBuilder);

        linearLayoutMax.addView(textViewMax);
        linearLayoutVer.addView(linearLayoutMax);
    }

    /**
     * Adds the question text and attaches the question container to the current block, at most
     * once per block.
     */
    @Override
    public void setExistingEfQuestionTv(String question) {
        TextView textViewQuestion = new TextView(mainframe.getContext());
        textViewQuestion.setTextSize(16);
        textViewQuestion.setTextColor(Color.BLACK);
        textViewQuestion.setPadding(40, 0, 50, 10);

        textViewQuestion.setText(question);

        linearLayoutQuestion.addView(textViewQuestion);
        linearLayoutVer.addView(linearLayoutQuestion);
    }

    /**
     * Maps type 1 to the text label, 2 to select, 3 to number and 4 to checkbox; any other value
     * gives an empty label. When required is true, the required label in parentheses is appended,
     * for example the text label followed by " (" plus the required label and ")".
     */
    @Override
    public void setExistingEfTypeTv(int type, boolean required) {
        TextView textViewType = new TextView(mainframe.getContext());
        textViewType.setTextSize(16);

        String extrafieldString = "";

        switch (type) {
            case 1:
                extrafieldString = getResources().getString(R.string.field_text);
                break;
            case 2:
                extrafieldString = getResources().getString(R.string.field_select);
                break;
            case 3:
                extrafieldString = getResources().getString(R.string.field_number);
                break;
            case 4:
                extrafieldString = getResources().getString(R.string.field_check);
                break;
        }

        textViewType.setText(extrafieldString + (required ? " (" + (getResources().getString(R.string.required)) + ")" : ""));
        linearLayoutType.addView(textViewType);
        // setExistingEfDeleteIv adds its icon to this same row, so the icon lands after the type
        // text when it is called afterwards.
        linearLayoutVer.addView(linearLayoutType);
    }

    @Override
    public void setFrequencySw(boolean checked) {
        frequencySw.setChecked(checked);
    }

    @Override
    public void setLimitAnswerSwitched() {
        limitAnswerSwitch.setChecked(true);
    }

    /**
     * Copies beginCal's moment into limitCal so the answer-limit pickers next open at the begin
     * value; the text fields are unchanged.
     */
    @Override
    public void setLimitCal() {
        limitCal.setTime(beginCal.getTime());
    }

    @Override
    public void setLimitDateEt(String date) {
        limitDateEt.setText(date);
    }

    @Override
    public void setLimitEt(String date, String time) {
        limitDateEt.setText(date);
        limitTimeEt.setText(time);
    }

    @Override
    public void setLimitTimeEt(String time) {
        limitTimeEt.setText(time);
    }

    @Override
    public void setMaxPartEt(String maxPart) {
        maxPartEt.setText(maxPart);
    }

    @Override
    public void setNameEt(String name) {
        nameEt.setText(name);
    }

    /**
     * Adds 70 pixels of bottom space under the current block's choices row; setPaddingMax and
     * setPaddingQuestion do the same for their rows.
     */
    @Override
    public void setPaddingChoices() {
        linearLayoutChoices.setPadding(0, 0, 0, 70);
    }

    @Override
    public void setPaddingMax() {
        linearLayoutMax.setPadding(0, 0, 0, 70);
    }

    @Override
    public void setPaddingQuestion() {
        linearLayoutQuestion.setPadding(0, 0, 0, 70);
    }

    /**
     * Checks a chip by its view id, whereas setPriorityChip takes a level from 1 to 3.
     */
    @Override
    public void setPriorityCg(int priority) {
        priorityCg.check(priority);
    }

    /**
     * Levels 1, 2 and 3 select the low, medium and high chip; any other value returns without
     * changing the selection.
     */
    @Override
    public void setPriorityChip(int priority) {
        Chip chip;

        switch (priority) {
            case 1:
                chip = lowChip;
                break;
            case 2:
                chip = mediumChip;
                break;
            case 3:
                chip = highChip;
                break;
            default:
                return;
        }

        chip.setChecked(true);
    }

    @Override
    public void setPrioritySw(boolean checked) {
        prioritySw.setChecked(checked);
    }

    /**
     * Must run before getSeePartSpinnerText or setSeePartSpinnerText, because a spinner without an
     * adapter has no selected item. It uses the same array as getSeePartStringArray, so positions
     * match.
     */
    @Override
    public void setSeePartSpinnerAdapter() {
        seePartAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.seePart));
        seePartSpinner.setAdapter(seePartAdapter);
    }

    @Override
    public void setSeePartSpinnerText(int pos) {
        seePartSpinner.setSelection(pos);
    }

    @Override
    public void showEfLayout() {
        efLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEfRequiredLayout() {
        efRequiredLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEndDateLayout() {
        endDateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExistingEfLayout() {
        existingEfLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Single-choice dialog over R.array.extrafield. The presenter stores the highlighted index on
     * each tap and supplies it again as the initial selection. OK sends that index plus one, so
     * the first entry is sent as 1, while Cancel only dismisses the dialog without telling the
     * presenter.
     */
    @Override
    public void showExtrafieldDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.get_extrafields));

        dialogBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.extrafield), presenter.getEfDialogSelectedChoice(), (dialog, position) -> presenter.setEfDialogSelectedChoice(position));

        dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.onExtrafieldChoiceClicked(presenter.getEfDialogSelectedChoice() + 1);
            dialog.dismiss();
        });

        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        dialogBuilder.show();
    }

    @Override
    public void showFrequencyLayout() {
        frequencyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLimitAnswerLayout() {
        limitAnswerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPriorityLayout() {
        priorityLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The progress view and the form are shown one at a time; hideProgress reverses this.
     */
    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
    }

    @Override
    public void showRecurModifyCb() {
        recurModifyCb.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSmsTil() {
        smsTil.setVisibility(View.VISIBLE);
    }

    /**
     * Every snackbar is anchored on mainframe; the date and SMS messages use LENGTH_LONG, the rest
     * LENGTH_SHORT.
     */
    @Override
    public void showSnackChooseName() {
        Snackbar.make(mainframe, getString(R.string.choosename), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackChooseTribe() {
        Snackbar.make(mainframe, getString(R.string.choosetribe), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorAnswer() {
        Snackbar.make(mainframe, getString(R.string.error_date_answer), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorDate() {
        Snackbar.make(mainframe, getString(R.string.error_date_anterior), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorDateBegin() {
        Snackbar.make(mainframe, getString(R.string.error_date_begin), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorEvent() {
        Snackbar.make(mainframe, getString(R.string.errormajevent), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorSms() {
        Snackbar.make(mainframe, getString(R.string.error_sms), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackFillEf() {
        Snackbar.make(mainframe, getString(R.string.fill_ef), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Uses the activity context and LENGTH_LONG; finishActivityWithSuccess shows it just before
     * closing the screen.
     */
    @Override
    public void showToastEdited() {
        Toast.makeText(this, getString(R.string.editedevent), Toast.LENGTH_LONG).show();
    }


}
