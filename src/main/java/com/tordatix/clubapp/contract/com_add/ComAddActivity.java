/*
 * Hosts the form for creating a communication: subject, message, optional SMS text, expiry and
 * limit date-times, priority, an anonymous switch, extra questions (free text or choices) and
 * attached files. The activity keeps no form logic itself. Each user action goes to a
 * ComAddPresenter built in initView, and the presenter drives the screen back through the
 * ComAddMvp.View getters, setters and show/hide methods. The expiry and limit pickers share two
 * Calendar fields, and the presenter can copy one into the other. Confirmation may start
 * InviteMemActivity; this screen closes when that activity reports back with a "fromInvite" value
 * of 1.
 */
package com.tordatix.clubapp.contract.com_add;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_model.Extension;
import com.tordatix.clubapp.my_model.Extrafield;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Passive view: field text, visibility and dialogs are changed only on the presenter's request or
 * by the pickers, and every listener forwards its event to the presenter.
 */
public final class ComAddActivity extends AppCompatActivity implements ComAddMvp.View {

    /**
     * Created in initView before any listener is wired, so every callback below can assume it is
     * non-null.
     */
    private ComAddMvp.Presenter presenter;
    private Switch expirySw, answerSw, limitSw, anonymousSw, prioritySw;
    private Spinner tribeSpinner;
    private EditText subjectEt, msgEt, smsEt;
    private EditText dateExpiryEt, timeExpiryEt;
    private EditText dateLimitEt, timeLimitEt;
    private LinearLayout expiryLayout, limitLayout, answerLayout, extrafieldLayout;
    private LinearLayout addEfLayout, addFileLayout;
    private LinearLayout priorityLayout;
    private RelativeLayout mainframe;
    private ImageView addEfIv;
    private ImageView addFileIv;
    private TextView tribeSpinnerOutlineTv;
    private RelativeLayout tribeSpinnerLayout;
    private RelativeLayout progressLayout;
    /**
     * Back the four pickers: each dialog opens at its calendar's value, and each pick writes into
     * the calendar before the presenter is told.
     */
    private Calendar expiryCal, limitCal;
    private Button yesButton, noButton;
    private Toolbar toolbar;
    private TextView efRequiredTv;
    private ChipGroup priorityCg;
    private CheckBox notifCb;
    private FileAdapter fileAdapter;
    private RecyclerView recyclerView;
    private TextInputLayout smsTil;
    
    /**
     * Request code for the file chooser, kept apart from the request code 1 used for
     * InviteMemActivity so onActivityResult can tell the two results apart.
     */
    private final int FILE_PICKED = 100;

    /**
     * The adapter reports only the row index; the presenter owns the file list and decides what to
     * remove.
     */
    private FileAdapter.OnFileDeleteClickListener onFileDeleteClickListener = new FileAdapter.OnFileDeleteClickListener() {
        @Override
        public void onFileDeleteClicked(int position) {
            presenter.onFileDeleteClicked(position);
        }
    };

    /**
     * Called once from onCreate after setContentView, so every findViewById here resolves against
     * activity_com_add. Order matters: the presenter must exist before setExpirySw, and each time
     * picker must run after its date picker.
     */
    private void initView() {
        tribeSpinner = findViewById(R.id.tribeSpinner);
        subjectEt = findViewById(R.id.subjectEt);
        msgEt = findViewById(R.id.msgEt);

        dateExpiryEt = findViewById(R.id.dateExpiryEt);
        timeExpiryEt = findViewById(R.id.timeExpiryEt);
        dateLimitEt = findViewById(R.id.dateLimitEt);
        timeLimitEt = findViewById(R.id.timeLimitEt);
        smsEt = findViewById(R.id.smsEt);
        smsTil = findViewById(R.id.smsTil);

        expirySw = findViewById(R.id.expirySw);
        answerSw = findViewById(R.id.answerSw);
        limitSw = findViewById(R.id.limitSw);
        prioritySw = findViewById(R.id.prioritySw);
        anonymousSw = findViewById(R.id.anonymousSw);
        
        expiryLayout = findViewById(R.id.expiryLayout);
        limitLayout = findViewById(R.id.limitLayout);
        answerLayout = findViewById(R.id.answerLayout);
        extrafieldLayout = findViewById(R.id.extrafieldLayout);
        priorityLayout = findViewById(R.id.priorityLayout);
        notifCb = findViewById(R.id.notifCb);

        addEfLayout = findViewById(R.id.addEfLayout);
        addFileLayout = findViewById(R.id.addFileLayout);
        mainframe = findViewById(R.id.mainframe);
        
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        toolbar = findViewById(R.id.toolbar);
        
        efRequiredTv = findViewById(R.id.efRequiredTv);
        tribeSpinnerOutlineTv = findViewById(R.id.tribeSpinnerOutlineTv);
        tribeSpinnerLayout = findViewById(R.id.tribeSpinnerLayout);
        progressLayout = findViewById(R.id.progressLayout);
        priorityCg = findViewById(R.id.priorityCg);
        addEfIv = findViewById(R.id.addEfIv);
        addFileIv = findViewById(R.id.addFileIv);
        recyclerView = findViewById(R.id.fileRecyclerView);

        // The anonymous option appears only when the environment reports the "anonymous_survey"
        // function; otherwise the switch takes no space.
        if (MyEnv.hasFunc("anonymous_survey"))
            anonymousSw.setVisibility(View.VISIBLE);
        else anonymousSw.setVisibility(View.GONE);

        presenter = new ComAddPresenter(this);

        /* Initialization */
        expirySw.setChecked(true);
        expiryLayout.setVisibility(View.VISIBLE);
        presenter.setExpirySw(true);

        // setColor needs toolbar, addEfIv and addFileIv, which are all found above.
        setColor();
        setBackArrow();

        setExpiryDatePicker();
        setExpiryTimePicker();
        setLimitDatePicker();
        setLimitTimePicker();
    }

    /**
     * Empties the title and installs the white back arrow. Tapping it behaves like the system back
     * key.
     */
    private void setBackArrow() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, (R.drawable.baseline_arrow_back_white_24));
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Applies the theme colors held in MyEnv. Each view has its own try, so a malformed or missing
     * value falls back to the matching app resource color for that view alone and does not block
     * the others.
     */
    private void setColor() {
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }

        try {
            addEfIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addEfIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }

        try {
            addFileIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addFileIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Defaults expiry to tomorrow. Calendar is lenient here, so adding one to the last day of a
     * month rolls over: day 31 of a 31-day month becomes day 1 of the next month.
     */
    private void setExpiryDatePicker() {
        expiryCal = Calendar.getInstance();
        expiryCal.set(Calendar.DAY_OF_MONTH, expiryCal.get(Calendar.DAY_OF_MONTH) + 1);

        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateExpiryEt.setText(myFormat.format(expiryCal.getTime()));

        // The picked date and the time text already in the field go to the presenter together. The
        // date field is not rewritten here, so the presenter must set it once it accepts the
        // value.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

            expiryCal.set(Calendar.YEAR, year);
            expiryCal.set(Calendar.MONTH, monthOfYear);
            expiryCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            presenter.onDateExpirySelected(format1.format(expiryCal.getTime()), getTimeExpiryEt());
        };

        // Each tap builds a fresh dialog seeded from expiryCal, so it reopens at the last picked
        // or synced date.
        dateExpiryEt.setOnClickListener(v -> new DatePickerDialog(ComAddActivity.this,
                date,
                expiryCal.get(Calendar.YEAR),
                expiryCal.get(Calendar.MONTH),
                expiryCal.get(Calendar.DAY_OF_MONTH))
                .show());

        // Not focusable, so a tap opens the picker instead of the keyboard. Long-click is
        // disabled, so no text-selection menu appears and the field can only change through the
        // picker or the presenter.
        dateExpiryEt.setLongClickable(false);
        dateExpiryEt.setFocusable(false);
    }

    private void setExpiryTimePicker() {
        // This method runs after setExpiryDatePicker and keeps its expiryCal, so both pickers
        // start from the date the field shows.
        expiryCal.set(Calendar.MINUTE, 0);

        // With minutes zeroed and the current hour kept, a screen opened at 14:37 shows "14:00"
        // for tomorrow. Seconds are left as they are but do not appear in the format.
        SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeExpiryEt.setText(myFormat.format(expiryCal.getTime()));

        // Mirrors the date listener: the new time goes to the presenter paired with the date text
        // currently shown.
        TimePickerDialog.OnTimeSetListener myTimeListener = (timePicker, hourOfDay, minute) -> {
            expiryCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            expiryCal.set(Calendar.MINUTE, minute);
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

            presenter.onDateExpirySelected(getDateExpiryEt(), format2.format(expiryCal.getTime()));
        };

        // The final true selects the 24-hour dialog, matching the "HH:mm" format used for the
        // field.
        timeExpiryEt.setOnClickListener(v -> new TimePickerDialog(ComAddActivity.this,
                myTimeListener,
                expiryCal.get(Calendar.HOUR_OF_DAY),
                expiryCal.get(Calendar.MINUTE),
                true).show());

        timeExpiryEt.setLongClickable(false);
        timeExpiryEt.setFocusable(false);
    }

    /**
     * Limit starts today. setLimitTimePicker runs next, replaces limitCal and rewrites this field,
     * so that method's calendar sets the final date.
     */
    private void setLimitDatePicker() {
        limitCal = Calendar.getInstance();

        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateLimitEt.setText(myFormat.format(limitCal.getTime()));

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

            limitCal.set(Calendar.YEAR, year);
            limitCal.set(Calendar.MONTH, monthOfYear);
            limitCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

            // Same contract as the expiry listener: the presenter gets the new date and the
            // current limit time text, and it sets the field.
            presenter.onDateLimitSelected(format1.format(limitCal.getTime()), getTimeLimitEt());
        };

        dateLimitEt.setOnClickListener(v -> new DatePickerDialog(ComAddActivity.this,
                date,
                limitCal.get(Calendar.YEAR),
                limitCal.get(Calendar.MONTH),
                limitCal.get(Calendar.DAY_OF_MONTH))
                .show());

        dateLimitEt.setLongClickable(false);
        dateLimitEt.setFocusable(false);
    }

    /**
     * Defaults the limit to the next full hour. Lenient Calendar carries an overflow: at 23:15,
     * hour 24 becomes 00:00 the next day. For that reason the date field is rewritten from this
     * calendar on the next line, not left at today.
     */
    private void setLimitTimePicker() {
        limitCal = Calendar.getInstance();
        limitCal.set(Calendar.HOUR_OF_DAY, limitCal.get(Calendar.HOUR_OF_DAY) + 1);
        limitCal.set(Calendar.MINUTE, 0);

        SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeLimitEt.setText(myFormat.format(limitCal.getTime()));
        dateLimitEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(limitCal.getTime()));

        // The presenter gets the picked time paired with the date text currently in the limit
        // field.
        TimePickerDialog.OnTimeSetListener myTimeListener = (timePicker, hourOfDay, minute) -> {
            limitCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            limitCal.set(Calendar.MINUTE, minute);
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm", Locale.getDefault());

            presenter.onDateLimitSelected(getDateLimitEt(), format2.format(limitCal.getTime()));
        };

        // Opens in 24-hour mode at the calendar's hour and minute, which start as the next full
        // hour with minute 0.
        timeLimitEt.setOnClickListener(v -> new TimePickerDialog(ComAddActivity.this,
                myTimeListener,
                limitCal.get(Calendar.HOUR_OF_DAY),
                limitCal.get(Calendar.MINUTE), true)
                .show());

        timeLimitEt.setLongClickable(false);
        timeLimitEt.setFocusable(false);
    }

    @Override
    public void addChoiceExtrafield(int extrafieldPos, final boolean hasMax, Extrafield extrafield) {
        LinearLayout horizontalLayout = new LinearLayout(mainframe.getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Rows are created with mainframe's context so that they inherit the activity theme used
        // by the TextInputLayout style.
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout linearLayout = new LinearLayout(mainframe.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        final ImageView delIv = new ImageView(ComAddActivity.this);
        delIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        delIv.setPadding(0, 50, 15, 0);
        horizontalLayout.addView(delIv);

        // The three-argument constructor applies the app's TextInputLayout style to rows built in
        // code.
        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        textInputLayout.setHint(getString(R.string.com));

        EditText questionEt = new TextInputEditText(mainframe.getContext());
        questionEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        questionEt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The tag holds the question's position so the input can be matched to its question.
        questionEt.setTag(extrafieldPos);
        textInputLayout.addView(questionEt);
        horizontalLayout.addView(textInputLayout);

        LinearLayout checkboxLayout = new LinearLayout(mainframe.getContext());
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        checkboxLayout.setPadding(15, 40, 0, 0); //left top right bottom

        CheckBox checkBox = new CheckBox(ComAddActivity.this);
        checkBox.setText(String.valueOf(extrafieldPos)); //the text carries the position of the EF on the list, text size 0 hides it
        checkBox.setTextSize(0.0f);
        checkboxLayout.addView(checkBox);
        horizontalLayout.addView(checkboxLayout);

        // Question, checkbox and chips stack vertically inside linearLayout, which is the unit
        // that deletion removes.
        linearLayout.addView(horizontalLayout); //add Textinput + CheckBox

        com.hootsuite.nachos.NachoTextView choicesNtv = new com.hootsuite.nachos.NachoTextView(ComAddActivity.this);
        // Typing ';' or a newline turns the text before it into a chip, so each answer choice
        // becomes its own chip.
        choicesNtv.addChipTerminator(';', 0);
        choicesNtv.addChipTerminator('\n', 0);
        choicesNtv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        choicesNtv.setHint(R.string.choices);
        choicesNtv.setTag(extrafieldPos);

        linearLayout.addView(choicesNtv); //add ChipsInput

        if (hasMax) {
            TextInputLayout textInputLayoutMax = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
            textInputLayoutMax.setHint(getString(R.string.choicesmax) + " (" + getResources().getString(R.string.optional) + ")");
            EditText maxEt = new TextInputEditText(mainframe.getContext());
            // Allows digits, a decimal point and a sign. The raw text goes to the presenter
            // unparsed, so an empty or non-integer value must be handled there.
            maxEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            maxEt.setTag(extrafieldPos);
            textInputLayoutMax.addView(maxEt);
            textInputLayoutMax.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(textInputLayoutMax);

            maxEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every keystroke with the whole current text, so the presenter
                    // always holds the latest value. Clearing the field sends an empty string.
                    presenter.onEfMaxChanged(extrafieldPos, s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // Padding in pixels separates consecutive questions.
        linearLayout.setPadding(0, 0, 0, 30); //30 space bot

        // Appended at the end, so questions are shown in the order they were added.
        extrafieldLayout.addView(linearLayout);

        /*Listener*/
        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the question text on each change, keyed by this row's captured position.
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The position arrives as the checkbox's hidden text string, not as the int, so the
        // presenter receives it as a String to parse.
        checkBox.setOnCheckedChangeListener((button, isChecked) -> presenter.onEfCheckboxClicked(isChecked, button.getText().toString()));

        choicesNtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the full chip list on every text change, so adding or removing a single
                // chip replaces the stored choices.
                presenter.onEfChoiceChanged(extrafieldPos, choicesNtv.getAllChips());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The presenter is given the Extrafield object, not its index, and only this row's layout
        // is removed from the screen.
        delIv.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            extrafieldLayout.removeView(linearLayout);
        });
    }

    @Override
    public void addTextExtrafield(int extrafieldPos, Extrafield extrafield) {
        LinearLayout horizontalLayout = new LinearLayout(mainframe.getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        final ImageView delIv = new ImageView(ComAddActivity.this);
        delIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        delIv.setPadding(0, 50, 15, 0);
        horizontalLayout.addView(delIv);

        TextInputLayout textInputLayout = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        textInputLayout.setHint(getString(R.string.com));

        EditText questionEt = new TextInputEditText(mainframe.getContext());
        questionEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        questionEt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        questionEt.setTag(extrafieldPos);
        textInputLayout.addView(questionEt);

        horizontalLayout.addView(textInputLayout);

        // Holds the checkbox so that its top padding lines it up with the text input beside it.
        LinearLayout checkboxLayout = new LinearLayout(mainframe.getContext());
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        checkboxLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        CheckBox checkBox = new CheckBox(ComAddActivity.this);
        // Text size 0 hides the digits; the text only carries the position for the checked-change
        // callback.
        checkBox.setText(String.valueOf(extrafieldPos));
        checkBox.setTextSize(0.0f);
        checkboxLayout.addView(checkBox);
        checkboxLayout.setPadding(15, 40, 0, 0); //left top right bottom

        horizontalLayout.addView(checkboxLayout);

        // The padding goes on the row itself here, because this row, not an outer vertical layout,
        // is what gets added and removed.
        horizontalLayout.setPadding(0, 0, 0, 30); //30 space bot

        extrafieldLayout.addView(horizontalLayout);

        /*Listener*/

        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same keying as choice questions: captured position plus the full current text.
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A String position, as in addChoiceExtrafield, so the presenter parses both kinds of
        // question the same way.
        checkBox.setOnCheckedChangeListener((button, isChecked) -> presenter.onEfCheckboxClicked(isChecked, button.getText().toString()));

        // Removes this row only; the remaining rows keep the positions they captured.
        delIv.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            extrafieldLayout.removeView(horizontalLayout);
        });
    }

    @Override
    public void disableInviteButton() {
        yesButton.setEnabled(false);
    }

    @Override
    public void enableInviteButton() {
        yesButton.setEnabled(true);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getDateExpiryEt() {
        return dateExpiryEt.getText().toString();
    }

    @Override
    public String getDateLimitEt() {
        return dateLimitEt.getText().toString();
    }

    @Override
    public String getMessageEt() {
        return msgEt.getText().toString();
    }

    @Override
    public String getPriorityCg(int id) {
        return ((Chip) priorityCg.findViewById(id)).getText().toString();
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

    @Override
    public String getSubjectEt() {
        return subjectEt.getText().toString();
    }

    @Override
    public String getTimeExpiryEt() {
        return timeExpiryEt.getText().toString();
    }

    @Override
    public String getTimeLimitEt() {
        return timeLimitEt.getText().toString();
    }

    @Override
    public void hideAnswerLayout() {
        answerLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideEfRequired() {
        efRequiredTv.setVisibility(View.GONE);
    }

    @Override
    public void hideExpiryLayout() {
        expiryLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideLimitLayout() {
        limitLayout.setVisibility(View.GONE);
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
    public void hideRecyclerView() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideSmsTil() {
        smsTil.setVisibility(View.GONE);
    }

    @Override
    public void intentInviteMemActivity(JSONObject jsonObject, ArrayList<String> filePath, int ident) {
        Intent intent = new Intent(ComAddActivity.this, InviteMemActivity.class);
        Bundle bundle = new Bundle();

        if (jsonObject != null)
            bundle.putString("comJsonParams", jsonObject.toString());
        bundle.putStringArrayList("fileList", filePath);
        bundle.putInt("ident", ident);
        bundle.putBoolean("com", true);
        bundle.putBoolean("comCreation", true);
        intent.putExtras(bundle);

        startActivityForResult(intent, 1);
    }

    @Override
    public void intentPickFile() {
        // Accepts any type at first. Where EXTRA_MIME_TYPES exists, the chooser is narrowed to
        // Extension.mimeTypes.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Extension.mimeTypes);

        startActivityForResult(intent, FILE_PICKED);
    }

    @Override
    public boolean isAnonymousSwitchChecked() {
        return anonymousSw.isChecked();
    }

    @Override
    public void notifyDataSetChanged() {
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemRemoved(int position) {
        fileAdapter.notifyItemRemoved(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int fromInviteMem = data.getIntExtra("fromInvite", 0);
                if (fromInviteMem == 1) finishActivity();
            }
        }

        // Cancelling the chooser or returning no Uri sends nothing to the presenter.
        if (resultCode == RESULT_OK && requestCode == FILE_PICKED && data != null) {
            if (data.getData() != null) {
                presenter.onFileSelected(MyFileUtils.getLocalPath(this, data.getData()));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_add);
        initView();

        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                tribeSpinnerOutlineTv.setTextColor(getResources().getColor(R.color.default_outline));
                tribeSpinnerLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(ComAddActivity.this, R.drawable.spinner_outlined));

                presenter.onTribeSpinnerItemSelected(i);

                if (i == 0) {
                    tribeSpinnerOutlineTv.setVisibility(View.GONE);
                    if (view != null) ((TextView) view).setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    tribeSpinnerOutlineTv.setVisibility(View.VISIBLE);
                    if (view != null) ((TextView) view).setText(((TextView) view).getText().toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // isPressed is true only during a user touch, so the presenter can tell a tap from a
        // setChecked call made by code. The expiry, answer and limit switches pass the same flag.
        prioritySw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onPrioritySwitched(isChecked, buttonView.isPressed()));

        priorityCg.setOnCheckedChangeListener((group, checkedId) -> {
            // The presenter receives the raw chip id and can turn it into a label through
            // getPriorityCg.
            presenter.onPriorityChecked(checkedId);
        });

        expirySw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onExpirySwitchClicked(isChecked, buttonView.isPressed()));

        answerSw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onAnswerSwitchClicked(isChecked, buttonView.isPressed()));

        limitSw.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.onLimitSwitchClicked(isChecked, buttonView.isPressed()));

        addEfLayout.setOnClickListener(v -> {
            presenter.onAddExtrafieldClicked();
        });

        addFileLayout.setOnClickListener(v -> {
            presenter.onAddFileClicked();
        });

        noButton.setOnClickListener(view -> presenter.onCancelClicked());

        // The confirm button only triggers the presenter; validation and any move to
        // InviteMemActivity happen there.
        yesButton.setOnClickListener(view -> presenter.onAddClicked());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MyPermission.PERMISSION_REQUEST: {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    MyPermission.showMessageSettings(this);
                } else if (grantResults.length > 0) {

                    presenter.onPermissionGranted();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void print(String message) {
        Log.d(getString(R.string.print), message);
    }

    @Override
    public void setDateExpiryEt(String date) {
        dateExpiryEt.setText(date);
    }

    @Override
    public void setDateLimitEt(String date) {
        dateLimitEt.setText(date);
    }

    @Override
    public void setExpiryCalendar() {
        expiryCal.setTime(limitCal.getTime());
    }

    @Override
    public void setExpiryEt(String date, String time) {
        dateExpiryEt.setText(date);
        timeExpiryEt.setText(time);
    }

    @Override
    public void setFileRecyclerAdapter() {
        fileAdapter = new FileAdapter(presenter.getFileList(), onFileDeleteClickListener);
        recyclerView.setAdapter(fileAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ComAddActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void setLimitCalendar() {
        limitCal.setTime(expiryCal.getTime());
    }

    @Override
    public void setLimitEt(String date, String time) {
        dateLimitEt.setText(date);
        timeLimitEt.setText(time);
    }

    @Override
    public void setPriorityCg(int id) {
        priorityCg.check(id);
    }

    @Override
    public void setTimeExpiryEt(String time) {
        timeExpiryEt.setText(time);
    }

    @Override
    public void setTimeLimitEt(String time) {
        timeLimitEt.setText(time);
    }

    @Override
    public void setTribeSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, presenter.getTribeNameList());
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void showAnswerLayout() {
        answerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEfRequired() {
        efRequiredTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExpiryLayout() {
        expiryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showExtrafieldDialog() {
        new AlertDialog.Builder(ComAddActivity.this)
                .setTitle(getString(R.string.get_extrafields))
                .setSingleChoiceItems(getResources().getStringArray(R.array.extrafield), presenter.getEfDialogSelectedChoice(), (dialogInterface, i) -> {
                    presenter.setEfDialogSelectedChoice(i);
                })
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    presenter.onExtrafieldChoiceClicked(presenter.getEfDialogSelectedChoice() + 1);
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void showLimitLayout() {
        limitLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPriorityLayout() {
        priorityLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
    }

    @Override
    public void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSmsTil() {
        smsTil.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSnackError() {
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorDate() {
        Snackbar.make(mainframe, getString(R.string.error_date_anterior), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorDateLimit() {
        Snackbar.make(mainframe, getString(R.string.error_date_limit), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorSms() {
        Snackbar.make(mainframe, getString(R.string.error_sms), Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorTime() {
        Snackbar.make(mainframe, getString(R.string.error_time_anterior), Snackbar.LENGTH_LONG).show();

    }

    @Override
    public void showSnackFillEf() {
        Snackbar.make(mainframe, getString(R.string.fill_ef), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillMsg() {
        Snackbar.make(mainframe, getString(R.string.specify_msg), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillSubject() {
        Snackbar.make(mainframe, getString(R.string.specify_subject), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackLength() {
        Snackbar.make(mainframe, getString(R.string.error_subject_length), Snackbar.LENGTH_SHORT).show();
    }
}
