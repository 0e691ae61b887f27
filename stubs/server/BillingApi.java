// Replacement of the app's REST backend (a stand-in, not the real server): the billing customer of
// a tribe. The payment service's tokens are opaque here: the customer keeps the token id and
// what the app sends beside it.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;

import org.json.JSONArray;
import org.json.JSONObject;

/** Getting the tribe's customer, creating it, updating it; for the tribe's admins. */
final class BillingApi {
    private BillingApi() {
    }

    static void register(Server s) {
        s.route("GET", "api/billing/customer/get/{ident}/t/{token}", BillingApi::get);
        s.route("POST", "api/billing/customer/create/{ident}/t/{token}", BillingApi::create);
        s.route("PUT", "api/billing/customer/update/{ident}/t/{token}", BillingApi::update);
    }

    /** The administered entity of the path, or an answer refusing the request. */
    private static JSONObject adminEntity(Server.Request r) {
        long ident = r.longParam("ident");
        if (!r.store.adminIdents(r.user().optLong("iduser")).contains(ident)) {
            throw new Server.Answer(fail("NO_RIGHT"));
        }
        return r.store.entity(ident);
    }

    private static JSONObject customerOf(Store store, JSONObject entity) {
        return entity.isNull("stripe_client_id") ? null
                : store.find("customers", "id", entity.optString("stripe_client_id"));
    }

    // The customer as the payment service shows it, or "" when the tribe has none
    private static JSONObject get(Server.Request r) {
        JSONObject c = customerOf(r.store, adminEntity(r));
        if (c == null) return ok("MSG", "");
        JSONObject source = obj("name", c.opt("name"), "address_line1", c.opt("address_line1"),
                "address_line2", c.opt("address_line2"), "address_city", c.opt("address_city"),
                "address_state", c.opt("address_state"), "address_zip", c.opt("address_zip"));
        JSONArray subscriptions = new JSONArray();
        if (!c.isNull("interval")) subscriptions.put(obj("plan", obj("interval", c.opt("interval"))));
        return ok("MSG", obj("id", c.optString("id"), "email", c.opt("email"),
                "metadata", obj("business_id", c.opt("business_id")),
                "tax_info", c.isNull("vat_number") ? null : obj("tax_id", c.opt("vat_number")),
                "sources", obj("data", new JSONArray().put(source)),
                "subscriptions", obj("data", subscriptions)));
    }

    /** Copies what the app sent into the customer: e-mail, numbers, plan, and a card's holder and address. */
    private static void fill(JSONObject c, JSONObject body) {
        JSONObject token = body.optJSONObject("stripeToken");
        Server.put(c, "token", token == null ? null : token.optString("id"));
        Server.put(c, "email", body.optString("stripeEmail"));
        Server.put(c, "business_id", body.has("entreprise_number") ? body.optString("entreprise_number") : null);
        Server.put(c, "vat_number", body.has("vat_number") ? body.optString("vat_number") : null);
        if (body.has("strat_rec")) Server.put(c, "interval", body.optString("strat_rec").equals("yearly") ? "year" : "month");
        JSONObject card = token == null ? null : token.optJSONObject("card");
        if (card != null) {
            for (String k : new String[] {"name", "address_line1", "address_line2", "address_city", "address_state", "address_zip"}) {
                Server.put(c, k, card.isNull(k) ? null : card.optString(k));
            }
        }
    }

    // A new customer for the tribe, from the payment service's token
    private static JSONObject create(Server.Request r) {
        JSONObject entity = adminEntity(r);
        if (customerOf(r.store, entity) != null) return fail("ALREADY_CUSTOMER");
        if (r.body.optJSONObject("stripeToken") == null) return fail("NO_TOKEN");
        JSONObject c = r.store.insert("customers", obj("id", "cus_" + Store.randomHex(7), "ident", entity.optLong("ident"),
                "name", "", "address_line1", "", "address_line2", null, "address_city", "", "address_state", "", "address_zip", ""));
        fill(c, r.body);
        Server.put(entity, "stripe_client_id", c.optString("id"));
        return ok();
    }

    // The tribe's customer gets the new token and what was typed
    private static JSONObject update(Server.Request r) {
        JSONObject c = customerOf(r.store, adminEntity(r));
        if (c == null) return fail("NO_CUSTOMER");
        if (r.body.optJSONObject("stripeToken") == null) return fail("NO_TOKEN");
        fill(c, r.body);
        return ok();
    }
}
