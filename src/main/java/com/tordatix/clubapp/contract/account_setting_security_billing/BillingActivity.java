/*
 * Screen for editing billing details that acts as the passive view of a presenter. Clicks on the
 * Yes and No buttons, payment-method radios, VAT and ent switches, IBAN edits and tribe spinner
 * picks are forwarded to BillingPresenter, which calls back through the BillingMvp.View methods to
 * read fields, toggle layouts, fill values and show messages. initView must bind the widgets, the
 * Stripe client and the presenter before onCreate attaches listeners, because each listener
 * dereferences presenter. Card data from a Stripe CardInputWidget is merged with the typed holder
 * and address fields into one Card, and the presenter closes the screen through the three finish
 * methods.
 */
package com.tordatix.clubapp.contract.account_setting_security_billing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.ContextCompat;

import com.stripe.android.Stripe;
import com.stripe.android.model.Card;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.stripe.android.view.CardInputWidget;

import java.util.List;

public class BillingActivity extends AppCompatActivity implements BillingMvp.View {
    /**
     * Assigned in initView, which onCreate runs before installing any listener that calls it.
     */
    private BillingMvp.Presenter presenter;

    private Button yesButton, noButton;
    private Toolbar toolbar;
    private LinearLayout ibanLayout, creditCardLayout, infoLayout, pricingLayout;
    /**
     * Latest IBAN text buffer captured by the watcher; it is null until the first edit and is
     * handed to the presenter by getIbanEditable.
     */
    private Editable ibanEditable;
    private EditText holderEt, emailEt, address1Et, address2Et, cityEt, stateEt, zipEt;
    private EditText entNumEt, vatNumEt, ibanEt;
    private TextInputLayout vatNumTil, entNumTil;
    /**
     * Outline label shown only while a real tribe (position above 0) is selected in the spinner.
     */
    private TextView tribeSpinnerOutlineTv;
    private Switch vatNumSw, entNumSw;
    private CardInputWidget cardInputWidget;
    private RadioButton monthlyRb, yearlyRb;
    private RadioGroup paymentMethodRg;
    private TextView cardInMemoryTv, directDebitTv;
    private Spinner tribeSpinner;
    private ProgressBar progressBar;
    private RelativeLayout spinnerLayout;
    /**
     * Stripe client used by the model, through getStripe, to turn card and IBAN details into
     * tokens.
     */
    private Stripe stripe;
    private ConstraintLayout mainframe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // Must run first: it binds the widgets and creates the presenter that every listener below
        // calls.
        initView();

        // The buttons carry no logic of their own; what cancel and edit do is decided by the
        // presenter.
        noButton.setOnClickListener(view -> presenter.onCancelClicked());
        yesButton.setOnClickListener(view -> presenter.onEditClicked());

        // On any change both radios are looked up and their checked and pressed states are
        // reported, so the presenter gets the state of each method in one pass; isPressed lets it
        // tell a touch from a change made in code.
        paymentMethodRg.setOnCheckedChangeListener((radioGroup, optionId) -> {
            RadioButton creditCardRb = radioGroup.findViewById(R.id.creditCardRb);
            RadioButton directDebitRb = radioGroup.findViewById(R.id.directDebitRb);
            presenter.onCreditCardChecked(creditCardRb.isChecked(), creditCardRb.isPressed());
            presenter.onDebitCardChecked(directDebitRb.isChecked(), directDebitRb.isPressed());
        });

        // The switches also pass isPressed, because setVatNumber, setEntNumber and resetViews flip
        // them in code, which fires these same listeners.
        vatNumSw.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onVatNumChecked(isChecked, compoundButton.isPressed()));
        entNumSw.setOnCheckedChangeListener((compoundButton, isChecked) -> presenter.onEntNumChecked(isChecked, compoundButton.isPressed()));

        ibanEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stored before notifying, so getIbanEditable returns this buffer when the
                // presenter reads it during onIbanTextChanged.
                ibanEditable = editable;
                presenter.onIbanTextChanged();
            }
        });

        tribeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                // The presenter is told first, before the styling of the shown item below.
                presenter.onTribeSpinnerItemSelected(position);
                // Position 0 is treated as the empty choice: the outline label is hidden and the
                // text grayed; any other position shows the label and trims surrounding whitespace
                // from the displayed text.
                if (position == 0) {
                    tribeSpinnerOutlineTv.setVisibility(View.GONE);
                    // The item view passed in can be null, hence the guard; the cast relies on the
                    // adapter's item layout being a TextView, as simple_dropdown_item_1line is.
                    if (v != null) ((TextView) v).setTextColor(getResources().getColor(R.color.default_gray));
                } else {
                    tribeSpinnerOutlineTv.setVisibility(View.VISIBLE);
                    if (v != null) ((TextView) v).setText(((TextView) v).getText().toString().trim());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        yesButton = findViewById(R.id.yesButton);
        noButton = findViewById(R.id.noButton);
        holderEt = findViewById(R.id.holderEt);
        emailEt = findViewById(R.id.emailEt);
        address1Et = findViewById(R.id.address1Et);
        address2Et = findViewById(R.id.address2Et);
        cityEt = findViewById(R.id.cityEt);
        stateEt = findViewById(R.id.stateEt);
        zipEt = findViewById(R.id.zipEt);
        entNumEt = findViewById(R.id.entNumEt);
        vatNumEt = findViewById(R.id.vatNumEt);
        ibanEt = findViewById(R.id.ibanEt);
        tribeSpinnerOutlineTv = findViewById(R.id.tribeSpinnerOutlineTv);
        vatNumSw = findViewById(R.id.vatNumSw);
        entNumSw = findViewById(R.id.entNumSw);
        paymentMethodRg = findViewById(R.id.paymentMethodRg);
        cardInMemoryTv = findViewById(R.id.cardInMemoryTv);
        directDebitTv = findViewById(R.id.directDebitTv);
        vatNumTil = findViewById(R.id.vatNumTil);
        entNumTil = findViewById(R.id.entNumTil);
        creditCardLayout = findViewById(R.id.creditCardLayout);
        ibanLayout = findViewById(R.id.ibanLayout);
        infoLayout = findViewById(R.id.infoLayout);
        pricingLayout = findViewById(R.id.pricingLayout);
        cardInputWidget = findViewById(R.id.cardInputWidget);
        tribeSpinner = findViewById(R.id.tribeSpinner);
        mainframe = findViewById(R.id.mainframe);
        progressBar = findViewById(R.id.progressBar);
        spinnerLayout = findViewById(R.id.spinnerLayout);
        monthlyRb = findViewById(R.id.monthlyRb);
        yearlyRb = findViewById(R.id.yearlyRb);

        // Built with the key from string resources and kept for the lifetime of the activity.
        stripe = new Stripe(this, getString(R.string.stripe_key));

        // Caps input at 34 characters, the longest length an IBAN can have.
        ibanEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(34)});

        // Created only after all widgets are bound.
        presenter = new BillingPresenter(this);

        setColor();
        setBackArrow();
    }

    private void setBackArrow() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used below, otherwise it would return null.
        setSupportActionBar(toolbar);
        Drawable whiteArrow = ContextCompat.getDrawable(this, R.drawable.baseline_arrow_back_white_24);
        getSupportActionBar().setHomeAsUpIndicator(whiteArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The arrow goes straight to onBackPressed and does not pass through the presenter, unlike
        // the No button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void setColor() {
        try {
            // Color.parseColor throws when MyEnv.colorPrimary is missing or not a valid color
            // string; the catch then falls back to the resource primary color.
            toolbar.setBackgroundColor(Color.parseColor(MyEnv.colorPrimary));
        } catch (Exception e) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void finishActivityWithError() {
        // The toast is shown before finish and stays on screen after the activity closes.
        showToastNoRight();
        finish();
    }

    @Override
    public void finishActivityWithSuccess() {
        // Success and error endings differ only in the toast shown before finishing.
        showToastUpdated();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presenter hooks run after the framework's own pause and resume steps.
        presenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    // =========================================================================
    // GET INFORMATION FROM USER
    // =========================================================================

    @Override
    public Bundle getBundle() {
        // Null when the activity was started without extras.
        return getIntent().getExtras();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Uri getUriFromEmail() {
        // The intent's data URI, null unless the launching intent carried one.
        return getIntent().getData();
    }

    @Override
    public Stripe getStripe() {
        return stripe;
    }

    @Override
    public Editable getIbanEditable() {
        return ibanEditable;
    }

    @Override
    public boolean isPricingMonthly() {
        // This and isPricingYearly can both be false when neither pricing radio is checked.
        return monthlyRb.isChecked();
    }

    @Override
    public boolean isPricingYearly() {
        return yearlyRb.isChecked();
    }

    @Override
    public String getStringSlug() {
        return getString(R.string.slug);
    }

    @Override
    public String getStringTribe() {
        return getString(R.string.tribe);
    }

    @Override
    public String getStringNoTribe() {
        return getString(R.string.notribe);
    }

    //======================== GETTER CARD INFO ==========================

    @Override
    public String getHolderEt() {
        // Text getters return the raw field content, untrimmed; an empty field gives an empty
        // string.
        return holderEt.getText().toString();
    }

    @Override
    public String getEmailEt() {
        return emailEt.getText().toString();
    }

    @Override
    public String getAddress1Et() {
        return address1Et.getText().toString();
    }

    @Override
    public String getAddress2Et() {
        return address2Et.getText().toString();
    }

    @Override
    public String getCityEt() {
        return cityEt.getText().toString();
    }

    @Override
    public String getStateEt() {
        return stateEt.getText().toString();
    }

    @Override
    public String getZipEt() {
        return zipEt.getText().toString();
    }

    @Override
    public String getCountryCode() {
        // Takes the first two characters, which in an IBAN are the country code, e.g. "FR76..."
        // gives "FR"; the field must hold at least two characters or substring throws.
        return ibanEt.getText().toString().substring(0, 2);
    }

    //======================== GETTER IBAN INFO ==========================

    @Override
    public String getIbanEt() {
        return ibanEt.getText().toString();
    }

    //======================== GETTER TAXES INFO =========================

    @Override
    public String getEntNumEt() {
        return entNumEt.getText().toString();
    }

    @Override
    public String getVatNumEt() {
        return vatNumEt.getText().toString();
    }

    @Override
    public Card getCard() {
        // Each call rereads the card widget and the text fields, so the result matches what is on
        // screen at that moment.
        return setAndGetCardInputWidgetInfo();
    }

    @Override
    public boolean getEntNumberSwChecked() {
        // Reports the switch only; the number field may still hold text while the switch is off.
        return entNumSw.isChecked();
    }

    @Override
    public boolean getVatNumberSwChecked() {
        return vatNumSw.isChecked();
    }

    //=========================== SHOW/HIDE ==============================

    @Override
    public void showVatNumTil() {
        vatNumTil.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVatNumTil() {
        vatNumTil.setVisibility(View.GONE);
    }

    @Override
    public void disableYesButton() {
        yesButton.setEnabled(false);
    }

    @Override
    public void enableYesButton() {
        yesButton.setEnabled(true);
    }

    @Override
    public void showEntNumTil() {
        entNumTil.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEntNumTil() {
        entNumTil.setVisibility(View.GONE);
    }

    @Override
    public void showDirectDebitLayout() {
        ibanLayout.setVisibility(View.VISIBLE);
        directDebitTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDirectDebitLayout() {
        ibanLayout.setVisibility(View.GONE);
        directDebitTv.setVisibility(View.GONE);
    }

    @Override
    public void showCreditCardLayout() {
        creditCardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCreditCardLayout() {
        creditCardLayout.setVisibility(View.GONE);
    }

    @Override
    public void showInfoLayout() {
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideInfoLayout() {
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void showPricingLayout() {
        pricingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePricingLayout() {
        pricingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showCardInMemoryTv() {
        cardInMemoryTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCardInMemoryTv() {
        cardInMemoryTv.setVisibility(View.GONE);
    }

    @Override
    public void showDirectDebitTv() {
        directDebitTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideDirectDebitTv() {
        directDebitTv.setVisibility(View.GONE);
    }

    //======================= ONLY VIEW SETTER ===========================

    @Override
    public void setHolderEt(String holder) {
        holderEt.setText(holder);
    }

    @Override
    public void setEmailEt(String email) {
        emailEt.setText(email);
    }

    @Override
    public void setAddress1Et(String address1) {
        address1Et.setText(address1);
    }

    @Override
    public void setAddress2Et(String address2) {
        address2Et.setText(address2);
    }

    @Override
    public void setCityEt(String city) {
        cityEt.setText(city);
    }

    @Override
    public void setStateEt(String state) {
        stateEt.setText(state);
    }

    @Override
    public void setZipEt(String zip) {
        zipEt.setText(zip);
    }

    @Override
    public void setVatNumber(String vatNum) {
        // Checking the switch fires its listener as a non-pressed change, and the field is also
        // made visible here directly, so it shows whatever the presenter does with that event.
        vatNumSw.setChecked(true);
        vatNumTil.setVisibility(View.VISIBLE);
        vatNumEt.setText(vatNum);
    }

    @Override
    public void setEntNumber(String entNum) {
        // Same sequence as setVatNumber, applied to the ent number switch and field.
        entNumSw.setChecked(true);
        entNumTil.setVisibility(View.VISIBLE);
        entNumEt.setText(entNum);
    }

    @Override
    public Card setAndGetCardInputWidgetInfo() {
        // When the widget gives no card, nothing is merged and null goes back to the caller.
        Card card = cardInputWidget.getCard();
        if (card != null) {
            // Rebuild the card once per billing field
            Card.Builder holderBuilder = card.toBuilder();
            holderBuilder.name(getHolderEt());
            Card.Builder address1Builder = holderBuilder.build().toBuilder();
            address1Builder.addressLine1(getAddress1Et());
            Card.Builder address2Builder = address1Builder.build().toBuilder();
            address2Builder.addressLine2(getAddress2Et());
            Card.Builder cityBuilder = address2Builder.build().toBuilder();
            cityBuilder.addressCity(getCityEt());
            Card.Builder stateBuilder = cityBuilder.build().toBuilder();
            stateBuilder.addressState(getStateEt());
            Card.Builder zipBuilder = stateBuilder.build().toBuilder();
            zipBuilder.addressZip(getZipEt());
            card = zipBuilder.build();
        }

        return card;
    }

    @Override
    public void setIbanError() {
        // Marks the IBAN field itself, whereas showSnackValidIban reports the same problem in a
        // snackbar.
        ibanEt.setError(getResources().getString(R.string.error_valid_iban));
    }

    @Override
    public void setTribeSpinnerAdapter(List<String> tribeList) {
        // Each call builds a new adapter and replaces the old one; the list's first entry lands at
        // position 0, which the selection listener treats as the empty choice.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, tribeList);
        tribeSpinner.setAdapter(adapter);
    }

    @Override
    public void setPricingMonthly() {
        monthlyRb.setChecked(true);
    }

    @Override
    public void setPricingYearly() {
        yearlyRb.setChecked(true);
    }

    @Override
    public void setSpinnerSelection(int pos) {
        // Selecting in code still reaches onItemSelected and so the presenter.
        tribeSpinner.setSelection(pos);
        // Locked after the selection, so the user cannot change a tribe that was set in code.
        tribeSpinner.setEnabled(false);
    }

    //============================== TOAST ===============================

    @Override
    public void showToastNoRight() {
        Toast.makeText(this, getString(R.string.no_right), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToastUpdated() {
        Toast.makeText(this, getString(R.string.info_modified), Toast.LENGTH_SHORT).show();
    }

    //============================= SNACKBAR =============================

    @Override
    public void showSnackError() {
        // All snackbars are anchored to the mainframe layout.
        Snackbar.make(mainframe, getString(R.string.error),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackFillField() {
        Snackbar.make(mainframe, getString(R.string.specify_fields),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackNoPricing() {
        Snackbar.make(mainframe, getString(R.string.error_no_pricing),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackValidCard() {
        Snackbar.make(mainframe, getString(R.string.error_valid_credit_card),
                Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackValidIban() {
        Snackbar.make(mainframe, getString(R.string.error_valid_iban),
                Snackbar.LENGTH_SHORT).show();
    }

    //=========================== OTHER STUFF ============================

    @Override
    public void resetViews() {
        // Clears the typed fields, both switches and the card widget; the IBAN field, pricing
        // radios and tribe selection are left as they are. Unchecking the switches fires their
        // listeners.
        holderEt.setText("");
        emailEt.setText("");
        address1Et.setText("");
        address2Et.setText("");
        cityEt.setText("");
        stateEt.setText("");
        zipEt.setText("");
        entNumSw.setChecked(false);
        vatNumSw.setChecked(false);
        entNumEt.setText("");
        vatNumEt.setText("");
        cardInputWidget.clear();
    }

    @Override
    public void showSpinnerLayout() {
        spinnerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSpinnerLayout() {
        spinnerLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        // Progress takes the place of the info form by swapping the visibility of infoLayout and
        // progressBar.
        infoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // Reverses showProgress and shows infoLayout even if it was hidden before.
        infoLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void print(String text) {
        // Debug log tagged with the string from R.string.print.
        Log.d(getString(R.string.print), text);
    }
}
