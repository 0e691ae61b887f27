/*
 * Android screen for creating an event, acting as the passive view in a model-view-presenter pair.
 * It binds the form widgets, sends every user action to EventAddPresenter, and offers getters,
 * show and hide toggles, setters and snackbar messages that the presenter calls back. Four
 * Calendar fields hold the picked begin, end, answer-limit and recurrence-limit moments. Picker
 * callbacks update a calendar and hand formatted "dd-MM-yyyy" and "HH:mm" strings to the presenter
 * instead of writing the fields themselves. Extra-field rows are built in code inside efLayout,
 * each tied to a position index, and location search and member invitation share request code 1,
 * told apart in onActivityResult by an intent extra.
 */
package com.tordatix.clubapp.contract.event_add;

import android.app.Activity;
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
import android.widget.AdapterView;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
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

import org.json.JSONObject;

public final class EventAddActivity extends AppCompatActivity implements EventAddMvp.View {


    /**
     * Container for the rows built by addChoiceExtrafield and addTextExtrafield; the delete icon
     * of a row removes that row from here.
     */
    private LinearLayout efLayout;
    private LinearLayout existingEfLayout;
    private EditText beginDateEt;
    private EditText beginTimeEt;
    /**
     * Event start moment. setBeginTimePicker replaces the instance made in setBeginDatePicker, and
     * the picker lambdas read this field when they fire, so they always use the current instance.
     */
    private Calendar beginCal;
    private LinearLayout addEfLayout;
    private LinearLayout priorityLayout;
    private LinearLayout frequencyLayout;
    private LinearLayout limitAnswerLayout;
    private LinearLayout addLocationLayout;
    /**
     * Created last in initView. The picker lambdas reference it only when a dialog returns, so
     * building them before the presenter exists does not touch a null field.
     */
    private EventAddPresenter presenter;
    private LinearLayout endDateLayout;
    private EditText endDateEt;
    private EditText endTimeEt;
    private LinearLayout efRequiredLayout;
    private ImageView addLocationIv;
    private Switch prioritySw;
    private EditText frequencyEt;
    private Spinner frequencySpinner;
    private EditText limitDateEt;
    private EditText limitTimeEt;
    private EditText limitFrequencyEt;
    private Switch frequencySw;
    private CheckBox recurModifyCb;
    private CheckBox notifCb;
    private EditText smsEt;
    private EditText maxPartEt;
    private TextInputLayout smsTil;
    private Switch endDateSwitch;
    private Switch limitAnswerSwitch;
    /**
     * End moment, built like beginCal. setBeginCal and setEndCal copy instants between the two
     * calendars without sharing the objects.
     */
    private Calendar endCal;
    /**
     * Answer-deadline moment; setLimitCal resets it to the begin instant.
     */
    private Calendar limitCal;
    /**
     * Recurrence limit; only its date part is ever formatted into limitFrequencyEt.
     */
    private Calendar limitFreqCal;
    private TextView addLocationTv;
    private Button noButton;
    private Button yesButton;
    private RelativeLayout tribeSpinnerLayout;
    private ImageView addEfIv;
    /**
     * Place returned by the autocomplete activity; null until an autocomplete result arrives in
     * onActivityResult.
     */
    private Place place;
    /**
     * Created at the end of onCreate, so getPlacesClient returns null if called before that point.
     */
    private PlacesClient placesClient;
    private Spinner tribeSpinner;
    private Spinner seePartSpinner;
    private LinearLayout mainframe;
    private ChipGroup priorityCg;
    private EditText descEt;
    private EditText nameEt;
    private Toolbar toolbar;
    private TextView tribeSpinnerOutlineTv;




    /**
     * Binds every widget by id, then initializes the Places SDK with the key from resources before
     * any autocomplete intent can be built. After that it applies colors and sets up the toolbar
     * and the date and time pickers.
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
        priorityLayout = findViewById(R.id.priorityLayout);
        tribeSpinner = findViewById(R.id.tribeSpinner);
        seePartSpinner = findViewById(R.id.seePartSpinner);
        frequencySpinner = findViewById(R.id.frequencySpinner);
        addLocationTv = findViewById(R.id.addLocationTv);
        tribeSpinnerOutlineTv = findViewById(R.id.tribeSpinnerOutlineTv);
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
        tribeSpinnerLayout = findViewById(R.id.tribeSpinnerLayout);
        priorityCg = findViewById(R.id.priorityCg);
        toolbar = findViewById(R.id.toolbar);
        addLocationIv = findViewById(R.id.addLocationIv);
        addEfIv = findViewById(R.id.addEfIv);

        // Initialize the Places SDK
        Places.initialize(getApplicationContext(), getString(R.string.places_api_key));

        // setColor and setBackArrow use toolbar and the two icons bound above, so they must follow
        // the findViewById calls.
        setColor();
        setBackArrow();
        // Each date picker runs before its matching time picker. The time picker replaces the
        // calendar and rewrites the date text, so the later call decides what the form first
        // shows.
        setBeginDatePicker();
        setBeginTimePicker();
        setEndDatePicker();
        setEndTimePicker();
        setLimitAnswerDatePicker();
        setLimitAnswerTimePicker();
        setLimitFrequencyDatePicker();

        // The presenter is built only after every view is bound and every picker is set up. The
        // listeners wired later in onCreate call into it.
        presenter = new EventAddPresenter(this);
    }






    /**
     * getSupportActionBar refers to this toolbar only after setSupportActionBar, so the arrow must
     * be set after that call. The navigation click then behaves like the system back button.
     */
    private void setBackArrow() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable arrow = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(arrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((view) -> { onBackPressed();});
    }

    /**
     * Seeds beginCal with the current moment and shows today's date. A picked date changes only
     * year, month and day of beginCal, keeping its hour and minute. The dialog's month is
     * zero-based like Calendar.MONTH, so it is stored unchanged.
     */
    private void setBeginDatePicker() {
        beginCal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        beginDateEt.setText(format.format(beginCal.getTime()));
        final DatePickerDialog.OnDateSetListener date = (picker, year, month, day) -> {
            beginCal.set(Calendar.YEAR, year);
            beginCal.set(Calendar.MONTH, month);
            beginCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String celect = format1.format(beginCal.getTime());

            // beginDateEt is not written here. The new date string goes to the presenter together
            // with the time text currently shown, and updating the form is left to the presenter.
            presenter.onDateBeginSelected(celect, getBeginTimeEt());
        };
        // The dialog opens on beginCal's current value, so reopening it shows the last picked
        // date.
        beginDateEt.setOnClickListener(v -> new DatePickerDialog(EventAddActivity.this, date, beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH)).show());
        // Not long-clickable and not focusable, so no keyboard or text selection appears and the
        // user edits the field only through the dialog.
        beginDateEt.setLongClickable(false);
        beginDateEt.setFocusable(false);
    }

    /**
     * Replaces beginCal with a new calendar set to the next whole hour. Calendar is lenient, so at
     * 23:40 the hour becomes 24 and rolls over to 00:00 the next day, which is why the date text
     * is rewritten too. The five-argument set() leaves seconds and milliseconds at their current
     * values.
     */
    private void setBeginTimePicker() {

        beginCal = Calendar.getInstance();
        beginCal.set(beginCal.get(Calendar.YEAR), beginCal.get(Calendar.MONTH), beginCal.get(Calendar.DAY_OF_MONTH), beginCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

        beginTimeEt.setText(format.format(beginCal.getTime()));
        beginDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(beginCal.getTime()));
        final TimePickerDialog.OnTimeSetListener time = (picker, hour, minute) -> {
            beginCal.set(Calendar.HOUR_OF_DAY, hour);
            beginCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String celect = format1.format(beginCal.getTime());

            // Sends the date text currently shown, together with the newly picked time.
            presenter.onDateBeginSelected(getBeginDateEt(), celect);
        };
        // Opens in 24-hour mode, matching the HH:mm format of the field.
        beginTimeEt.setOnClickListener(v -> new TimePickerDialog(EventAddActivity.this, time, beginCal.get(Calendar.HOUR_OF_DAY), beginCal.get(Calendar.MINUTE), true).show());
        beginTimeEt.setLongClickable(false);
        beginTimeEt.setFocusable(false);
    }




    /**
     * Each color is taken from MyEnv first. Color.parseColor throws on a string it cannot parse,
     * and any exception falls back to the matching app color resource, so each widget gets a color
     * either way.
     */
    private void setColor() {
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        try {
            addLocationIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addLocationIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
        try {
            addEfIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addEfIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Same pattern as the begin date picker, applied to endCal and the end date field; picks go to
     * presenter.onDateEndSelected with the current end time text.
     */
    private void setEndDatePicker() {
        endCal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        endDateEt.setText(format.format(endCal.getTime()));
        final DatePickerDialog.OnDateSetListener date = (picker, year, month, day) -> {
            endCal.set(Calendar.YEAR, year);
            endCal.set(Calendar.MONTH, month);
            endCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String celect = format1.format(endCal.getTime());

            presenter.onDateEndSelected(celect, getEndTimeEt());
        };
        endDateEt.setOnClickListener(v -> new DatePickerDialog(EventAddActivity.this, date, endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH)).show());
        endDateEt.setLongClickable(false);
        endDateEt.setFocusable(false);
    }

    /**
     * Same next-whole-hour default as the begin time, including the midnight roll-over, so begin
     * and end usually start at the same hour.
     */
    private void setEndTimePicker() {
        endCal = Calendar.getInstance();
        endCal.set(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH), endCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

        endTimeEt.setText(format.format(endCal.getTime()));
        endDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(endCal.getTime()));
        final TimePickerDialog.OnTimeSetListener time = (picker, hour, minute) -> {
            endCal.set(Calendar.HOUR_OF_DAY, hour);
            endCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String celect = format1.format(endCal.getTime());

            presenter.onDateEndSelected(getEndDateEt(), celect);
        };
        endTimeEt.setOnClickListener(v -> new TimePickerDialog(EventAddActivity.this, time, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE), true).show());
        endTimeEt.setLongClickable(false);
        endTimeEt.setFocusable(false);
    }

    /**
     * Answer-deadline date with the same pattern as the other date pickers, using limitCal; picks
     * go to presenter.onDateLimitAnswerSelected together with the current limit time text.
     */
    private void setLimitAnswerDatePicker() {
        limitCal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        limitDateEt.setText(format.format(limitCal.getTime()));
        final DatePickerDialog.OnDateSetListener date = (picker, year, month, day) -> {
            limitCal.set(Calendar.YEAR, year);
            limitCal.set(Calendar.MONTH, month);
            limitCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String celect = format1.format(limitCal.getTime());

            presenter.onDateLimitAnswerSelected(celect, getLimitTimeEt());
        };
        limitDateEt.setOnClickListener(v -> new DatePickerDialog(EventAddActivity.this, date, limitCal.get(Calendar.YEAR), limitCal.get(Calendar.MONTH), limitCal.get(Calendar.DAY_OF_MONTH)).show());
        limitDateEt.setLongClickable(false);
        limitDateEt.setFocusable(false);
    }

    /**
     * The default answer deadline is also the next whole hour, with the same roll-over into the
     * next day after 23:00.
     */
    private void setLimitAnswerTimePicker() {
        limitCal = Calendar.getInstance();
        limitCal.set(limitCal.get(Calendar.YEAR), limitCal.get(Calendar.MONTH), limitCal.get(Calendar.DAY_OF_MONTH), limitCal.get(Calendar.HOUR_OF_DAY) + 1, 0);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());

        limitTimeEt.setText(format.format(limitCal.getTime()));
        limitDateEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(limitCal.getTime()));
        final TimePickerDialog.OnTimeSetListener time = (picker, hour, minute) -> {
            limitCal.set(Calendar.HOUR_OF_DAY, hour);
            limitCal.set(Calendar.MINUTE, minute);

            SimpleDateFormat format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String celect = format1.format(limitCal.getTime());

            presenter.onDateLimitAnswerSelected(getLimitDateEt(), celect);
        };
        limitTimeEt.setOnClickListener(v -> new TimePickerDialog(EventAddActivity.this, time, limitCal.get(Calendar.HOUR_OF_DAY), limitCal.get(Calendar.MINUTE), true).show());
        limitTimeEt.setLongClickable(false);
        limitTimeEt.setFocusable(false);
    }


    /**
     * The recurrence limit has no time part. The picked date alone goes to
     * presenter.onDateLimitFrequencySelected, and the field text changes only through
     * setDateFrequency or the initial value set here.
     */
    private void setLimitFrequencyDatePicker() {
        limitFreqCal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        limitFrequencyEt.setText(format.format(limitFreqCal.getTime()));
        final DatePickerDialog.OnDateSetListener date = (picker, year, month, day) -> {
            limitFreqCal.set(Calendar.YEAR, year);
            limitFreqCal.set(Calendar.MONTH, month);
            limitFreqCal.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String celect = format1.format(limitFreqCal.getTime());

            presenter.onDateLimitFrequencySelected(celect);
        };
        limitFrequencyEt.setOnClickListener(v -> new DatePickerDialog(EventAddActivity.this, date, limitFreqCal.get(Calendar.YEAR), limitFreqCal.get(Calendar.MONTH), limitFreqCal.get(Calendar.DAY_OF_MONTH)).show());
        limitFrequencyEt.setLongClickable(false);
        limitFrequencyEt.setFocusable(false);
    }



    /**
     * Builds one multiple-choice question: a horizontal line with delete icon, question input and
     * checkbox, then a chip input for the answer choices and, when withMax is true, an optional
     * maximum field. Every input reports to the presenter by extrafieldPos, while deleting passes
     * the Extrafield object itself.
     */
    @Override
    public void addChoiceExtrafield(int extrafieldPos, boolean withMax, Extrafield extrafield) {

        final LinearLayout linearYes = new LinearLayout(mainframe.getContext());
        linearYes.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linearYes.setLayoutParams(lparam);

        final LinearLayout linearQuestions = new LinearLayout(mainframe.getContext());
        linearQuestions.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lparamQuestions = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linearQuestions.setLayoutParams(lparamQuestions);


        final ImageView delIv = new ImageView(this);
        delIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        delIv.setPadding(0, 50, 15, 0);
        linearYes.addView(delIv);

        final TextInputLayout til = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        til.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        til.setHint(getString(R.string.com));

        final EditText comEt = new TextInputEditText(mainframe.getContext());
        comEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        comEt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // The tag holds the row index. The listeners below capture extrafieldPos directly, so this
        // method does not read the tag.
        comEt.setTag(extrafieldPos);
        til.addView(comEt);
        linearYes.addView(til);


        final LinearLayout checkboxEffect = new LinearLayout(mainframe.getContext());
        checkboxEffect.setOrientation(LinearLayout.HORIZONTAL);
        checkboxEffect.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkboxEffect.setPadding(15,40,0,0);

        final CheckBox cb = new CheckBox(this);
        // The checkbox label carries the row index as text, hidden by a zero text size. The
        // checked listener reads it back with getText, so row 3 sends the string "3" to
        // onEfCheckboxClicked.
        cb.setText(String.valueOf(extrafieldPos));
        cb.setTextSize(0);
        checkboxEffect.addView(cb);
        linearYes.addView(checkboxEffect);
        linearQuestions.addView(linearYes);

        com.hootsuite.nachos.NachoTextView ntv = new com.hootsuite.nachos.NachoTextView(this);
        // Semicolon and newline are both registered as chip terminators, so either key ends an
        // entry.
        char[] separator = new char[] {';', '\n'};
        ntv.addChipTerminator(separator[0], 0);
        ntv.addChipTerminator(separator[1], 0);
        ntv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ntv.setHint(R.string.choices);
        ntv.setTag(extrafieldPos);
        linearQuestions.addView(ntv);

        if (withMax) {
            TextInputLayout til1 = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
            til1.setHint(getString(R.string.choicesmax) + " (" + getResources().getString(R.string.optional) + ")");
            EditText maxEt = new TextInputEditText(mainframe.getContext());
            // The input type allows a sign and a decimal point, so text such as "-1.5" can reach
            // the presenter. It is sent as a raw string on every keystroke.
            maxEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            maxEt.setTag(extrafieldPos);
            til1.addView(maxEt);
            til1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearQuestions.addView(til1);
            maxEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int counts, int before, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    // Fires on each edit, including clearing the field, which sends an empty
                    // string.
                    presenter.onEfMaxChanged(extrafieldPos, sequence.toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }



        // Bottom padding separates consecutive question blocks inside efLayout.
        linearQuestions.setPadding(0, 0, 0, 30);
        efLayout.addView(linearQuestions);

        comEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int counts, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Question text is pushed on every keystroke, so the presenter gets each
                // intermediate wording for this index.
                presenter.onEfQuestionChanged(extrafieldPos, sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Reports the checked state and the hidden index text described above.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onEfCheckboxClicked(isChecked, buttonView.getText().toString()));

        ntv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int counts, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Sends the whole chip list on each text change, not just the changed chip, so
                // each call carries the full current list.
                presenter.onEfChoiceChanged(extrafieldPos, ntv.getAllChips());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The presenter is told first, then the whole question block is removed, including its
        // choices and max fields. Other rows keep the index they were built with, so indices can
        // have gaps after a delete.
        delIv.setOnClickListener(view -> {
            presenter.onDeleteEfClicked(extrafield);
            efLayout.removeView(linearQuestions);

        });
    }


    /**
     * Free-text variant: a single horizontal row with delete icon, question input and hidden-index
     * checkbox, with no choices or maximum.
     */
    @Override
    public void addTextExtrafield(int extrafieldPos, Extrafield extrafield) {



        final LinearLayout linearYes = new LinearLayout(mainframe.getContext());
        linearYes.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        linearYes.setLayoutParams(lparam);


        final ImageView delIv = new ImageView(this);
        delIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        delIv.setPadding(0, 50, 15, 0);
        linearYes.addView(delIv);

        final TextInputLayout til = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        til.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        til.setHint(getString(R.string.com));

        final EditText comEt = new TextInputEditText(mainframe.getContext());
        comEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        comEt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        comEt.setTag(extrafieldPos);
        til.addView(comEt);
        linearYes.addView(til);


        final LinearLayout checkboxEffect = new LinearLayout(mainframe.getContext());
        checkboxEffect.setOrientation(LinearLayout.HORIZONTAL);
        checkboxEffect.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final CheckBox cb = new CheckBox(this);
        cb.setText(String.valueOf(extrafieldPos));
        cb.setTextSize(0);
        checkboxEffect.addView(cb);


        checkboxEffect.setPadding(15,40,0,0);
        linearYes.addView(checkboxEffect);
        // Padding goes on linearYes here because this row is added to efLayout directly, with no
        // outer vertical block.
        linearYes.setPadding(0, 0, 0, 30);



        efLayout.addView(linearYes);

        comEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int counts, int before, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                presenter.onEfQuestionChanged(extrafieldPos, sequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same hidden-text index scheme as in addChoiceExtrafield.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onEfCheckboxClicked(isChecked, buttonView.getText().toString()));

        // Removes only linearYes, the single view this method added to efLayout.
        delIv.setOnClickListener(view -> {
            presenter.onDeleteEfClicked(extrafield);
            efLayout.removeView(linearYes);
        });
    }

    /**
     * Also called from onActivityResult when the invite screen returns with fromInvite set to 1.
     */
    @Override
    public void finishActivity() {
        finish();
    }


    /**
     * Returns an empty string while the label still shows the placeholder R.string.location, so
     * the placeholder is not passed on as an address. Otherwise it returns the label text, as
     * written by setAddLocationTv.
     */
    @Override
    public String getAddLocationTv() {
        String location = "";
        if (!addLocationTv.getText().equals(getString(R.string.location))) {
            location = addLocationTv.getText().toString();
        }
        return location;
    }


    /**
     * Application context, which lives longer than this activity; getContext below returns the
     * activity itself.
     */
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

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Returns the same text as getBeginDateEt; both names belong to the view interface.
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
    public String getFrequencyEt() {
        return frequencyEt.getText().toString();
    }

    /**
     * Expects the frequency adapter to be set and not empty. getSelectedItem returns null
     * otherwise, and toString would then throw.
     */
    @Override
    public String getFrequencySpinnerText() {
        return frequencySpinner.getSelectedItem().toString();
    }

    /**
     * Same resource array that setFrequencySpinnerAdapter loads, so its entries match the spinner
     * items one for one.
     */
    @Override
    public String[] getFrequencyStringArray() {
        return getResources().getStringArray(R.array.repeat);
    }

    @Override
    public String getLimitDateEt() {
        return limitDateEt.getText().toString();
    }

    @Override
    public String getLimitFrequencyEt() {
        return limitFrequencyEt.getText().toString();
    }

    @Override
    public String getLimitTimeEt() {
        return limitTimeEt.getText().toString();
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
     * checkedId must be the id of a Chip inside priorityCg. findViewById returns null for any
     * other id, such as -1 when nothing is checked, and getText would then throw.
     */
    @Override
    public String getPriorityCg(int checkedId) {
        Chip chip = priorityCg.findViewById(checkedId);
        return chip.getText().toString();
    }

    @Override
    public String getSeePartSpinnerText() {
        // Same precondition as getFrequencySpinnerText: the seePart adapter must be set and the
        // spinner must have a selection.
        return seePartSpinner.getSelectedItem().toString();
    }

    /**
     * Same array that setSeePartSpinnerAdapter loads into the spinner.
     */
    @Override
    public String[] getSeePartStringArray() {
        return getResources().getStringArray(R.array.seePart);
    }

    @Override
    public String getSmsEt() {
        return smsEt.getText().toString();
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

    @Override
    public String getStringNoTribe() {
        return getString(R.string.notribe);
    }

    @Override
    public String getStringSelectTribe() {
        return getString(R.string.tribe);
    }

    /**
     * Returns the same text as getBeginTimeEt.
     */
    @Override
    public String getTimeBeginEt() {
        return beginTimeEt.getText().toString();
    }

    /**
     * GONE takes the view out of layout, so the form closes the gap instead of leaving blank
     * space; the other hide methods below work the same way.
     */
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
    public void hideExistingLayout() {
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
    public void hideNotifCb() {
        notifCb.setVisibility(View.GONE);
    }

    @Override
    public void hidePriorityLayout() {
        priorityLayout.setVisibility(View.GONE);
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
     * Asks only for id, name and address, which limits what the stored Place holds. Any exception
     * while building or starting the intent shows the generic error snackbar.
     */
    @Override
    public void intentGoogleMaps() {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).build(this);
            // Request code 1 is shared with the invite screen; onActivityResult separates the two
            // results.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            showSnackError();
        }
    }

    /**
     * Opens the invite screen for the created event. The JSON is passed as a string only when it
     * is not null, together with the two ids and two flags marking an event being created.
     */
    @Override
    public void intentInviteMemActivity(JSONObject eventJson, int idAe, int ident) {
        Intent intent = new Intent(this, InviteMemActivity.class);
        Bundle bundle = new Bundle();
        if (eventJson != null) bundle.putString("eventJsonParams", eventJson.toString());
        bundle.putInt("ident", ident);
        bundle.putInt("idae", idAe);
        bundle.putBoolean("event", true);
        bundle.putBoolean("eventCreation", true);
        intent.putExtras(bundle);
        // Also request code 1; onActivityResult finishes this screen when the result carries
        // fromInvite equal to 1.
        startActivityForResult(intent, 1);
    }


    /**
     * Only results with request code 1 and RESULT_OK are handled, so a cancelled picker does
     * nothing. A result without fromInvite reads as 0 and is treated as an autocomplete result.
     * The Place is stored before the presenter is notified, so the presenter can read it through
     * getPlace.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data.getIntExtra("fromInvite", 0) == 1) {
                finishActivity();
            } else {
                place = Autocomplete.getPlaceFromIntent(data);
                presenter.onLocationReceived();
            }
        }
    }



    /**
     * The layout must be set before initView, because its findViewById calls would otherwise find
     * nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);

        initView();

        // Position 0 is handled as the prompt: the outline label is hidden and the item text
        // greyed. Any other position shows the label and trims surrounding spaces from the
        // displayed text. The outline color and background are reset on every selection.
        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tribeSpinnerOutlineTv.setTextColor(getResources().getColor(R.color.default_outline));
                tribeSpinnerLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(EventAddActivity.this, R.drawable.spinner_outlined));

                // The presenter is told before the text styling, for every position including 0.
                presenter.onTribeSpinnerItemSelected(i);
                if (i == 0) {
                    tribeSpinnerOutlineTv.setVisibility(View.GONE);
                    ((TextView) view).setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    tribeSpinnerOutlineTv.setVisibility(View.VISIBLE);
                    TextView tv = (TextView) view;
                    tv.setText(tv.getText().toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Opens the extra-field flow; the type choice comes back through showExtrafieldDialog.
        addEfLayout.setOnClickListener(view -> presenter.onAddEfClicked());

        addLocationLayout.setOnClickListener(view -> presenter.onAddLocationClicked());

        // isPressed() is true while the switch is being pressed, so a setChecked call made from
        // code arrives with false. The presenter can therefore tell a touch from a programmatic
        // change; the three switches below work the same way.
        endDateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onEndDateSwitched(isChecked, buttonView.isPressed()));

        limitAnswerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onLimitAnswerSwitched(isChecked, buttonView.isPressed()));

        prioritySw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onPrioritySwitched(isChecked, buttonView.isPressed()));

        frequencySw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onFrequencySwitched(isChecked, buttonView.isPressed()));

        // Passes the checked chip id; getPriorityCg turns that id back into the chip label.
        priorityCg.setOnCheckedChangeListener((chipGroup, checkedId) -> presenter.onPriorityChecked(checkedId));

        noButton.setOnClickListener(view -> presenter.onCancelClicked());

        yesButton.setOnClickListener(view -> presenter.onAddEventClicked());

        // Create a new PlacesClient instance
        placesClient = Places.createClient(this);
    }


    /**
     * Forwarded after the superclass call, so the presenter follows the activity lifecycle;
     * onResume below works the same way.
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
    public void print(String message) {
        Log.d(getString(R.string.print), message);
    }


    @Override
    public void setAddLocationTv(String text) {
        addLocationTv.setText(text);
    }

    /**
     * Copies the end instant into beginCal by value. The two calendars stay separate objects, so
     * later picks on one do not move the other.
     */
    @Override
    public void setBeginCal() {
        beginCal.setTime(endCal.getTime());
    }

    /**
     * Writes only the two texts; beginCal is not changed here, so the dialogs still open on the
     * calendar value.
     */
    @Override
    public void setBeginEt(String date, String time) {
        beginDateEt.setText(date);
        beginTimeEt.setText(time);
    }

    @Override
    public void setDateFrequency(String date) {
        limitFrequencyEt.setText(date);
    }

    /**
     * Reverse copy: end takes the begin instant, so a begin of 14:00 makes the end time dialog
     * open at 14:00.
     */
    @Override
    public void setEndCal() {
        endCal.setTime(beginCal.getTime());
    }


    /**
     * Text only, like setBeginEt; endCal is left as it is.
     */
    @Override
    public void setEndEt(String date, String time) {
        endDateEt.setText(date);
        endTimeEt.setText(time);
    }

    /**
     * Builds a new adapter from the repeat array on each call, so the spinner selection returns to
     * the first entry.
     */
    @Override
    public void setFrequencySpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.repeat));
        frequencySpinner.setAdapter(adapter);
    }

    /**
     * Aligns the answer deadline with the begin instant, copied by value.
     */
    @Override
    public void setLimitCal() {
        limitCal.setTime(beginCal.getTime());
    }

    @Override
    public void setLimitEt(String date, String time) {
        limitDateEt.setText(date);
        limitTimeEt.setText(time);
    }

    @Override
    public void setPriorityCg(int id) {
        priorityCg.check(id);
    }

    @Override
    public void setSeePartSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.seePart));
        seePartSpinner.setAdapter(adapter);
    }

    /**
     * Items come from presenter.getTribeList, so that list must be ready before this call. Its
     * entry at position 0 is the one the selection listener treats as a prompt.
     */
    @Override
    public void setTribeSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, presenter.getTribeList());
        tribeSpinner.setAdapter(adapter);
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
     * The highlighted item is stored in the presenter on each tap, so reopening the dialog starts
     * on the last choice. OK sends that zero-based index plus one, so the second item sends 2.
     * Cancel only dismisses.
     */
    @Override
    public void showExtrafieldDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.get_extrafields));
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.extrafield), presenter.getEfDialogSelectedChoice(), (dialogInterface, i) -> presenter.setEfDialogSelectedChoice(i));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            presenter.onExtrafieldChoiceClicked(presenter.getEfDialogSelectedChoice()+1);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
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
    public void showNotifCb() {
        notifCb.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPriorityLayout() {
        priorityLayout.setVisibility(View.VISIBLE);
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
     * Every snackbar is anchored on mainframe. LENGTH_LONG is used for the date, answer-deadline
     * and SMS errors, and LENGTH_SHORT for the rest.
     */
    @Override
    public void showSnackChooseName() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.choosename), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void showSnackChooseTribe() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.choosetribe), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }


    /**
     * Also shown by intentGoogleMaps when the autocomplete intent cannot be started.
     */
    @Override
    public void showSnackError() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void showSnackErrorAnswer() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error_date_answer), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showSnackErrorDate() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error_date_anterior), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showSnackErrorDateBegin() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error_date_begin), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showSnackErrorEvent() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.errormajevent), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void showSnackErrorSms() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error_sms), Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void showSnackFillEf() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.fill_ef), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void showSnackLength() {
        Snackbar snackbar = Snackbar.make(mainframe, getString(R.string.error_subject_length_100), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }



}
