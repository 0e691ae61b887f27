/*
 * Contract tying the billing screen's three roles together: View is implemented by
 * BillingActivity, Model by BillingModel, and Presenter by the BillingPresenter the activity
 * creates. Control runs from a View event to the Presenter to a Model request, then back through a
 * Presenter response method to View getters, setters and show/hide calls. Model results arrive on
 * the Presenter's response methods, which receive null when a request failed, and on
 * createTokenSuccess or createTokenError after Stripe tokenization.
 */
package com.tordatix.clubapp.contract.account_setting_security_billing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;

import com.stripe.android.Stripe;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import com.tordatix.clubapp.my_model.StripeCustomer;

import java.util.List;

import org.json.JSONObject;

public interface BillingMvp {
    /**
     * Implemented by BillingActivity; the getters read live widget state, so they return what is
     * on screen when called.
     */
    interface View {
        void print(String text);

        // ============== SIMPLE GETTER ================

        Bundle getBundle();

        Context getContext();

        Uri getUriFromEmail();

        Stripe getStripe();

        /**
         * Null until the IBAN field has been edited once.
         */
        Editable getIbanEditable();

        boolean isPricingMonthly();

        boolean isPricingYearly();

        String getStringSlug();

        String getStringTribe();

        String getStringNoTribe();

        // ======== GETTER USER EDITED INFO ============

        String getHolderEt();

        String getEmailEt();

        String getAddress1Et();

        String getAddress2Et();

        String getCityEt();

        String getStateEt();

        String getZipEt();

        /**
         * First two characters of the IBAN field; the field needs at least two characters.
         */
        String getCountryCode();

        String getIbanEt();

        String getEntNumEt();

        String getVatNumEt();

        /**
         * May be null when the card widget gives no card; otherwise it is the widget's card merged
         * with the holder and address fields.
         */
        Card getCard();

        boolean getEntNumberSwChecked();

        boolean getVatNumberSwChecked();

        // ======== SET INFO CHECK IF EXIST ============

        void setHolderEt(String holder);

        void setEmailEt(String email);

        void setAddress1Et(String address1);

        void setAddress2Et(String address2);

        void setCityEt(String city);

        void setStateEt(String state);

        void setZipEt(String zip);

        /**
         * Also turns the matching switch on and shows its field.
         */
        void setVatNumber(String vatNum);

        void setEntNumber(String entNum);

        /**
         * Gives the same result as getCard.
         */
        Card setAndGetCardInputWidgetInfo();

        void setIbanError();

        void setTribeSpinnerAdapter(List<String> tribeList);

        void setPricingMonthly();

        void setPricingYearly();

        /**
         * Also locks the spinner against further user changes.
         */
        void setSpinnerSelection(int selectedSpinnerPosition);

        // ================= SHOW HIDE ==================

        void showVatNumTil();

        void hideVatNumTil();

        void disableYesButton();

        void enableYesButton();

        void showEntNumTil();

        void hideEntNumTil();

        void showDirectDebitLayout();

        void hideDirectDebitLayout();

        void showCreditCardLayout();

        void hideCreditCardLayout();

        void showInfoLayout();

        void hideInfoLayout();

        void showPricingLayout();

        void hidePricingLayout();

        void showCardInMemoryTv();

        void hideCardInMemoryTv();

        void showDirectDebitTv();

        void hideDirectDebitTv();

        // =========== TOAST / Snackbar ================

        void showToastNoRight();

        void showToastUpdated();

        void showSnackError();

        void showSnackFillField();

        void showSnackNoPricing();

        void showSnackValidCard();

        void showSnackValidIban();

        // ============= OTHER STUFF ===================

        void finishActivity();

        void finishActivityWithError();

        void finishActivityWithSuccess();

        void resetViews();

        void showSpinnerLayout();

        void hideSpinnerLayout();

        void showProgress();

        void hideProgress();
    }

    /**
     * Event handlers take the new checked state plus isPressed, which tells a touch from a change
     * made in code.
     */
    interface Presenter {
        void onCreditCardChecked(boolean creditCard, boolean isPressed);

        void onDebitCardChecked(boolean directDebit, boolean isPressed);

        void onVatNumChecked(boolean isChecked, boolean isPressed);

        void onEntNumChecked(boolean isChecked, boolean isPressed);

        void onEditClicked();

        void onCancelClicked();

        void getTribeInfo(int idTribe);

        /**
         * Receives null on a request error, as do createCustomerResponse, updateCustomerResponse
         * and retrieveCustomerResponse.
         */
        void getTribeInfoResponse(JSONObject response);

        void onResume();

        void onPause();

        void createCustomer(String email);

        /**
         * cardOrIban is true for a card token and false for an IBAN token; the middle flag is
         * passed through unchanged from the create-token call.
         */
        void createTokenSuccess(Token token, boolean existingCard, boolean cardOrIban);

        void createTokenError();

        void createCustomerResponse(JSONObject response);

        void updateCustomerResponse(JSONObject response);

        void getTribes();

        void onIbanTextChanged();

        void hasBeenOpenedFromEmail();

        int getPosFromIdent(String identifier);

        void onTribeSpinnerItemSelected(int position);

        void setBillingInfo(StripeCustomer stripeCustomer);

        void retrieveCustomerResponse(JSONObject response);

        void retrieveCustomer(int idTribe);

        void updateCustomer(Token createTokenForUpdate, boolean ibanAlreadyExist);
    }

    /**
     * Implemented by BillingModel; every method is asynchronous and answers only through a
     * Presenter callback.
     */
    interface Model {
        /**
         * BillingModel appends this string after "/t/" in the request URL, as it also does for
         * retrieveCustomerRequest.
         */
        void getTribeInfoRequest(String email, int idTribe);

        void retrieveCustomerRequest(String email, int idTribe);

        void createTokenCard(Stripe stripe, Card card,
                             boolean existingCard);

        void createTokenIban(Stripe stripe, String iban,
                             String countryCode, boolean ibanAlreadyExistOnCustomer);

        /**
         * The email is the URL's last segment and customer is sent as the JSON body.
         */
        void createCustomerRequest(String email, int idTribe, JSONObject customer);

        void updateCustomerRequest(String email, int idTribe, JSONObject customer);
    }
}
