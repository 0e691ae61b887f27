/*
 * Robolectric tests of the billing screen against the fake server and the Stripe.testHandler hook.
 * Each test starts an AppHost and reaches billing in one of two ways: by tapping through account,
 * settings and security, or by launching a deep link to a tribe's billing path. It then drives the
 * form and checks the snackbar, toast or finish it gives. The handler decides which token a
 * submission gets, and with none set a submission is refused. Store rows are read while holding
 * the store's lock.
 */
package com.tordatix.clubapp.contract.account_setting_security_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.stripe.android.Stripe;
import com.stripe.android.model.BankAccount;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.tordatix.clubapp.AppHost;
import com.tordatix.clubapp.R;
import com.tordatix.clubapp.contract.account.AccountActivity;
import com.tordatix.clubapp.contract.account_setting.SettingActivity;
import com.tordatix.clubapp.contract.account_setting_security.SecurityActivity;
import com.tordatix.clubapp.contract.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * Clears the handler after each test, so the next test starts in the refused state.
     */
    @After
    public void unpaid() {
        Stripe.testHandler = null;
    }

    private static void type(Activity billing, int id, String text) {
        ((EditText) billing.findViewById(id)).setText(text);
    }

    private static void fillAddress(Activity billing) {
        type(billing, R.id.holderEt, "Ann Lee");
        type(billing, R.id.emailEt, "club@example.com");
        type(billing, R.id.address1Et, "Main Street 1");
        type(billing, R.id.cityEt, "Ghent");
        type(billing, R.id.stateEt, "OVL");
        type(billing, R.id.zipEt, "9000");
    }

    /** A user's tap: pressed while it clicks. */
    private static void tap(Activity activity, int id) {
        // The view is pressed only around the click and released after it, so a later tap starts
        // unpressed.
        activity.findViewById(id).setPressed(true);
        activity.findViewById(id).performClick();
        activity.findViewById(id).setPressed(false);
    }

    @Test
    public void cardIsRefusedUnpaidAndCreatesTheCustomerOnceAccepted() throws Exception {
        try (AppHost host = AppHost.start()) {
            MainActivity main = host.login("ann@example.com", "annpass1");
            main.findViewById(R.id.accountTv).performClick();
            host.await(AccountActivity.class).findViewById(R.id.settingsTv).performClick();
            host.await(SettingActivity.class).findViewById(R.id.securityTv).performClick();
            host.await(SecurityActivity.class).findViewById(R.id.billingTv).performClick();
            BillingActivity billing = host.await(BillingActivity.class);
            Spinner tribes = billing.findViewById(R.id.tribeSpinner);
            // The tribe spinner fills in asynchronously. The test waits for two entries and picks
            // index 1. The yes button is enabled only once that tribe's data has loaded.
            host.until("admin tribes", () -> tribes.getCount() == 2);
            tribes.setSelection(1);
            host.until("loaded", () -> billing.findViewById(R.id.yesButton).isEnabled());

            // The address is filled but the card widget is still empty, so this first submit must
            // end with the specify-fields snackbar.
            fillAddress(billing);
            billing.findViewById(R.id.yesButton).performClick();
            host.until("fill in", () -> billing.getString(R.string.specify_fields).equals(AppHost.snackbar(billing)));
            // Children 0, 1 and 2 of the card widget are taken here as number, expiry and CVC, so
            // the order of these lines depends on the widget's layout.
            ViewGroup card = billing.findViewById(R.id.cardInputWidget);
            ((EditText) card.getChildAt(0)).setText("4242424242424242");
            ((EditText) card.getChildAt(1)).setText("12/30");
            ((EditText) card.getChildAt(2)).setText("123");
            billing.findViewById(R.id.yesButton).performClick();
            // With no handler set, even a complete card is refused with the generic error. The
            // tribe's stripe_client_id stays null, so no customer was stored.
            host.until("refused", () -> billing.getString(R.string.error).equals(AppHost.snackbar(billing)));
            synchronized (host.server.store()) {
                assertTrue(host.server.store().entity(1).isNull("stripe_client_id"));
            }

            // The handler now wraps the card in a token. The next submit saves and finishes the
            // screen, and the customer found by the tribe's new stripe_client_id must hold the
            // typed email and that token.
            Stripe.testHandler = source -> new Token("tok_card1", "card", false, false, (Card) source);
            billing.findViewById(R.id.yesButton).performClick();
            host.until("saved", billing::isFinishing);
            synchronized (host.server.store()) {
                JSONObject customer = host.server.store().find("customers", "id",
                        host.server.store().entity(1).getString("stripe_client_id"));
                assertEquals("club@example.com", customer.getString("email"));
                assertEquals("tok_card1", customer.getString("token"));
            }
        }
    }

    @Test
    public void linkOpensTheCustomerAndSepaUpdatesIt() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("bob@example.com", "bobpass1");
            // A deep link to tribe 2's billing path opens the screen directly, prefilled with the
            // holder and email already on file.
            host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(host.server.baseUrl() + "club/t/2/admin/billing")));
            BillingActivity billing = host.await(BillingActivity.class);
            host.until("loaded", () -> billing.findViewById(R.id.yesButton).isEnabled());
            assertEquals("Bob Coach", ((EditText) billing.findViewById(R.id.holderEt)).getText().toString());
            assertEquals("teama@example.com", ((EditText) billing.findViewById(R.id.emailEt)).getText().toString());

            // Direct debit is chosen with a pressed tap rather than a bare click.
            tap(billing, R.id.directDebitRb);
            type(billing, R.id.emailEt, "teama.billing@example.com");
            // This IBAN differs only in its last digit from the one accepted below, and it must be
            // refused with the valid-IBAN snackbar.
            type(billing, R.id.ibanEt, "BE68539007547035");
            billing.findViewById(R.id.yesButton).performClick();
            host.until("bad iban", () -> billing.getString(R.string.error_valid_iban).equals(AppHost.snackbar(billing)));

            // A one-slot array captures the BankAccount the handler receives. The test can then
            // check that the account number is the typed IBAN and that the country code is BE, the
            // IBAN's first two letters.
            BankAccount[] sent = new BankAccount[1];
            Stripe.testHandler = source -> {
                sent[0] = (BankAccount) source;
                return new Token("tok_iban1", "bank_account", false, false, null);
            };
            type(billing, R.id.ibanEt, "BE68539007547034");
            billing.findViewById(R.id.yesButton).performClick();
            host.until("saved", billing::isFinishing);
            assertEquals("BE68539007547034", sent[0].getAccountNumber());
            assertEquals("BE", sent[0].getCountryCode());
            synchronized (host.server.store()) {
                // This customer is looked up by ident 2, the tribe in the link, not by a stripe
                // id.
                JSONObject customer = host.server.store().find("customers", "ident", 2);
                assertEquals("teama.billing@example.com", customer.getString("email"));
                assertEquals("tok_iban1", customer.getString("token"));
            }
        }
    }

    @Test
    public void linkToATribeTheUserDoesNotAdministerIsRefused() throws Exception {
        try (AppHost host = AppHost.start()) {
            host.login("cara@example.com", "carapass1");
            // Another user opens the same link. The screen must finish on its own and show the
            // no-right toast.
            Activity billing = host.launch(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(host.server.baseUrl() + "club/t/2/admin/billing")));
            host.until("refused", billing::isFinishing);
            assertEquals(billing.getString(R.string.no_right), ShadowToast.getTextOfLatestToast());
        }
    }
}
