/*
 * Shows the profile info form, with names, birthday, phone, notification method and profile
 * picture, and hands every user action to ProfileInfoPresenter. The presenter calls back into the
 * View methods here to fill fields, flag errors and toggle progress. onCreate builds the views,
 * wires the yes, no and logo buttons, and initView creates the presenter last. onResume and
 * onPause are forwarded to the presenter. The birthday field opens a date picker instead of the
 * keyboard. Picked images come back through onActivityResult, and permission results arrive
 * through onRequestPermissionsResult.
 */
package com.tordatix.clubapp.contract.account_setting_profileinfo;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.CircleTransformation;
import com.tordatix.clubapp.my_class.MyDate;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyPermission;
import com.tordatix.clubapp.my_model.Extension;
import com.google.android.material.snackbar.Snackbar;
import com.lamudi.phonefield.PhoneEditText;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProfileInfoActivity extends AppCompatActivity implements ProfileInfoMvp.View {

    private EditText lastnameEt;
    private EditText birthdayEt;
    private EditText firstnameEt;
    private Button noButton;
    private Button yesButton;
    private Button modifyLogoButton;
    private LinearLayout ynLayout;
    private LinearLayout addLogoLayout;
    private RelativeLayout logoLayout;
    private ProgressBar progressBar;
    private ScrollView mainframe;
    private Spinner notifSpinner;
    private Toolbar toolbar;
    private PhoneEditText phoneEt;
    private ImageView logoIv;
    private ImageView addLogoIv;

    /**
     * Request code that ties the gallery result back to this screen in onActivityResult.
     */
    private final int IMAGE_LOADED = 100;
    private ProfileInfoPresenter presenter;


    /* ****************************************************************************
     * ************************** FUNCTIONS *****************************************
     * **************************************************************************** */

    private void initView() {
        mainframe = findViewById(R.id.mainframe);
        toolbar = findViewById(R.id.toolbar);
        firstnameEt = findViewById(R.id.firstnameEt);
        lastnameEt = findViewById(R.id.lastnameEt);
        birthdayEt = findViewById(R.id.birthdayEt);
        phoneEt = findViewById(R.id.phoneEt);
        phoneEt.setHint(R.string.phone_number);
        phoneEt.setDefaultCountry("BE");
        notifSpinner = findViewById(R.id.notifSpinner);
        progressBar = findViewById(R.id.progressBar);
        noButton = findViewById(R.id.noButton);
        yesButton = findViewById(R.id.yesButton);
        modifyLogoButton = findViewById(R.id.modifyLogoButton);
        logoLayout = findViewById(R.id.logoLayout);
        ynLayout = findViewById(R.id.ynLayout);
        logoIv = findViewById(R.id.logoIv);
        setColor();
        setBackArrow();
        setBirthdayPicker();
        setNotifSpinnerAdapter();
        // Created after every view is found, so any View method it calls can reach them; the
        // birthday listener set above reads this field only when a date is picked.
        presenter = new ProfileInfoPresenter(this);
    }

    private void setBackArrow()
    {
        // Looks the toolbar up again and clears its title before making it the action bar.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void setBirthdayPicker()
    {
        final Calendar myCalendar = Calendar.getInstance();
        // When called from initView the field is still empty, so the calendar is set from the field
        // again each time the dialog opens.
        // Each pick updates myCalendar, so reopening shows the last chosen date.
        if (!birthdayEt.getText().toString().isEmpty())
        {
            myCalendar.setTime(MyDate.fromLocaleStringToLocaleDate(birthdayEt.getText().toString()));
        }
        // The picker's month is zero-based, as Calendar.MONTH expects, so the values go in
        // unchanged. The date is formatted as dd-MM-yyyy in the default locale and handed to the
        // presenter rather than written into the field here.
        final DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, month);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);
            String format = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            presenter.onBirthdaySelected(sdf.format(myCalendar.getTime()));
        };
        birthdayEt.setOnClickListener(v -> {
            if (!birthdayEt.getText().toString().isEmpty())
            {
                myCalendar.setTime(MyDate.fromLocaleStringToLocaleDate(birthdayEt.getText().toString()));
            }
            new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        // The field is neither focusable nor long-clickable, so a tap opens the picker and no
        // keyboard or text menu appears.
        birthdayEt.setLongClickable(false);
        birthdayEt.setFocusable(false);
    }

    private void setColor() {
        try {
            // MyEnv.colorPrimary is parsed as a color string; if parsing throws for any reason,
            // the app's colorPrimary resource is used instead.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void setNotifSpinnerAdapter() {
        // Spinner entries come from the notif_method string array, in array order.
        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.notif_method));
        notifSpinner.setAdapter(spinnerAdapter);
    }

    /* ****************************************************************************
     * ************************** OVERRIDDEN FUNC ***********************************
     * **************************************************************************** */

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // The toast is made after finish, which only schedules the activity's end, so it still
        // shows.
        finish();
        Toast.makeText(this, getString(R.string.info_modified), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public String getBirthdayEt() {
        return birthdayEt.getText().toString();
    }

    @Override
    public Context getContext() {
        return ProfileInfoActivity.this;
    }

    @Override
    public String getFirstnameEt() {
        return firstnameEt.getText().toString();
    }

    @Override
    public String getLastnameEt() {
        return lastnameEt.getText().toString();
    }

    @Override
    public int getNotificationMethodSelection() {
        // Spinner positions are zero-based but the returned method number starts at 1, e.g. the
        // second entry gives 2; setNotificationMethod takes a raw position, so a stored method
        // needs 1 subtracted before it is passed in.
        return notifSpinner.getSelectedItemPosition() + 1;
    }

    @Override
    public PhoneEditText getPhoneEt() {
        return phoneEt;
    }

    @Override
    public void hideLogoLayout() {
        logoLayout.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        // Progress and form are toggled as a pair: hideProgress shows the scroll content and the
        // yes/no buttons, and showProgress hides both.
        progressBar.setVisibility(View.GONE);
        mainframe.setVisibility(View.VISIBLE);
        ynLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void intentGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any type, then on API 19 and above narrows the picker to the image MIME types in
        // Extension.mimeTypesImage.
        intent.setType("*/*");
        if (Build.VERSION.SDK_INT >= 19)
        {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, Extension.mimeTypesImage);
        }
        startActivityForResult(intent, IMAGE_LOADED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request that carries data is passed on, and its
        // content URI goes to the presenter.
        if (resultCode == RESULT_OK && requestCode == IMAGE_LOADED && data != null) {
            presenter.onProfilePictureSelected(data.getData());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        // init views
        initView();

        // no Button clicked
        noButton.setOnClickListener(v -> presenter.onCancelClicked());

        // Yes Button clicked
        yesButton.setOnClickListener(v -> presenter.onEditClicked());

        modifyLogoButton.setOnClickListener(v -> presenter.onAddLogoClicked());
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request code 9000 is handled. A denial shows the settings prompt. A grant goes
            // to onPermissionGranted, and an empty result array is ignored.
            case MyPermission.PERMISSION_REQUEST: {
                if (grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
    public void print(String msg) {
        // Logs at debug level under the tag taken from the print string resource.
        Log.d(getString(R.string.print), msg);
    }

    @Override
    public void setBirthdayEt(String birthday) {
        birthdayEt.setText(birthday);
    }

    @Override
    public void setFirstname(String firstname) {
        firstnameEt.setText(firstname);
    }

    @Override
    public void setFirstnameError() {
        firstnameEt.setError(getString(R.string.validfield));
    }

    @Override
    public void setLastname(String lastname) {
        lastnameEt.setText(lastname);
    }

    @Override
    public void setLastnameError() {
        lastnameEt.setError(getString(R.string.validfield));
    }

    @Override
    public void setNotificationMethod(int position) {
        notifSpinner.setSelection(position);
    }

    @Override
    public void setPhoneError() {
        phoneEt.setError(getString(R.string.phone_format));
    }

    @Override
    public void setPhoneEt(String phone) {
        // PhoneEditText wraps an EditText, and the number is written into that inner field.
        phoneEt.getEditText().setText(phone);
    }

    @Override
    public void setProfilePicture(Uri uri) {
        // Picasso loads the URI asynchronously and crops it to a circle. The logo layout is shown
        // only once the image arrives; a load error shows the error snackbar and hides the layout.
        RequestCreator picture = Picasso.get().load(uri);
        picture.transform(new CircleTransformation());
        picture.into(logoIv, new Callback() {
            @Override
            public void onSuccess() {
                showLogoLayout();
            }

            @Override
            public void onError(Exception e) {
                Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
                hideLogoLayout();
            }
        });
    }

    @Override
    public void showLogoLayout() {
        logoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        mainframe.setVisibility(View.GONE);
        ynLayout.setVisibility(View.GONE);
    }

    @Override
    public void showSnackError() {
        // Generic error message, anchored to the scroll view.
        Snackbar.make(mainframe, getString(R.string.error), Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFormat() {
        Snackbar.make(mainframe, getString(R.string.phone_format), Snackbar.LENGTH_SHORT).show();
    }
}
