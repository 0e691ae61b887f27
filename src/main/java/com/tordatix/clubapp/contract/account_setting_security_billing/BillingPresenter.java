/*
 * Drives a billing screen that picks a tribe, loads its billing state, and sends a Stripe customer
 * create or update through the model. The tribe ident comes from the launch bundle, from an email
 * link, or from a spinner built from the admin tribe list stored in preferences. Two requests,
 * tribe info and customer retrieval, run for that ident, and the Yes button and progress indicator
 * follow two loaded flags until both have answered. On edit the card or IBAN form is checked and
 * the model asks for a token. Its callback then creates or updates the customer, depending on
 * whether tribe info showed an existing customer id.
 */
package com.tordatix.clubapp.contract.account_setting_security_billing;

import com.stripe.android.model.Token;

import com.tordatix.clubapp.my_class.CheckToken;
import com.tordatix.clubapp.my_class.MyPattern;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyState;
import com.tordatix.clubapp.my_class.TribeSort;
import com.tordatix.clubapp.my_model.StripeCustomer;
import com.tordatix.clubapp.my_model.Tribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingPresenter implements BillingMvp.Presenter {

    // Widgets
    private BillingMvp.View view;

    // Class
    private BillingMvp.Model model;

    /**
     * Shared preferences singleton: the constructor reuses the existing instance when one has been
     * created, and otherwise builds it from the application context. It supplies the stored auth
     * "token" and the "admjson" admin tribe list.
     */
    private MyPreferences prefs;

    /**
     * Raw admin tribe array parsed from the "admjson" preference in getTribes; replaced on each
     * call.
     */
    private JSONArray admTribeJson;
    private TribeSort tribeSort;
    /**
     * Every admin tribe from admjson, used by isIdentAdm for membership checks; the spinner lists
     * below hold only the top-level subset.
     */
    private List<Tribe> admTribeList;
    /**
     * Spinner labels: index 0 is a placeholder, so the label at position p belongs to
     * tribeIdentList entry p - 1.
     */
    private List<String> tribeNameList;
    /**
     * Idents of the top-level tribes in the same order as their labels, without the placeholder;
     * getPosFromIdent and onTribeSpinnerItemSelected convert between the two indexings.
     */
    private List<String> tribeIdentList;

    // Vars
    private int ident;

    /**
     * Read from the launch bundle; when true, the spinner is hidden and the bundle's ident is
     * loaded directly in onResume.
     */
    private boolean fromTribe;
    private boolean ibanChecked;
    /**
     * Starts true in the constructor, so the card form is the default; onEditClicked reads it to
     * choose between card and IBAN validation.
     */
    private boolean cardChecked;
    /**
     * Cleared by resetLoad and set once the customer request has answered or was skipped;
     * onLoadFinished needs it and tribeInfoLoaded both true.
     */
    private boolean customerLoaded;
    private boolean tribeInfoLoaded;
    private boolean error;
    /**
     * Taken from the tribe info response (non-empty stripe_client_id) and passed to token
     * creation, so that createTokenSuccess chooses between updating and creating the customer.
     */
    private boolean alreadyCustomer;


    BillingPresenter(BillingMvp.View view) {

        this.view = view;

        // The model receives this presenter so that it can call back the *Response and
        // createToken* methods when requests complete.
        this.model = new BillingModel(this, view.getContext());

        this.prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(view.getContext().getApplicationContext());

        // Card entry is the default mode until onDebitCardChecked switches it.
        this.cardChecked = true;

        this.tribeIdentList = new ArrayList<>();
        this.tribeNameList  = new ArrayList<>();
        this.admTribeList   = new ArrayList<>();
        this.admTribeJson   = new JSONArray();
        this.tribeSort      = new TribeSort();

        // Runs last so that fromTribe and ident are set before onResume decides between the
        // spinner path and the direct load.
        getFromBundle();

    }

    /******************************* METHODS *****************************************************/

    /**
     * Method that reloads tribe info and customer data for the given tribe
     */
    private void getAllData(int tribeIdent) {

        view.resetViews();
        // Marks both loads pending first, which shows progress and disables Yes, so a fast or
        // skipped request cannot enable the button before the other is reissued.
        resetLoad();
        getTribeInfo(tribeIdent);
        retrieveCustomer(tribeIdent);

    }

    /**
     * <b>getFromBundle</b><br>
     * <p>
     * This method retrieve incoming data from another activity
     */
    private void getFromBundle() {

        // With no bundle, fromTribe stays false and ident stays 0, so onResume takes the spinner
        // and email path.
        if (view.getBundle() != null) {
            fromTribe = view.getBundle().getBoolean("fromTribe");
            ident = view.getBundle().getInt("ident");

        }
    }

    /**
     * <b>isIdentAdm</b><br>
     * <p>
     * Return "true" if tribe identifiant is amongst admin list, otherwise return "false"
     */
    private boolean isIdentAdm(String tribeIdent) {

        // The result starts true for a non-empty list and only turns false at the last element when
        // nothing matched; an empty admin list returns false.
        boolean defaultValue = !admTribeList.isEmpty();

        int    counter       = 0;

        for (int i = 0; i < admTribeList.size(); i++) {

            if (admTribeList.get(i).getIdent().equals(tribeIdent)) {
                counter += 1;
            }

            // Example: admin idents [5, 8, 9] searching "8" gives counter 1 at i = 1, so the
            // result stays true; searching "7" reaches i = 2 with counter 0 and returns false.
            if (i == admTribeList.size() - 1 && counter == 0) {
                defaultValue = false;
            }

        }

        return defaultValue;

    }

    /**
     * <b> onLoadFinished</b><br><br>
     *
     * Method that is called when all data are loaded
     */
    private void onLoadFinished() {

        // Both flags must be true: with only tribeInfoLoaded set, progress stays visible and Yes
        // stays disabled until the customer callback arrives.
        if (tribeInfoLoaded && customerLoaded) {
            view.enableYesButton();
            view.hideProgress();
        } else {
            view.showProgress();
            view.disableYesButton();
        }

    }

    /**
     * <b> resetLoad</b><br><br>
     *
     * Method that resets the loading state
     */
    private void resetLoad() {

        tribeInfoLoaded = false;
        customerLoaded  = false;
        error           = false;

        // Both flags are false here, so this call always shows progress and disables the Yes
        // button.
        onLoadFinished();

    }

    /*********************************** INTERFACE METHODS ***************************************/

    /**************************************** IMPLEMENTING BillingMvp.Presenter ******************************************/

    @Override
    public void createCustomer(String token) {

        // Without a stored auth token nothing is built or sent.
        if (prefs.contains("token")) {
            JSONObject content = new JSONObject();
            JSONObject stripeToken   = new JSONObject();

            try {

                // The token id is wrapped as {"id": token} under stripeToken, the same key that
                // updateCustomer fills with a fuller object.
                stripeToken.put("id", token);

                content.put("env_slug", view.getStringSlug());
                content.put("stripeToken", stripeToken);
                content.put("ident", ident);
                content.put("stripeEmail", view.getEmailEt());

                // Company and VAT numbers are sent only when their switches are on; otherwise the
                // keys are absent from the request.
                if (view.getEntNumberSwChecked()) {
                    content.put("entreprise_number", view.getEntNumEt());
                }

                if (view.getVatNumberSwChecked()) {
                    content.put("vat_number", view.getVatNumEt());
                }

                // Straties
                if (view.getStringSlug().equals("straties")) {

                    // If both pricing options report true, the yearly put replaces the monthly
                    // value, because JSONObject.put overwrites an existing key.
                    if (view.isPricingMonthly()) {
                        content.put("strat_rec", "monthly");
                    }

                    if (view.isPricingYearly()) {
                        content.put("strat_rec", "yearly");
                    }

                }

            } catch (JSONException e) {
                // A null content marks the build failure, so the check below reports an error
                // instead of sending a partial body.
                content = null;
            }

            if (content != null) {
                // Uses the ident field, set from the bundle or the spinner, both in the path and
                // in the body.
                model.createCustomerRequest(prefs.getToken(), ident, content);
            } else {
                view.showSnackError();
                view.hideProgress();
            }

        }

    }

    @Override
    public void createCustomerResponse(JSONObject response) {

        try {

            if (response != null) {

                // Only RESP "1" counts as success and closes the screen. A missing RESP key throws
                // JSONException and lands in the same error handling as a failure code.
                if (response.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                } else {
                    view.hideProgress();
                    view.showSnackError();
                }

            } else {
                view.hideProgress();
                view.showSnackError();
            }

        } catch (JSONException e) {
            view.hideProgress();
            view.showSnackError();
        }

    }

    @Override
    public void createTokenError() {
        // Called by the model when Stripe token creation fails; clears the progress that
        // onEditClicked showed.
        view.hideProgress();
        view.showSnackError();
    }

    @Override
    public void createTokenSuccess(Token token, boolean alreadyCustomer, boolean hasCard) {

        // An existing customer gets the whole token through updateCustomer. A new one is created
        // from the token id returned by getId() alone.
        if (alreadyCustomer) {
            updateCustomer(token, hasCard);
        } else {
            createCustomer(token.getId());
        }

    }

    @Override
    public int getPosFromIdent(String ident) {

        // Example: tribeIdentList ["12", "40"] with ident "40" breaks at i = 1 and returns 2, the
        // spinner position after the placeholder. An ident that is not found leaves pos 0 and
        // returns 1.
        int pos = 0;

        for (int i = 0; i < tribeIdentList.size(); i++) {

            if (tribeIdentList.get(i).equals(ident)) {
                pos = i;
                break;
            }

        }

        return pos + 1;

    }

    @Override
    public void getTribeInfo(int ident) {

        // Ident 0 means no tribe is selected. The flag is set at once so the load state does not
        // wait for a request that was never sent.
        if (prefs.contains("token") && ident != 0) {
            model.getTribeInfoRequest(prefs.getToken(), ident);
        } else {
            tribeInfoLoaded = true;
            onLoadFinished();
        }
    }

    @Override
    public void getTribeInfoResponse(JSONObject response) {

        try {

            // alreadyCustomer changes only on a RESP "1" response; on failure it keeps its
            // previous value. A null or empty stripe_client_id counts as no customer.
            if (response != null && response.getString("RESP").equals("1")) {

                JSONObject msg = response.getJSONObject("MSG");

                if (msg.isNull("stripe_client_id") || msg.getString("stripe_client_id").isEmpty()) {
                    alreadyCustomer = false;
                } else {
                    alreadyCustomer = true;
                }

            }

            // The flag is set even when the response failed or could not be parsed, so the
            // progress indicator cannot hang.
            tribeInfoLoaded = true;
            onLoadFinished();

        } catch (JSONException e) {

            tribeInfoLoaded = true;
            onLoadFinished();

        }

    }

    @Override
    public void getTribes() {

        // When admjson is absent or empty, nothing is done and the spinner adapter is not set.
        if (prefs.contains("admjson") && !prefs.getString("admjson").equals("")) {

            try {

                // Clearing first keeps repeated onResume calls from appending duplicate labels and
                // idents.
                tribeNameList.clear();
                tribeIdentList.clear();
                admTribeJson = new JSONArray(prefs.getString("admjson"));
                admTribeList = tribeSort.jsonToList(admTribeJson, true);

                if (admTribeList != null) {

                    // Keeping only top-level tribes
                    for (int i = 0; i < admTribeList.size(); i++) {

                        // A tribe is listed when its ident equals its ida or its parent is "0";
                        // other admin tribes stay in admTribeList for isIdentAdm only.
                        if (admTribeList.get(i).getIdent().equals(admTribeList.get(i).getIda()) || admTribeList.get(i).getIdparent().equals("0")) {

                            this.tribeNameList.add(admTribeList.get(i).getEntname());
                            this.tribeIdentList.add(admTribeList.get(i).getIdent());
                            admTribeList.get(i).setAdded(true);

                        }

                    }

                    // The placeholder inserted at index 0 creates the one-position offset that
                    // getPosFromIdent adds and onTribeSpinnerItemSelected subtracts.
                    tribeNameList.add(0, view.getStringTribe());
                    view.setTribeSpinnerAdapter(tribeNameList);

                } else {
                    // A null list from jsonToList shows a single no-tribe label, as does a parse
                    // failure below.
                    tribeNameList.clear();
                    tribeNameList.add(view.getStringNoTribe());
                    view.setTribeSpinnerAdapter(tribeNameList);

                }

            } catch (JSONException e) {

                tribeNameList.clear();
                tribeNameList.add(view.getStringNoTribe());
                view.setTribeSpinnerAdapter(tribeNameList);

            }

        }

    }

    @Override
    public void hasBeenOpenedFromEmail() {

        if (view.getUriFromEmail() != null) {

            String  uri         = String.valueOf(view.getUriFromEmail());

            // Getting ident
            int indexDoubleSlash    = uri.indexOf("/t/");
            int indexAdmin          = uri.indexOf("/admin/");

            // Takes the text between "/t/" and "/admin/": for a path containing "/t/42/admin/",
            // indexOf("/t/") + 3 skips the marker and the result is "42". The URI is expected to
            // contain both markers with "/t/" first; otherwise substring throws.
            String tribeIdent       = uri.substring(indexDoubleSlash + 3 , indexAdmin);

            // getTribes runs before this in onResume, so admTribeList and tribeIdentList are
            // already filled for the lookup.
            boolean isIdentAdm      = isIdentAdm(tribeIdent);
            int     pos             = 0;

            if (isIdentAdm) {
                pos = getPosFromIdent(tribeIdent);
                view.setSpinnerSelection(pos);
            } else {

                // Not an admin of this tribe
                view.finishActivityWithError();

            }

        }


    }

    @Override
    public void onCancelClicked() {
        view.finishActivity();
    }

    @Override
    public void onCreditCardChecked(boolean checked, boolean keyEvent) {

        // Acts only when the switch is checked and keyEvent is true, so unchecks and changes
        // without a key event leave the mode and layouts unchanged.
        if (checked && keyEvent) {
            cardChecked = true;
            ibanChecked = false;
            view.hideDirectDebitLayout();
            view.showCreditCardLayout();
        }

    }

    @Override
    public void onDebitCardChecked(boolean checked, boolean keyEvent) {

        if (checked && keyEvent) {
            cardChecked = false;
            ibanChecked = true;
            view.hideCreditCardLayout();
            view.showDirectDebitLayout();
        }

    }

    @Override
    public void onEditClicked() {

        //Credit card
        if (cardChecked) {

            // Every address field and the email are required on the card path, together with a
            // card object from the view.
            if (view.getCard() == null
                    || view.getHolderEt().isEmpty()
                    || view.getEmailEt().isEmpty()
                    || view.getAddress1Et().isEmpty()
                    || view.getCityEt().isEmpty()
                    || view.getStateEt().isEmpty()
                    || view.getZipEt().isEmpty()
                    ) {

                view.showSnackFillField();

            } else if (view.getStringSlug().equals("straties") && !view.isPricingMonthly() && !view.isPricingYearly()) {

                view.showSnackNoPricing();

            } else {

                // A token is requested only when getCard().validateCard() is true. Progress is shown only
                // once a request is actually sent.
                if (view.getCard().validateCard()) {

                    view.showProgress();
                    // alreadyCustomer is handed to the model so that its createTokenSuccess
                    // callback routes to updateCustomer or createCustomer.
                    model.createTokenCard(view.getStripe(), view.getCard(), alreadyCustomer);

                } else {
                    view.showSnackValidCard();
                }

            }

        // Iban
        } else {

            // The IBAN path requires the same holder, email and address fields as the card path,
            // with the IBAN in place of the card.
            if (view.getIbanEt().isEmpty()
                    || view.getHolderEt().isEmpty()
                    || view.getEmailEt().isEmpty()
                    || view.getAddress1Et().isEmpty()
                    || view.getCityEt().isEmpty()
                    || view.getStateEt().isEmpty()
                    || view.getZipEt().isEmpty()
                    ) {

                view.showSnackFillField();

            } else if (view.getStringSlug().equals("straties") && !view.isPricingMonthly() && !view.isPricingYearly()) {

                view.showSnackNoPricing();

            } else if (MyPattern.matchIban(view.getIbanEt())) {

                view.showProgress();
                model.createTokenIban(view.getStripe(), view.getIbanEt(), view.getCountryCode(), alreadyCustomer);

            } else {
                view.showSnackValidIban();
            }

        }

    }

    @Override
    public void onEntNumChecked(boolean checked, boolean keyEvent) {

        // Unlike the payment switches, any call that is not both checked and from a key event
        // hides the field.
        if (checked && keyEvent) {
            view.showEntNumTil();
        } else {
            view.hideEntNumTil();
        }

    }

    @Override
    public void onIbanTextChanged() {

        // The check waits until at least 15 characters are typed so that a partial IBAN is not
        // flagged. This method only sets the error and never clears it.
        if (view.getIbanEditable().length() >= 15 && !MyPattern.matchIban(view.getIbanEditable().toString().trim())) {
            view.setIbanError();
        }

    }

    @Override
    public void onPause() {
        // Global foreground flag shared through MyState; onResume sets it back to true.
        MyState.appOnForeground = false;
    }

    @Override
    public void onResume() {
        MyState.appOnForeground = true;

        // The CheckToken instance is created and discarded, so all of its effect happens in its
        // constructor.
        new CheckToken(view.getContext());

        // App is not opened from tribe
        if (!fromTribe) {

            // Spinner path: getTribes must fill the lists before hasBeenOpenedFromEmail looks up
            // the ident and selects a position.
            view.showSpinnerLayout();

            getTribes();
            hasBeenOpenedFromEmail();

        } else {

            view.hideSpinnerLayout();
            // Direct path: the bundle ident is loaded without building the tribe lists.
            getAllData(ident);

        }


    }

    @Override
    public void onTribeSpinnerItemSelected(int position) {

        // Position 0 is the placeholder label, so no tribe is chosen and the Yes button stays
        // disabled.
        if (position == 0) {
            view.disableYesButton();
            view.hideInfoLayout();

        } else {

           // Example: position 2 reads tribeIdentList index 1. Integer.parseInt throws
           // NumberFormatException if that ident is not numeric.
           ident = Integer.parseInt(tribeIdentList.get(position - 1));
           getAllData(ident);

        }

    }

    @Override
    public void onVatNumChecked(boolean checked, boolean keyEvent) {

        if (checked && keyEvent) {
            view.showVatNumTil();
        } else {
            view.hideVatNumTil();
            view.hideVatNumTil();
        }

    }

    @Override
    public void retrieveCustomer(int ident) {

        // Same skip rule as getTribeInfo: no auth token or ident 0 marks the customer as loaded at
        // once.
        if (prefs.contains("token") && ident != 0) {
            model.retrieveCustomerRequest(prefs.getToken(), ident);
        } else {
            customerLoaded = true;
            onLoadFinished();
        }

    }

    @Override
    public void retrieveCustomerResponse(JSONObject response) {

        try {

            if (response != null) {

                // Data are returned
                if (response.getString("RESP").equals("1")) {

                    StripeCustomer customer = new StripeCustomer();

                    // No data available
                    if (response.getString("MSG").isEmpty()) {

                        // Straties - No customer
                        if (view.getStringSlug().equals("straties")) {
                            // Pricing is offered only for the "straties" slug with no customer; an
                            // existing customer hides it below and gets a pricing set from its
                            // subscriptions.
                            view.showPricingLayout();
                        }


                    // Data available
                    } else {

                        view.hidePricingLayout();

                        JSONObject msg  = response.getJSONObject("MSG");

                        JSONObject sources     = msg.getJSONObject("sources");
                        JSONArray  dataSources = sources.getJSONArray("data");

                        JSONObject emptySubs       = msg.getJSONObject("subscriptions");
                        JSONArray  subscriptions   = emptySubs.getJSONArray("data");

                        // Only the first payment source is read. An empty sources array throws
                        // JSONException, which the catch turns into loaded plus an error snackbar.
                        JSONObject dataSource   = dataSources.getJSONObject(0);
                        JSONObject metadata     = msg.getJSONObject("metadata");

                        // VAT is set only when tax_info is present; otherwise the customer's VAT
                        // stays unset, and setBillingInfo's null check skips it.
                        if (!msg.isNull("tax_info")) {
                            JSONObject taxInfo = msg.getJSONObject("tax_info");

                            String vatNo;

                            if (!taxInfo.isNull("tax_id")) {
                                vatNo = taxInfo.getString("tax_id");
                            } else {
                                vatNo = "";
                            }

                            customer.setVat_number(vatNo);

                        }

                        String  id;

                        if (msg.isNull("id")) {
                            id = "";
                        } else {
                            id = msg.getString("id");
                        }

                        customer.setId(id);

                        String  name;

                        // Each missing or null field becomes "" so that setBillingInfo always
                        // passes strings to the view setters.
                        if (dataSource.isNull("name")) {
                            name = "";
                        } else {
                            name = dataSource.getString("name");
                        }

                        customer.setName(name);

                        String  email;

                        if (msg.isNull("email")) {
                            email = "";
                        } else {
                            email = msg.getString("email");
                        }

                        customer.setEmail(email);

                        String  address_line1;

                        if (dataSource.isNull("address_line1")) {
                            address_line1 = "";
                        } else {
                            address_line1 = dataSource.getString("address_line1");
                        }

                        customer.setAddress_line1(address_line1);

                        String address_line2;

                        if (dataSource.isNull("address_line2")) {
                            address_line2 = "";
                        } else {
                            address_line2 = dataSource.getString("address_line2");
                        }

                        customer.setAddress_line2(address_line2);

                        String  address_city;

                        if (dataSource.isNull("address_city")) {
                            address_city = "";
                        } else {
                            address_city = dataSource.getString("address_city");
                        }

                        customer.setAddress_city(address_city);

                        String  address_state;

                        if (dataSource.isNull("address_state")) {
                            address_state = "";
                        } else {
                            address_state = dataSource.getString("address_state");
                        }

                        customer.setAddress_state(address_state);

                        String  address_zip;

                        if (dataSource.isNull("address_zip")) {
                            address_zip = "";
                        } else {
                            address_zip = dataSource.getString("address_zip");
                        }

                        customer.setAddress_zip(address_zip);

                        String entNumber;

                        // The company number comes from metadata.business_id, which is checked
                        // with has() as well as isNull(), so a missing key does not throw.
                        if (metadata.has("business_id") && !metadata.isNull("business_id")) {
                            entNumber = metadata.getString("business_id");
                        } else {
                            entNumber = "";
                        }

                        customer.setEntreprise_number(entNumber);

                        setBillingInfo(customer);

                        // Yearly pricing is chosen if any subscription's plan interval is "year".
                        // No subscriptions, or only other intervals, select monthly.
                        boolean isYearSub = false;

                        // Setting subscription info
                        for (int i = 0; i < subscriptions.length(); i++) {
                            JSONObject subscription = subscriptions.getJSONObject(i);

                            JSONObject plan = subscription.getJSONObject("plan");

                            if (plan.getString("interval").equals("year")) {
                                isYearSub = true;
                                break;
                            }

                        }

                        if (isYearSub) {
                            view.setPricingYearly();
                        } else {
                            view.setPricingMonthly();
                        }

                    }

                    // Every branch, including failures and parse errors, sets customerLoaded so
                    // the load state can complete.
                    customerLoaded = true;
                    onLoadFinished();

                } else {
                    view.showSnackError();
                    customerLoaded = true;
                    onLoadFinished();
                }

            } else {
                customerLoaded = true;
                onLoadFinished();
                view.showSnackError();
            }


        } catch (JSONException e) {
            customerLoaded = true;
            onLoadFinished();
            view.showSnackError();
        }

    }

    @Override
    public void setBillingInfo(StripeCustomer customer) {

        // Copies the parsed customer into the form; the name, address and email setters receive ""
        // for missing values.
        view.setHolderEt(customer.getName());
        view.setEmailEt(customer.getEmail());
        view.setAddress1Et(customer.getAddress_line1());
        view.setAddress2Et(customer.getAddress_line2());
        view.setCityEt(customer.getAddress_city());
        view.setStateEt(customer.getAddress_state());
        view.setZipEt(customer.getAddress_zip());

        // Company and VAT numbers are written only when non-empty, so existing field contents are
        // not overwritten with blanks.
        if (customer.getEntreprise_number() != null && !customer.getEntreprise_number().isEmpty()) {
            view.setEntNumber(customer.getEntreprise_number());
        }

        if (customer.getVat_number() != null && !customer.getVat_number().isEmpty()) {
            view.setVatNumber(customer.getVat_number());
        }

    }

    @Override
    public void updateCustomer(Token token, boolean hasCard) {

        // As in createCustomer, nothing happens when no auth token is stored.
        if (prefs.contains("token")) {
            JSONObject content      = new JSONObject();
            JSONObject stripeToken  = new JSONObject();
            JSONObject stripeObj    = new JSONObject();

            try {

                // The source object is built only when hasCard is true and getCard() is non-null.
                // Otherwise only the top-level token fields are sent.
                if (hasCard && token.getCard() != null) {

                    // Mirrors the card's fields into a source object; the dynamic_last4 and
                    // tokenization_method entries are sent as empty strings.
                    stripeObj.put("id", token.getCard().getId());
                    stripeObj.put("object", token.getType());
                    stripeObj.put("brand", token.getCard().getBrand());
                    stripeObj.put("cvc_check", token.getCard().getCvcCheck());
                    stripeObj.put("exp_month", token.getCard().getExpMonth());
                    stripeObj.put("exp_year", token.getCard().getExpYear());
                    stripeObj.put("dynamic_last4", "");
                    stripeObj.put("last4", token.getCard().getLast4());
                    stripeObj.put("funding", token.getCard().getFunding());
                    stripeObj.put("name", token.getCard().getName());
                    stripeObj.put("address_line1", token.getCard().getAddressLine1());
                    stripeObj.put("address_line1_check", token.getCard().getAddressLine1Check());
                    stripeObj.put("address_line2", token.getCard().getAddressLine2());
                    stripeObj.put("address_city", token.getCard().getAddressCity());
                    stripeObj.put("address_state", token.getCard().getAddressState());
                    stripeObj.put("address_zip", token.getCard().getAddressZip());
                    stripeObj.put("address_zip_check", token.getCard().getAddressZipCheck());
                    stripeObj.put("address_country", token.getCard().getAddressCountry());
                    stripeObj.put("country", token.getCard().getCountry());
                    stripeObj.put("tokenization_method", "");

                    // The source object is stored under the key given by token.getType().
                    stripeToken.put(token.getType(), stripeObj);

                }

                // These token-level fields are sent whether or not a card source was built.
                stripeToken.put("id", token.getId());
                stripeToken.put("object", "token");
                stripeToken.put("type", token.getType());
                stripeToken.put("used", token.getUsed());
                stripeToken.put("livemode", token.getLivemode());

                if (view.getEntNumberSwChecked()) {
                    content.put("entreprise_number", view.getEntNumEt());
                }

                if (view.getVatNumberSwChecked()) {
                    content.put("vat_number", view.getVatNumEt());
                }

                content.put("stripeEmail", view.getEmailEt());
                // Unlike createCustomer, the update body carries no env_slug or strat_rec pricing
                // field.
                content.put("ident", ident);
                content.put("stripeToken", stripeToken);

            } catch (JSONException e) {
                content = null;
            }

            if (content != null) {
                // The ident field selects the tribe in both the request path and the body.
                model.updateCustomerRequest(prefs.getToken(), ident, content);
            } else {
                view.hideProgress();
                view.showSnackError();
            }

        }

    }

    @Override
    public void updateCustomerResponse(JSONObject response) {

        try {

            if (response != null) {

                // Same handling as createCustomerResponse: RESP "1" closes the screen, and
                // anything else, including a missing key, hides progress and shows an error.
                if (response.getString("RESP").equals("1")) {
                    view.finishActivityWithSuccess();
                } else {
                    view.hideProgress();
                    view.showSnackError();
                }

            } else {
                view.hideProgress();
                view.showSnackError();
            }

        } catch (JSONException e) {
            view.hideProgress();
            view.showSnackError();
        }

    }


}
