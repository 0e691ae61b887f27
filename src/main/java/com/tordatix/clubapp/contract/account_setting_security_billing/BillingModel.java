/*
 * Performs the billing screen's network work and reports each result back to the presenter. REST
 * calls go through one Volley queue owned by this model, to URLs built from the rest_url resource,
 * an API path, the tribe id and a trailing string after "/t/". Each success passes the JSON
 * response and each failure passes null, so the presenter has to treat null as an error. Card and
 * IBAN details are turned into tokens through the Stripe client the view supplies, and the result
 * goes to createTokenSuccess or createTokenError. Create and update calls send a JSON body and are
 * never retried.
 */
package com.tordatix.clubapp.contract.account_setting_security_billing;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.BankAccount;
import com.stripe.android.model.Card;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

public class BillingModel implements BillingMvp.Model {
    private Context context;
    private BillingMvp.Presenter presenter;
    private RequestQueue queue;

    /**
     * The queue is built from the given context and lives as long as this model.
     */
    BillingModel(BillingMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
    }

    // =========================================================================
    // TO RETRIEVE NECESSARY INFORMATION TO EDIT / DISPLAY
    // =========================================================================

    @Override
    public void getTribeInfoRequest(String url, int idTribe) {
        // The incoming string becomes the final path segment, e.g. for tribe 7 the URL is rest_url
        // + "api/entity/7/t/" + that string.
        url = context.getResources().getString(R.string.rest_url) + "api/entity/" + idTribe +
                "/t/" + url;

        // 0 = GET
        JsonObjectRequest stripeCustomerRequest = new JsonObjectRequest(0, url, null,
                response -> presenter.getTribeInfoResponse(response),
                error -> presenter.getTribeInfoResponse(null));
        queue.add(stripeCustomerRequest);
    }

    @Override
    public void retrieveCustomerRequest(String url, int idTribe) {
        // Same URL pattern as above, under the customer lookup path.
        url = context.getResources().getString(R.string.rest_url) + "api/billing/customer/get/" +
                idTribe + "/t/" + url;

        // 0 = GET
        JsonObjectRequest stripeCustomerRequest = new JsonObjectRequest(0, url, null,
                response -> presenter.retrieveCustomerResponse(response),
                error -> presenter.retrieveCustomerResponse(null));
        queue.add(stripeCustomerRequest);
    }

    // =========================================================================
    // TO CREATE CARD TOKEN / CUSTOMER / UPDATE CUSTOMER NECESSARY FOR REGISTRATION
    // =========================================================================

    @Override
    public void createTokenCard(Stripe stripe, Card card, boolean existingCard) {
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(com.stripe.android.model.Token token) {
                // The final true marks a card token; createTokenIban sends false through the same
                // callback.
                presenter.createTokenSuccess(token, existingCard, true);
            }

            @Override
            public void onError(Exception e) {
                presenter.createTokenError();
            }
        });
    }

    @Override
    public void createTokenIban(Stripe stripe, String iban, String countryCode,
                                boolean ibanAlreadyExistOnCustomer) {
        // Built from the IBAN and country code read from the view, with the currency fixed to
        // euro.
        BankAccount debitCardParams = new BankAccount(iban, countryCode, "eur", "");
        stripe.createBankAccountToken(debitCardParams, new TokenCallback() {
            @Override
            public void onSuccess(com.stripe.android.model.Token token) {
                presenter.createTokenSuccess(token, ibanAlreadyExistOnCustomer, false);
            }

            @Override
            public void onError(Exception e) {
                presenter.createTokenError();
            }
        });
    }

    @Override
    public void createCustomerRequest(String email, int idTribe, JSONObject customer) {
        String url = context.getResources().getString(R.string.rest_url) + "api/billing/customer/create/" +
                idTribe + "/t/" + email;

        // 1 = POST
        Request<JSONObject> request = new JsonObjectRequest(1, url, customer,
                response -> {
                    presenter.createCustomerResponse(response);
                },
                error -> {
                    presenter.createCustomerResponse(null);
                });
        // Timeout of 10 seconds, zero retries and backoff multiplier 1, so a create that times out
        // is reported as a failure instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        queue.add(request);
    }

    @Override
    public void updateCustomerRequest(String email, int idTribe, JSONObject customerJsonObj) {
        String url = context.getResources().getString(R.string.rest_url) + "api/billing/customer/update/" +
                idTribe + "/t/" + email;

        // 2 = PUT
        Request<JSONObject> stripeCustomerRequest = new JsonObjectRequest(2, url, customerJsonObj,
                response -> {
                    presenter.updateCustomerResponse(response);
                },
                error -> {
                    presenter.updateCustomerResponse(null);
                });
        // Same no-retry policy as creation, so an update is never sent twice.
        stripeCustomerRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        queue.add(stripeCustomerRequest);
    }
}
