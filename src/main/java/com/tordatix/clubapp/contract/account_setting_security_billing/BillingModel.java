package com.tordatix.clubapp.contract.account_setting_security_billing;

import android.content.Context;

import c.a.a.e_2;
import c.a.a.n;
import c.a.a.o;
import c.a.a.w.l;
import c.e.a.e0;
import c.e.a.p0;
import c.e.a.s0.b_2;
import c.e.a.s0.c_2;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

/**
 * Builds the REST URLs and sends the requests, reporting every outcome back to the presenter. A
 * failed request is reported as a null response.
 */
public class BillingModel implements BillingMvp.Model {
    private Context context;
    private BillingMvp.Presenter presenter;
    private o queue;

    BillingModel(BillingMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // One request queue per model instance, tied to the given context.
        queue = c.a.a.w.o.a(context);
    }

    // =========================================================================
    // TO RETRIEVE NECESSARY INFORMATION TO EDIT / DISPLAY
    // =========================================================================

    @Override
    public void getTribeInfoRequest(String url, int idTribe) {
        // The first argument is not a full URL; it becomes the last path segment after "/t/". With
        // idTribe 5 and "abc", the path ends "api/entity/5/t/abc".
        url = context.getResources().getString(R.string.rest_url) + "api/entity/" + idTribe +
                "/t/" + url;

        // 0 = GET
        l stripeCustomerRequest = new l(0, url, null,
                response -> presenter.getTribeInfoResponse(response),
                error -> presenter.getTribeInfoResponse(null));
        queue.a(stripeCustomerRequest);
    }

    @Override
    public void retrieveCustomerRequest(String url, int idTribe) {
        url = context.getResources().getString(R.string.rest_url) + "api/billing/customer/get/" +
                idTribe + "/t/" + url;

        // 0 = GET
        l stripeCustomerRequest = new l(0, url, null,
                response -> presenter.retrieveCustomerResponse(response),
                error -> presenter.retrieveCustomerResponse(null));
        queue.a(stripeCustomerRequest);
    }

    // =========================================================================
    // TO CREATE CARD TOKEN / CUSTOMER / UPDATE CUSTOMER NECESSARY FOR REGISTRATION
    // =========================================================================

    @Override
    public void createTokenCard(e0 stripe, c_2 card, boolean existingCard) {
        stripe.a(card, new p0() {
            @Override
            public void onSuccess(c.e.a.s0.l token) {
                // true marks the token as coming from a card; the IBAN path passes false.
                presenter.createTokenSuccess(token, existingCard, true);
            }

            @Override
            public void onError(Exception e) {
                presenter.createTokenError();
            }
        });
    }

    @Override
    public void createTokenIban(e0 stripe, String holder, String iban,
                                boolean ibanAlreadyExistOnCustomer) {
        // The IBAN token is always created with the currency "eur".
        b_2 debitCardParams = new b_2(holder, iban, "eur", "");
        stripe.a(debitCardParams, new p0() {
            @Override
            public void onSuccess(c.e.a.s0.l token) {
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
        n<JSONObject> request = new l(1, url, customer,
                response -> {
                    presenter.createCustomerResponse(response);
                },
                error -> {
                    presenter.createCustomerResponse(null);
                });
        // Create and update share the same explicit retry settings, while the two GET requests
        // keep the queue's defaults.
        request.setRetryPolicy(new e_2(10000, 0, 1.0F));
        queue.a(request);
    }

    @Override
    public void updateCustomerRequest(String email, int idTribe, JSONObject customerJsonObj) {
        String url = context.getResources().getString(R.string.rest_url) + "api/billing/customer/update/" +
                idTribe + "/t/" + email;

        // 2 = PUT
        n<JSONObject> stripeCustomerRequest = new l(2, url, customerJsonObj,
                response -> {
                    presenter.updateCustomerResponse(response);
                },
                error -> {
                    presenter.updateCustomerResponse(null);
                });
        stripeCustomerRequest.setRetryPolicy(new e_2(10000, 0, 1.0F));
        queue.a(stripeCustomerRequest);
    }
}
