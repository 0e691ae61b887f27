/*
 * Screen for editing an existing communication. It shows the subject, the message, expiry and
 * answer-limit date pickers, priority chips, extra fields and attached files, and it passes every
 * user action to a ComEditMvp.Presenter created in initView. The activity holds views and two
 * Calendars. The presenter decides what to show and calls back through the ComEditMvp.View
 * methods, for example to toggle layouts, fill fields, build extra-field rows or launch other
 * screens. Date and time picks update the local Calendar first and then report the formatted
 * strings to the presenter. Existing extra fields are assembled in steps through shared container
 * fields, so those calls must follow setExistingEfLayout for each entry.
 */
package com.tordatix.clubapp.contract.com_edit;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.invite_mem.InviteMemActivity;
import com.tordatix.clubapp.contract.viewer_image.ViewerImageActivity;
import com.tordatix.clubapp.contract.viewer_pdf.ViewerPdfActivity;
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

import com.hootsuite.nachos.NachoTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public final class ComEditActivity extends AppCompatActivity implements ComEditMvp.View{

    /**
     * Request code for the file picker. onActivityResult acts on a result only when it returns
     * with this code, RESULT_OK and a non-null Uri.
     */
    private final int FILE_PICKED = 100;
    private EditText subjectEt, msgEt, dateExpiryEt, timeExpiryEt, dateLimitEt, timeLimitEt, smsEt;
    private TextInputLayout smsTil;
    /**
     * Moments picked for expiry and answer limit. Each picker dialog opens on its Calendar's
     * current value, and setExpiryCalendar and setLimitCalendar copy one into the other.
     */
    private Calendar expiryCal, limitCal;
    private TextView toolbarTitleTv, efRequiredTv;
    private Switch expirySw, answerSw, limitSw, prioritySw, anonymousSw;
    /**
     * linearLayoutType through linearLayoutVer are recreated by setExistingEfLayout for each
     * existing extra field and then filled by the setExistingEf methods. The other layouts come
     * from the inflated XML.
     */
    private LinearLayout expiryLayout, limitLayout, answerLayout, extrafieldLayout, existingEfLayout, priorityLayout,
                    addEfLayout, addFileLayout, linearLayoutType, linearLayoutQuestion, linearLayoutChoices,
                    linearLayoutMax, linearLayoutVer;
    private RelativeLayout mainframe, progressLayout;
    private CheckBox notifCb;
    private Button yesButton, noButton;
    private Spinner tribeSpinner;
    private Toolbar toolbar;
    private ChipGroup priorityCg;
    private Chip lowChip, mediumChip, highChip;
    private ImageView addEfIv, addFileIv;
    private RecyclerView fileReyclerView, existingFileRecyclerView;
    private FileAdapter fileAdapter;
    private ExistingFileAdapter existingFileAdapter;

    /**
     * Created at the end of initView. Every listener in this class reads this field only when it
     * fires, so none of them may fire before initView has finished.
     */
    private ComEditMvp.Presenter presenter;

    /**
     * Binds the XML views and relabels the shared creation layout for editing: title, button text,
     * hidden tribe spinner and hidden anonymous switch. It then colours the toolbar and installs
     * the four pickers.
     */
    private void initView(){
        tribeSpinner = findViewById(R.id.tribeSpinner);
        subjectEt = findViewById(R.id.subjectEt);
        msgEt = findViewById(R.id.msgEt);
        dateExpiryEt = findViewById(R.id.dateExpiryEt);
        timeExpiryEt = findViewById(R.id.timeExpiryEt);
        dateLimitEt = findViewById(R.id.dateLimitEt);
        timeLimitEt = findViewById(R.id.timeLimitEt);
        smsEt = findViewById(R.id.smsEt);
        smsTil = findViewById(R.id.smsTil);
        toolbarTitleTv = findViewById(R.id.toolbarTitleTv);
        expirySw = findViewById(R.id.expirySw);
        answerSw = findViewById(R.id.answerSw);
        limitSw = findViewById(R.id.limitSw);
        prioritySw = findViewById(R.id.prioritySw);
        anonymousSw = findViewById(R.id.anonymousSw);
        expiryLayout = findViewById(R.id.expiryLayout);
        limitLayout = findViewById(R.id.limitLayout);
        answerLayout = findViewById(R.id.answerLayout);
        extrafieldLayout = findViewById(R.id.extrafieldLayout);
        existingEfLayout = findViewById(R.id.existingEfLayout);
        priorityLayout = findViewById(R.id.priorityLayout);
        notifCb = findViewById(R.id.notifCb);
        // The notification checkbox is forced visible here, whatever state the XML gives it.
        notifCb.setVisibility(View.VISIBLE);
        addEfLayout = findViewById(R.id.addEfLayout);
        addFileLayout = findViewById(R.id.addFileLayout);
        mainframe = findViewById(R.id.mainframe);
        progressLayout = findViewById(R.id.progressLayout);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        toolbar = findViewById(R.id.toolbar);
        efRequiredTv = findViewById(R.id.efRequiredTv);
        priorityCg = findViewById(R.id.priorityCg);
        lowChip = findViewById(R.id.lowChip);
        mediumChip = findViewById(R.id.mediumChip);
        highChip = findViewById(R.id.highChip);
        addEfIv = findViewById(R.id.addEfIv);
        addFileIv = findViewById(R.id.addFileIv);
        fileReyclerView = findViewById(R.id.fileRecyclerView);
        existingFileRecyclerView= findViewById(R.id.existingFileRecyclerView);
        toolbarTitleTv.setText(getString(R.string.edit_com));
        yesButton.setText(getString(R.string.edit));
        tribeSpinner.setVisibility(View.GONE);
        anonymousSw.setVisibility(View.GONE);
        // setColor needs the toolbar and both icons, so it runs only after they are bound above.
        setColor();
        setBackArrow();
        // Each date picker setup creates its Calendar, so it must run before the matching time
        // picker setup, which only adjusts that Calendar.
        setExpiryDatePicker();
        setExpiryTimePicker();
        setLimitDatePicker();
        setLimitTimePicker();
        presenter = new ComEditPresenter(this);
    }

    /**
     * Installs the toolbar as the action bar with an empty title and a white back arrow. Tapping
     * the arrow runs the normal back handling.
     */
    private void setBackArrow(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable wrappedDrawable = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(wrappedDrawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Applies colours from MyEnv when they parse. Color.parseColor throws on a string it cannot
     * read, and each catch then falls back to the app's resource colour, so one bad value affects
     * only its own view.
     */
    private void setColor(){
        try {
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }try {
            addEfIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addEfIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }try {
            addFileIv.setColorFilter(Color.parseColor(MyEnv.colorAccent));
        } catch (Exception e) {
            addFileIv.setColorFilter(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Defaults expiry to tomorrow and makes the date field open a DatePickerDialog instead of
     * taking typed input.
     */
    private void setExpiryDatePicker(){
        expiryCal = Calendar.getInstance();
        // Calendar is lenient by default, so adding one to the last day of a month rolls to the
        // first day of the next month instead of failing.
        expiryCal.set(Calendar.DAY_OF_MONTH, expiryCal.get(Calendar.DAY_OF_MONTH) +1);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateExpiryEt.setText(sdf.format(expiryCal.getTime()));

        // The chosen date goes into expiryCal before the presenter sees it, so the next dialog
        // opens on that date whatever the presenter does with it. The current time text is passed
        // alongside so the presenter gets the full moment.
        final DatePickerDialog.OnDateSetListener expiryDateListener = (view, year, month, day) -> {
            expiryCal.set(Calendar.YEAR, year);
            expiryCal.set(Calendar.MONTH, month);
            expiryCal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            presenter.onDateExpirySelected(sdf1.format(expiryCal.getTime()), getTimeExpiryEt());
        };

        dateExpiryEt.setOnClickListener(view -> {
            new DatePickerDialog(ComEditActivity.this, expiryDateListener,
                    expiryCal.get(Calendar.YEAR), expiryCal.get(Calendar.MONTH),
                    expiryCal.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The field is neither focusable nor long-clickable, so no keyboard or paste menu appears
        // and the text changes only through the picker or the setters.
        dateExpiryEt.setLongClickable(false);
        dateExpiryEt.setFocusable(false);
    }

    /**
     * Keeps the current hour of expiryCal and zeroes the minutes, so when the screen opens at
     * 14:37 the default expiry reads tomorrow at 14:00. Seconds are left as they are, and only
     * HH:mm is displayed.
     */
    private void setExpiryTimePicker(){
        expiryCal.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeExpiryEt.setText(sdf.format(expiryCal.getTime()));

        // Mirrors the date listener: the new time goes into expiryCal and is reported together
        // with the date text currently shown.
        final TimePickerDialog.OnTimeSetListener expiryTimeListener = (timePicker, hour, minute) -> {
            expiryCal.set(Calendar.HOUR_OF_DAY, hour);
            expiryCal.set(Calendar.MINUTE, minute);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            presenter.onDateExpirySelected(getDateExpiryEt(), sdf1.format(expiryCal.getTime()));
        };

        timeExpiryEt.setOnClickListener(view -> {
            // The last argument selects the 24-hour clock, which matches the HH:mm format.
            new TimePickerDialog(ComEditActivity.this, expiryTimeListener,
                    expiryCal.get(Calendar.HOUR_OF_DAY), expiryCal.get(Calendar.MINUTE), true).show();
        });

        timeExpiryEt.setLongClickable(false);
        timeExpiryEt.setFocusable(false);
    }

    /**
     * Defaults the answer limit to today. setLimitTimePicker then moves it one hour ahead and
     * rewrites the date.
     */
    private void setLimitDatePicker(){
        limitCal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        dateLimitEt.setText(sdf.format(limitCal.getTime()));

        // Same flow as the expiry date listener, using limitCal and onDateLimitSelected.
        final DatePickerDialog.OnDateSetListener limitDateListener = (view, year, month, day) -> {
            limitCal.set(Calendar.YEAR, year);
            limitCal.set(Calendar.MONTH, month);
            limitCal.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            presenter.onDateLimitSelected(sdf1.format(limitCal.getTime()), getTimeLimitEt());
        };

        dateLimitEt.setOnClickListener(view -> {
            new DatePickerDialog(ComEditActivity.this, limitDateListener,
                    limitCal.get(Calendar.YEAR), limitCal.get(Calendar.MONTH),
                    limitCal.get(Calendar.DAY_OF_MONTH)).show();
        });

        dateLimitEt.setLongClickable(false);
        dateLimitEt.setFocusable(false);
    }

    /**
     * Sets the default limit to the next full hour, so 14:37 becomes 15:00 on the same day.
     */
    private void setLimitTimePicker(){
        // At 23:xx the hour becomes 24, which the lenient Calendar turns into 00 on the next day.
        limitCal.set(Calendar.HOUR_OF_DAY, limitCal.get(Calendar.HOUR_OF_DAY) +1);
        limitCal.set(Calendar.MINUTE, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeLimitEt.setText(sdf.format(limitCal.getTime()));
        // Rewrites the date text set in setLimitDatePicker, because the hour step above can move
        // limitCal to the next day.
        dateLimitEt.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(limitCal.getTime()));

        // Stores the picked hour and minute in limitCal and reports them with the limit date
        // currently shown.
        final TimePickerDialog.OnTimeSetListener limitTimeListener = (timePicker, hour, minute) -> {
            limitCal.set(Calendar.HOUR_OF_DAY, hour);
            limitCal.set(Calendar.MINUTE, minute);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            presenter.onDateLimitSelected(getDateLimitEt(), sdf1.format(limitCal.getTime()));
        };

        timeLimitEt.setOnClickListener(view -> {
            new TimePickerDialog(ComEditActivity.this, limitTimeListener,
                    limitCal.get(Calendar.HOUR_OF_DAY), limitCal.get(Calendar.MINUTE), true).show();
        });

        timeLimitEt.setLongClickable(false);
        timeLimitEt.setFocusable(false);
    }

    /**
     * Adds an editable choice extra field at the end of extrafieldLayout. It builds a row with a
     * delete icon, the question field and a required checkbox, then a chip field for the choices,
     * and, when isMulti is set, an optional maximum field. Every edit is pushed to the presenter
     * keyed by extrafieldPos, and the delete icon removes the whole block.
     */
    @Override
    public void addChoiceExtrafield(final int extrafieldPos, final boolean isMulti, final Extrafield extrafield){
        // topLayout is the horizontal row. efLayout stacks that row, the choices and the optional
        // maximum.
        final LinearLayout topLayout = new LinearLayout(mainframe.getContext());
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        topLayout.setLayoutParams(topLayoutParams);

        final LinearLayout efLayout = new LinearLayout(mainframe.getContext());
        efLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams extrafieldLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        efLayout.setLayoutParams(extrafieldLayoutParams);


        ImageView deleteIv = new ImageView(this);
        deleteIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        deleteIv.setPadding(25, 50, 25, 0);
        // Measuring with UNSPECIFIED gives the icon's natural width, padding included, before any
        // layout pass. That width is used below as the left margin of the maximum field.
        deleteIv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int ivDeleteWidth = deleteIv.getMeasuredWidth();
        topLayout.addView(deleteIv);

        TextInputLayout questionTil = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        LinearLayout.LayoutParams questionTilLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        questionTil.setHint(getString(R.string.com));
        questionTil.setLayoutParams(questionTilLayoutParams);
        final EditText questionEt = new TextInputEditText(mainframe.getContext());
        questionEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams questionEtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        questionEt.setLayoutParams(questionEtLayoutParams);
        // The tag records the position on the view. The listeners below use the captured
        // extrafieldPos.
        questionEt.setTag(extrafieldPos);
        questionTil.addView(questionEt);
        topLayout.addView(questionTil);

        LinearLayout checkboxLayout = new LinearLayout(mainframe.getContext());
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkboxLayout.setLayoutParams(checkboxLayoutParams);
        checkboxLayout.setPadding(25,40, 25, 0);
        // The checkbox text carries the extrafield position; a zero text size keeps it hidden
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(String.valueOf(extrafieldPos));
        checkBox.setTextSize(0);
        checkboxLayout.addView(checkBox);
        // Measured after the checkbox is added, so the width covers the checkbox and its padding.
        // It becomes the right margin of the maximum field.
        checkboxLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int checkboxLayoutWidth = checkboxLayout.getMeasuredWidth();
        topLayout.addView(checkboxLayout);
        efLayout.addView(topLayout);

        // Typing ';' or a newline closes the current entry into a chip, and getAllChips then
        // returns one chip per choice.
        final NachoTextView choicesNtv = new NachoTextView(this);
        choicesNtv.addChipTerminator(';', 0);
        choicesNtv.addChipTerminator('\n', 0);
        choicesNtv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        choicesNtv.setHint(R.string.choices);
        choicesNtv.setTag(extrafieldPos);
        efLayout.addView(choicesNtv);

        // Only multiple-choice fields get a maximum. Single-choice fields have just the question
        // and the choices.
        if(isMulti){
            TextInputLayout maxTil = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
            maxTil.setHint(getString(R.string.choicesmax) + " (" + getResources().getString(R.string.optional) + ")");
            final EditText maxEt = new TextInputEditText(mainframe.getContext());
            // The numeric keyboard accepts signs and decimals. The raw text is passed unchanged to
            // the presenter, which must parse it and handle empty text.
            maxEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            maxEt.setTag(extrafieldPos);
            maxTil.addView(maxEt);
            LinearLayout.LayoutParams maxTilLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The left and right margins equal the measured icon and checkbox widths, so the
            // maximum field lines up under the question field.
            maxTilLayoutParams.setMargins(ivDeleteWidth, 0, checkboxLayoutWidth, 0);
            maxTil.setLayoutParams(maxTilLayoutParams);
            efLayout.addView(maxTil);
            maxEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged (CharSequence charSequence,int i, int i1, int i2){}

                @Override
                public void onTextChanged ( final CharSequence charSequence,int i, int i1,int i2){
                    // Fires on every keystroke with the whole current text, so the presenter
                    // always holds the latest value. Clearing the field sends an empty string.
                    presenter.onEfMaxChanged(extrafieldPos, charSequence.toString());
                }

                @Override
                public void afterTextChanged (Editable editable){}
            });
        }

        efLayout.setPadding(0,0,0,30);
        // The block goes after any blocks already there, so blocks appear in the order the
        // presenter requests them.
        extrafieldLayout.addView(efLayout);

        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The position travels as the checkbox text and reaches the presenter as a string, for
        // example "2" for extrafieldPos 2.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onEfCheckboxClicked(isChecked, buttonView.getText().toString()));

        choicesNtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Reports the complete chip list after each change, not just the edited fragment.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {presenter.onEfChoiceChanged(extrafieldPos, choicesNtv.getAllChips());}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The presenter is given the Extrafield object, not the position, and then the block is
        // detached from the screen. Its listeners are removed with it.
        deleteIv.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            extrafieldLayout.removeView(efLayout);
        });

    }



    /**
     * Adds an editable text extra field: one row with a delete icon, the question field and a
     * required checkbox. It is wired the same way as the top row of addChoiceExtrafield but has no
     * choices or maximum, so no widths need measuring.
     */
    @Override
    public void addTextExtrafield(final int extrafieldPos, Extrafield extrafield){
        final LinearLayout ligne = new LinearLayout(mainframe.getContext());
        ligne.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams ligneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ligne.setLayoutParams(ligneParams);

        ImageView deleteIv = new ImageView(this);
        deleteIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        deleteIv.setPadding(25, 50, 25, 0);
        ligne.addView(deleteIv);

        TextInputLayout questionTil = new TextInputLayout(mainframe.getContext(), null, R.style.TextInputLayout);
        LinearLayout.LayoutParams questionTilLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        questionTil.setHint(getString(R.string.com));
        questionTil.setLayoutParams(questionTilLayoutParams);
        final EditText questionEt = new TextInputEditText(mainframe.getContext());
        questionEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams questionEtLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        questionEt.setLayoutParams(questionEtLayoutParams);
        questionEt.setTag(extrafieldPos);
        questionTil.addView(questionEt);
        ligne.addView(questionTil);

        LinearLayout checkboxLayout = new LinearLayout(mainframe.getContext());
        checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkboxLayout.setLayoutParams(checkboxLayoutParams);
        final CheckBox checkBox = new CheckBox(this);
        checkBox.setText(String.valueOf(extrafieldPos));
        checkBox.setTextSize(0);
        checkboxLayout.addView(checkBox);
        checkboxLayout.setPadding(25,40, 25, 0);
        ligne.addView(checkboxLayout);

        // The bottom padding sits on the row itself here, since there is no wrapping vertical
        // block.
        ligne.setPadding(0,0,0,30);
        extrafieldLayout.addView(ligne);

        questionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                presenter.onEfQuestionChanged(extrafieldPos, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Uses the same string-position scheme as addChoiceExtrafield.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onEfCheckboxClicked(isChecked, buttonView.getText().toString()));

        // Removes only this row. Other rows keep their own captured extrafieldPos, so positions
        // are not renumbered here.
        deleteIv.setOnClickListener(v -> {
            presenter.onDeleteEfClicked(extrafield);
            extrafieldLayout.removeView(ligne);
        });

    }

    /**
     * Final step for an existing extra field: attaches the vertical block obtained from
     * getLinearLayoutVer once all its parts have been added.
     */
    @Override
    public void addToExistingEfLayout(LinearLayout linearLayoutHor){
        existingEfLayout.addView(linearLayoutHor);
    }

    /**
     * Toggles yesButton, which this screen labels as the edit button.
     */
    @Override
    public void disableInviteButton() {
        yesButton.setEnabled(false);
    }

    @Override
    public void enableInviteButton() {
        yesButton.setEnabled(true);
    }

    @Override
    public void finishActivity(){
        finish();
    }

    /**
     * The toast is shown before finish and stays visible after the activity closes.
     */
    @Override
    public void finishActivityWithSuccess(){
        showToastEdited();
        finish();
    }

    /**
     * Returns the application context, which outlives this activity, unlike getContext.
     */
    @Override
    public Context getAppContext(){
        return getApplicationContext();
    }

    /**
     * Extras of the launching Intent. The result is null when the activity was started without
     * any.
     */
    @Override
    public Bundle getBundle(){
        return getIntent().getExtras();
    }

    @Override
    public Context getContext(){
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

    /**
     * Environment name read from a string resource.
     */
    @Override
    public String getEnv() {
        return getString(R.string.env);
    }

    /**
     * Returns the block of the existing extra field currently being built. Each
     * setExistingEfLayout call replaces it.
     */
    @Override
    public LinearLayout getLinearLayoutVer(){
        return linearLayoutVer;
    }

    @Override
    public String getMessageEt(){
        return msgEt.getText().toString();
    }

    /**
     * Looks up the chip with that id inside priorityCg and returns its label. The presenter can
     * compare that label with getStringLow, getStringMedium and getStringHigh.
     */
    @Override
    public String getPriorityCg(int priorityCheckedId){
        Chip checkedRadioButton = priorityCg.findViewById(priorityCheckedId);
        return checkedRadioButton.getText().toString();
    }

    @Override
    public String getSmsEt(){
        return smsEt.getText().toString();
    }

    @Override
    public String getStringHigh(){
        return getString(R.string.high);
    }

    @Override
    public String getStringLow(){
        return getString(R.string.low);
    }

    @Override
    public String getStringMedium(){
        return getString(R.string.medium);
    }

    @Override
    public String getStringSelectTribe(){
        return getString(R.string.select_tribe);
    }

    @Override
    public String getSubjectEt(){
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
    public void hideAnswerLayout(){
        answerLayout.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void hideEfRequired(){
        efRequiredTv.setVisibility(TextView.GONE);
    }

    @Override
    public void hideExistingEfLayout(){
        existingEfLayout.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void hideExistingFileRecyclerView(){
        existingFileRecyclerView.setVisibility(RecyclerView.GONE);
    }

    @Override
    public void hideExpiryLayout(){
        expiryLayout.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void hideFileRecyclerView(){
        fileReyclerView.setVisibility(RecyclerView.GONE);
    }

    @Override
    public void hideLimitLayout(){
        limitLayout.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void hidePriorityLayout(){
        priorityLayout.setVisibility(LinearLayout.GONE);
    }

    /**
     * hideProgress and showProgress swap the progress overlay and the main form, so exactly one of
     * them is visible after either call.
     */
    @Override
    public void hideProgress() {
        progressLayout.setVisibility(RelativeLayout.GONE);
        mainframe.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void hideSmsTil(){
        smsTil.setVisibility(TextInputLayout.GONE);
    }

    /**
     * Opens the in-app image viewer, passing the URL under the extra key "url".
     */
    @Override
    public void intentImageActivity(String fileUrl) {
        Intent intent = new Intent(this, ViewerImageActivity.class);
        intent.putExtra("url", fileUrl);
        this.startActivity(intent);
    }

    /**
     * Puts the communication JSON in the bundle as a string under comJsonParams, but only when it
     * is non-null. It also adds the file list, ident and the flags com and comCreation, then
     * starts InviteMemActivity for a result with request code 1.
     */
    @Override
    public void intentInviteMemActivity(JSONObject jsonCom, ArrayList<String> fileList, int ident){
        Intent intent = new Intent(this, InviteMemActivity.class);
        Bundle bundle = new Bundle();
        if(jsonCom != null)
            bundle.putString("comJsonParams", jsonCom.toString());
        bundle.putStringArrayList("fileList", fileList);
        bundle.putInt("ident", ident);
        bundle.putBoolean("com", true);
        bundle.putBoolean("comCreation", true);
        intent.putExtras(bundle);
        // onActivityResult acts only on FILE_PICKED, so a result for request 1 goes no further
        // than super.
        startActivityForResult(intent, 1);
    }

    @Override
    public void intentPdfActivity(String fileUrl) {
        Intent intent = new Intent(this, ViewerPdfActivity.class);
        intent.putExtra("url", fileUrl);
        this.startActivity(intent);
    }

    /**
     * Hands a PDF path to an installed viewer through ACTION_VIEW. The path is parsed with
     * Uri.parse, so it must be a string that parser understands.
     */
    @Override
    public void intentPdfViewer(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(filePath), "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the system content picker for any type. From API 19, EXTRA_MIME_TYPES limits the
     * offered files to Extension.mimeTypes.
     */
    @Override
    public void intentPickFile(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Extension.mimeTypes);
        }
        startActivityForResult(intent, FILE_PICKED);
    }

    /**
     * setFileRecyclerAdapter must run first, since fileAdapter is created only there.
     */
    @Override
    public void notifyDataSetChanged(){
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * existingFile selects which list lost an item: the existing files in existingFileAdapter or
     * the newly picked ones in fileAdapter. Each adapter must already have been set.
     */
    @Override
    public void notifyItemRemoved(int pos, boolean existingFile){
        if(existingFile)
            existingFileAdapter.notifyItemRemoved(pos);
        else
            fileAdapter.notifyItemRemoved(pos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, whatever the request.
        if(resultCode != RESULT_OK)
            return;

        if(requestCode == FILE_PICKED && data != null && data.getData() != null) {
            // The content Uri is turned into a local path before the presenter sees it.
            presenter.onFileSelected(MyFileUtils.getLocalPath(this, data.getData()));
        }
    }

    /**
     * Inflates the layout shared with creation, lets initView build the presenter, and only then
     * wires the listeners, so every callback has a presenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_add);
        initView();
        // isPressed() is true only while a touch is in progress, so the presenter can tell a user
        // toggle from a setChecked call such as setPrioritySw.
        prioritySw.setOnCheckedChangeListener((compoundButton, b) -> presenter.onPrioritySwitched(b, compoundButton.isPressed()));
        // Receives the id of the checked chip. getPriorityCg turns such an id back into its label.
        priorityCg.setOnCheckedChangeListener((radioGroup, i) -> presenter.onPriorityChecked(i));
        expirySw.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onExpirySwitchClicked(isChecked, buttonView.isPressed()));
        answerSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onAnswerSwitchClicked(isChecked, buttonView.isPressed()));
        limitSw.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onLimitSwitchClicked(isChecked, buttonView.isPressed()));
        addEfLayout.setOnClickListener(v -> presenter.onAddExtrafieldClicked());
        addFileLayout.setOnClickListener(v -> presenter.onAddFileClicked());
        noButton.setOnClickListener(v -> presenter.onCancelClicked());
        yesButton.setOnClickListener(v -> presenter.onEditClicked());
        notifCb.setOnCheckedChangeListener((buttonView, isChecked) ->
                presenter.onNotifyChecked(isChecked, buttonView.isPressed()));
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    /**
     * Handles only MyPermission.PERMISSION_REQUEST and reads only the first result. A denial shows
     * the settings message and a grant calls the presenter. An empty result array, as when the
     * request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case MyPermission.PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    MyPermission.showMessageSettings(this);
                } else if (grantResults.length > 0) {
                    presenter.onPermissionGranted();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    /**
     *Outil de debug
     */
    @Override
    public void print(final String msg){
        Log.d(getString(R.string.print), msg);
    }

    @Override
    public void setAnswerSwChecked(boolean check) {
        answerSw.setChecked(check);
    }

    @Override
    public void setDateExpiryEt(String date) {
        dateExpiryEt.setText(date);
    }

    @Override
    public void setDateLimitEt(String date) {
        dateLimitEt.setText(date);
    }

    /**
     * Appends a line such as "<choice label>: a, b, c" to the current existing extra field, with
     * separators only between entries; an empty array leaves just the label and colon. Because it
     * adds linearLayoutChoices to linearLayoutVer, call it at most once per setExistingEfLayout:
     * adding a view that already has a parent throws IllegalStateException.
     */
    @Override
    public void setExistingEfChoicesTv(String[] choicesArray){
        TextView choicesTv = new TextView(mainframe.getContext());
        choicesTv.setTextSize(16);
        choicesTv.setTextColor(Color.BLACK);
        choicesTv.setPadding(40, 0, 50, 10);
        StringBuilder choicesSb = new StringBuilder(getResources().getString(R.string.choice) +": ");
        for(int i = 0; i < choicesArray.length; i++){
            choicesSb.append(choicesArray[i]);
            if(i < choicesArray.length - 1)
                choicesSb.append(", ");
        }
        choicesTv.setText(choicesSb);
        linearLayoutChoices.addView(choicesTv);
        linearLayoutVer.addView(linearLayoutChoices);
    }

    /**
     * Puts a delete icon at the end of the type row of the entry being built. The click removes
     * the linearLayoutVer passed as a parameter, not the field, so each icon keeps its own block
     * after later entries replace the fields.
     */
    @Override
    public void setExistingEfDeleteIv(final Extrafield extrafield, final LinearLayout linearLayoutVer){
        ImageView deleteIv = new ImageView(this);
        deleteIv.setImageResource(R.drawable.baseline_remove_circle_outline_black_24);
        deleteIv.setPadding(25, 0, 25, 15);
        linearLayoutType.addView(deleteIv);
        deleteIv.setOnClickListener(v -> {
            existingEfLayout.removeView(linearLayoutVer);
            presenter.onDeleteExistingEfClicked(extrafield);
        });
    }

    /**
     * Starts a new existing extra field by creating fresh type, question, choices, max and
     * vertical containers in the shared fields. Call it before the setExistingEf calls for each
     * entry, because those calls add to these fields and attach each horizontal container to
     * linearLayoutVer.
     */
    @Override
    public void setExistingEfLayout() {
        // One LayoutParams object is shared by all five containers, so a later change to it
        // affects all of them.
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutType = new LinearLayout(mainframe.getContext());
        linearLayoutType.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutType.setLayoutParams(paramsLinear);
        linearLayoutQuestion = new LinearLayout(mainframe.getContext());
        linearLayoutQuestion.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutQuestion.setLayoutParams(paramsLinear);
        linearLayoutChoices = new LinearLayout(mainframe.getContext());
        linearLayoutChoices.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutChoices.setLayoutParams(paramsLinear);
        linearLayoutMax = new LinearLayout(mainframe.getContext());
        linearLayoutMax.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutMax.setLayoutParams(paramsLinear);
        linearLayoutVer = new LinearLayout(mainframe.getContext());
        linearLayoutVer.setOrientation(LinearLayout.VERTICAL);
        linearLayoutVer.setLayoutParams(paramsLinear);
    }

    /**
     * Adds "<choicesmax label>: max" to the max row and attaches that row. The same once-per-entry
     * rule as the choices line applies.
     */
    @Override
    public void setExistingEfMaxTv(String max){
        TextView maxTv = new TextView(mainframe.getContext());
        maxTv.setTextSize(16);
        maxTv.setTextColor(Color.BLACK);
        maxTv.setPadding(40, 0, 50, 0);
        maxTv.setText(new StringBuilder(getResources().getString(R.string.choicesmax) + ": " + max));
        linearLayoutMax.addView(maxTv);
        linearLayoutVer.addView(linearLayoutMax);
    }

    /**
     * Adds the question text in its own row and attaches that row to the current block.
     */
    @Override
    public void setExistingEfQuestionTv(String question){
        TextView questionTv = new TextView(mainframe.getContext());
        questionTv.setTextSize(16);
        questionTv.setTextColor(Color.BLACK);
        questionTv.setPadding(40, 0, 50, 10);
        questionTv.setText(question);
        linearLayoutQuestion.addView(questionTv);
        linearLayoutVer.addView(linearLayoutQuestion);
    }

    /**
     * Writes the type label, with a required suffix when needed, into the type row and attaches
     * the row. Codes 1 to 4 map to text, select, number and check; any other code leaves the type
     * empty. Type 3 with required true shows the number label followed by the required label in
     * parentheses, and type 9 with required false shows nothing.
     */
    @Override
    public void setExistingEfTypeTv(final int type, final boolean required){
        TextView typeEt = new TextView(mainframe.getContext());
        typeEt.setTextSize(16);
        String typeFinal = "";
        String requiredFinal= "";
        if(required)
            requiredFinal = " ("+getResources().getString(R.string.required)+")";


        switch (type){
            case 1:
                typeFinal = getResources().getString(R.string.field_text);
                break;
            case 2:
                typeFinal = getResources().getString(R.string.field_select);
                break;
            case 3:
                typeFinal = getResources().getString(R.string.field_number);
                break;
            case 4:
                typeFinal = getResources().getString(R.string.field_check);
        }
        typeEt.setText(new StringBuilder(typeFinal + requiredFinal));
        linearLayoutType.addView(typeEt);
        linearLayoutVer.addView(linearLayoutType);
    }

    /**
     * Builds the adapter over the presenter's existing-file list, using the click listener below.
     * notifyItemRemoved with existingFile true needs this to have run.
     */
    @Override
    public void setExistingFileRecyclerAdapter(){
        existingFileAdapter = new ExistingFileAdapter(presenter.getExistingFileList(), onExistingFileClickListener);
        existingFileRecyclerView.setAdapter(existingFileAdapter);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        existingFileRecyclerView.setLayoutManager(manager);
        existingFileRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Copies the limit moment into expiryCal. getTime returns a new Date, so the two Calendars
     * stay separate objects and a later pick changes only one of them.
     */
    @Override
    public void setExpiryCalendar(){
        expiryCal.setTime(limitCal.getTime());
    }

    /**
     * Updates only the texts. expiryCal keeps its value unless setExpiryCalendar is also called.
     */
    @Override
    public void setExpiryEt(String date, String time) {
        dateExpiryEt.setText(date);
        timeExpiryEt.setText(time);
    }

    @Override
    public void setExpirySwChecked(boolean check) {
        expirySw.setChecked(check);
    }

    @Override
    public void setFileRecyclerAdapter(){
        fileAdapter = new FileAdapter(presenter.getFileList(), onFileClickListener);
        fileReyclerView.setAdapter(fileAdapter);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        fileReyclerView.setLayoutManager(manager);
        fileReyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reverse of setExpiryCalendar: limitCal takes the expiry moment.
     */
    @Override
    public void setLimitCalendar(){
        limitCal.setTime(expiryCal.getTime());
    }

    /**
     * As with setExpiryEt, limitCal is not touched.
     */
    @Override
    public void setLimitEt(String date, String time) {
        dateLimitEt.setText(date);
        timeLimitEt.setText(time);
    }

    @Override
    public void setLimitSwChecked(boolean check) {
        limitSw.setChecked(check);
    }

    @Override
    public void setMessageEt(String message){
        msgEt.setText(message);
    }

    /**
     * Adds a 70-pixel bottom gap under the choices row of the current entry. The question and max
     * rows have matching setters.
     */
    @Override
    public void setPaddingChoices(){
        linearLayoutChoices.setPadding(0, 0, 0, 70);
    }

    @Override
    public void setPaddingMax(){
        linearLayoutMax.setPadding(0, 0, 0, 70);
    }

    @Override
    public void setPaddingQuestion(){
        linearLayoutQuestion.setPadding(0, 0, 0, 70);
    }

    /**
     * Checks the chip with the given view id in priorityCg.
     */
    @Override
    public void setPriorityCg(int priorityCheckedId) {
        priorityCg.check(priorityCheckedId);
    }

    /**
     * Maps priority 1, 2 and 3 to the low, medium and high chips. Any other value returns without
     * changing the selection.
     */
    @Override
    public void setPriorityChip(int priority){
        Chip chip;
        switch (priority){
            case 1:
                chip = lowChip;
                break;
            case 2:
                chip = mediumChip;
                break;
            case 3:
                chip = highChip;
                break;
            default: return;
        }
        chip.setChecked(true);
    }

    @Override
    public void setPrioritySw(boolean check) {
        prioritySw.setChecked(check);
    }

    @Override
    public void setSubjectEt(String subject){
        subjectEt.setText(subject);
    }

    @Override
    public void setTimeExpiryEt(String date) {
        timeExpiryEt.setText(date);
    }

    @Override
    public void setTimeLimitEt(String date) {
        timeLimitEt.setText(date);
    }

    @Override
    public void showAnswerLayout(){
        answerLayout.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void showEfRequired(){
        efRequiredTv.setVisibility(TextView.VISIBLE);
    }

    @Override
    public void showExistingEfLayout(){
        existingEfLayout.setVisibility(LinearLayout.VISIBLE);
    };

    @Override
    public void showExistingFileRecyclerView(){
        existingFileRecyclerView.setVisibility(RecyclerView.VISIBLE);
    }

    @Override
    public void showExpiryLayout(){
        expiryLayout.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Shows a single-choice dialog of extra field types. Tapping an item only stores its index in
     * the presenter. OK sends that index plus one, so the first entry arrives as 1. Cancel closes
     * without telling the presenter and leaves the stored index for the next opening.
     */
    @Override
    public void showExtrafieldDialog(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(getString(R.string.get_extrafields));

        builderSingle.setSingleChoiceItems(getResources().getStringArray(R.array.extrafield),
                presenter.getEfDialogSelectedChoice(), (dialog, selectedElement) -> {
                    presenter.setEfDialogSelectedChoice(selectedElement);
                });

        builderSingle.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    presenter.onExtrafieldChoiceClicked(presenter.getEfDialogSelectedChoice()+1);
                    dialog.dismiss();
                });

        builderSingle.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                });

        builderSingle.show();
    }

    @Override
    public void showFileRecyclerView(){
        fileReyclerView.setVisibility(RecyclerView.VISIBLE);
    }

    @Override
    public void showLimitLayout(){
        limitLayout.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void showPriorityLayout(){
        priorityLayout.setVisibility(LinearLayout.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressLayout.setVisibility(RelativeLayout.VISIBLE);
        mainframe.setVisibility(LinearLayout.GONE);
    }

    @Override
    public void showSmsTil(){
        smsTil.setVisibility(TextInputLayout.VISIBLE);
    }

    /**
     * Snacks use the short duration for the generic and missing-field messages and the long
     * duration for the date, time, SMS, length and answer-limit messages.
     */
    @Override
    public void showSnackError(){
        Snackbar.make(mainframe, getString(R.string.error),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackErrorDate(){
        Snackbar.make(mainframe, getString(R.string.error_date_anterior),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorDateLimit(){
        Snackbar.make(mainframe, getString(R.string.error_date_limit),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorSms(){
        Snackbar.make(mainframe, getString(R.string.error_sms),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackErrorTime(){
        Snackbar.make(mainframe, getString(R.string.error_time_anterior),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackFillEf(){
        Snackbar.make(mainframe, getString(R.string.fill_ef),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillMsg(){
        Snackbar.make(mainframe, getString(R.string.specify_msg),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillSubject(){
        Snackbar.make(mainframe, getString(R.string.specify_subject),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackLength(){
        Snackbar.make(mainframe, getString(R.string.error_subject_length),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showSnackLimitAnswer(){
        Snackbar.make(mainframe, getString(R.string.error_limit_answer),
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showToastEdited(){
        Toast.makeText(this, getString(R.string.editedcom),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Initialised with the activity object, before onCreate. presenter is read only when a row is
     * clicked, by which time initView has set it.
     */
    private ExistingFileAdapter.OnExistingFileClickListener onExistingFileClickListener = new ExistingFileAdapter.OnExistingFileClickListener() {
        @Override
        public void onExistingFileDeleteClicked(int pos) {
            presenter.onExistingFileDeleteClicked(pos);
        }

        @Override
        public void onExistingFileNameClicked(int pos) {
            presenter.onExistingFileNameClicked(pos);
        }
    };

    /**
     * The new-file adapter reports only deletions, by position, to the presenter.
     */
    private FileAdapter.OnFileClickListener onFileClickListener = new FileAdapter.OnFileClickListener() {
        @Override
        public void onFileDeleteClicked(int pos) {
            presenter.onFileDeleteClicked(pos);
        }
    };
}
