// Replacement of the app's REST backend (a stand-in, not the real server): tribes (entities),
// linked persons, invitations and the languages they are sent in.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Linked persons, one entity, membership statuses, sub-entities, inviting by e-mail or phone,
 * languages, my open invitations, accepting for me or a linked person, adding a linked person and
 * accepting for them.
 */
final class TribeApi {
    private TribeApi() {
    }

    static void register(Server s) {
        s.route("GET", "api/user/{iduser}/child/t/{token}", TribeApi::children);
        s.route("GET", "api/entity/{ident}/t/{token}", TribeApi::entity);
        s.route("GET", "api/entity/{ident}/admin/status/t/{token}", TribeApi::statuses);
        s.route("GET", "api/entity/getsubs/{ident}/u/{iduser}/t/{token}", TribeApi::subEntities);
        s.route("POST", "api/entity/admin/add/members/t/{token}", TribeApi::invite);
        s.route("GET", "api/lang", TribeApi::languages);
        s.route("GET", "api/invitation/getbyuser/env/{envId}/ov/{ov}/t/{token}", TribeApi::invitations);
        s.route("POST", "api/invitation/accept", TribeApi::accept);
        s.route("POST", "api/invitation/addandaccept", TribeApi::addAndAccept);
    }

    // The user's linked persons {iduser, iduser2, firstname, lastname}; MSG "" when none
    private static JSONObject children(Server.Request r) {
        long iduser = AuthApi.allowedUser(r);
        JSONArray out = new JSONArray();
        for (long id : r.store.childIds(iduser)) {
            JSONObject c = r.store.user(id);
            if (c == null) continue;
            out.put(obj("iduser", iduser, "iduser2", id, "firstname", Store.str(c, "firstname"),
                    "lastname", Store.str(c, "lastname"), "birthdate", c.opt("birthdate")));
        }
        return out.length() == 0 ? ok("MSG", "") : ok("MSG", out);
    }

    /** The entity when the token's user is a member of it or administers it, else a NO_RIGHT answer. */
    private static JSONObject visibleEntity(Server.Request r, long ident, boolean adminOnly) {
        long iduser = r.user().optLong("iduser");
        JSONObject e = r.store.entity(ident);
        if (e == null) throw new Server.Answer(fail("UNKNOWN_ENTITY"));
        boolean admin = r.store.adminIdents(iduser).contains(ident);
        if (!admin && (adminOnly || r.store.status(iduser, ident) == null)) {
            throw new Server.Answer(fail("NO_RIGHT"));
        }
        return e;
    }

    // The entity; logo (a URL) only when it has one, so the logo screen reports the lack
    private static JSONObject entity(Server.Request r) {
        JSONObject e = visibleEntity(r, r.longParam("ident"), false);
        JSONObject msg = obj("ident", e.optLong("ident"), "entname", e.optString("entname"),
                "parent", e.optLong("parent"), "stripe_client_id", e.opt("stripe_client_id"));
        if (!e.isNull("logo")) put(msg, "logo", e.optString("logo"));
        return ok("MSG", msg);
    }

    // The statuses an administrator may give {statuscode, idstatus}
    private static JSONObject statuses(Server.Request r) {
        visibleEntity(r, r.longParam("ident"), true);
        JSONArray out = new JSONArray();
        for (JSONObject st : r.store.table("statuses")) {
            out.put(obj("statuscode", st.optString("statuscode"), "idstatus", String.valueOf(st.optLong("idstatus"))));
        }
        return ok("DATA", out);
    }

    // The sub-entities of an administered entity {entname, ident}, depth-first
    private static JSONObject subEntities(Server.Request r) {
        if (r.longParam("iduser") != r.user().optLong("iduser")) return fail("NO_RIGHT");
        long ident = r.longParam("ident");
        visibleEntity(r, ident, true);
        JSONArray out = new JSONArray();
        for (JSONObject e : r.store.descendants(ident)) {
            out.put(obj("entname", e.optString("entname"), "ident", String.valueOf(e.optLong("ident"))));
        }
        return ok("DATA", out);
    }

    /** True for an e-mail address or an E.164 phone number. */
    private static boolean validTag(String tag) {
        return tag.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}") || tag.matches("\\+[1-9][0-9]{7,14}");
    }

    // {ident, entries:[{tag, idstatus, language, entities[]}]} → one invitation per tag and
    // entity (an open one is not made twice), and the message that would carry its code
    private static JSONObject invite(Server.Request r) {
        JSONObject user = r.user();
        long iduser = user.optLong("iduser");
        List<Long> mine = r.store.adminIdents(iduser);
        JSONArray entries = r.body.optJSONArray("entries");
        if (entries == null || entries.length() == 0) return fail("NO_ENTRY");
        List<JSONObject> made = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject en = entries.optJSONObject(i);
            String tag = en == null ? "" : en.optString("tag").trim();
            JSONArray ents = en == null ? null : en.optJSONArray("entities");
            if (!validTag(tag)) return fail("WRONG_TAG");
            if (ents == null || ents.length() == 0) {
                ents = new JSONArray().put(r.body.optString("ident"));
            }
            JSONObject status = r.store.get("statuses", en.isNull("idstatus") ? 1 : en.opt("idstatus"));
            if (status == null) return fail("WRONG_STATUS");
            String lang = en.isNull("language") ? "en" : en.optString("language");
            for (int k = 0; k < ents.length(); k++) {
                if (ents.isNull(k)) continue;
                long ident;
                try {
                    ident = Long.parseLong(ents.optString(k).trim());
                } catch (NumberFormatException e) {
                    return fail("UNKNOWN_ENTITY");
                }
                if (!mine.contains(ident)) return fail("NO_RIGHT");
                made.add(obj("ident", ident, "inviter", iduser, "tag", tag,
                        "idstatus", status.optLong("idstatus"), "language", lang));
            }
        }
        for (JSONObject inv : made) {
            boolean open = false;
            for (JSONObject old : r.store.where("invitations", "tag", inv.optString("tag"))) {
                if (!old.optBoolean("accepted") && old.optLong("ident") == inv.optLong("ident")) open = true;
            }
            if (open) continue;
            String code = Store.randomHex(6);
            put(inv, "code", code);
            put(inv, "accepted", false);
            put(inv, "iduser", null);
            r.store.insert("invitations", inv);
            JSONObject e = r.store.entity(inv.opt("ident"));
            r.store.insert("mails", obj("to", inv.optString("tag"), "subject", "Invitation: " + e.optString("entname"),
                    "language", inv.optString("language"), "code", code,
                    "sent", LocalDateTime.now().format(AuthApi.SQL)));
        }
        return ok();
    }

    // The languages invitations can be sent in, keyed by code
    private static JSONObject languages(Server.Request r) {
        JSONObject out = new JSONObject();
        for (JSONObject l : r.store.table("languages")) {
            put(out, l.optString("code"), obj("code", l.optString("code"), "name_abstract", l.optString("name_abstract")));
        }
        return ok("languages", out);
    }

    // The user's open invitations in the environment, with the inviter's name (key "msg")
    private static JSONObject invitations(Server.Request r) {
        JSONObject user = r.user();
        long env = r.longParam("envId");
        JSONArray out = new JSONArray();
        for (JSONObject inv : r.store.openInvitations(user)) {
            JSONObject e = r.store.entity(inv.opt("ident"));
            if (e == null || e.optLong("env_id") != env) continue;
            JSONObject by = r.store.user(inv.opt("inviter"));
            out.put(obj("id", inv.optLong("id"), "code", inv.optString("code"), "ident", e.optLong("ident"),
                    "entname", e.optString("entname"), "firstname", Store.str(by, "firstname"),
                    "lastname", Store.str(by, "lastname")));
        }
        return ok("msg", out);
    }

    /**
     * The open invitation of the body's code when its invitee (the user it is addressed to) is
     * iduser or has iduser as a linked person; else a failure answer.
     */
    private static JSONObject openInvitation(Server.Request r, long iduser) {
        JSONObject inv = r.store.find("invitations", "code", r.body.optString("code"));
        if (inv != null && !inv.optBoolean("accepted")) {
            for (JSONObject u : r.store.table("users")) {
                if (r.store.openInvitations(u).contains(inv)
                        && r.store.selfAndChildren(u.optLong("iduser")).contains(iduser)) {
                    return inv;
                }
            }
        }
        throw new Server.Answer(fail("INVALID_CODE"));
    }

    /** Makes iduser a member with the invitation's status, and closes the invitation. */
    private static void join(Server.Request r, JSONObject inv, long iduser) {
        JSONObject status = r.store.get("statuses", inv.opt("idstatus"));
        r.store.insert("memberships", obj("iduser", iduser, "ident", inv.optLong("ident"),
                "idstatus", status.optLong("idstatus"), "statuscode", status.optString("statuscode")));
        put(inv, "accepted", true);
        put(inv, "iduser", iduser);
    }

    // {code, iduser}: the invitee accepts for self or for a linked person (no token)
    private static JSONObject accept(Server.Request r) {
        long iduser = r.body.optLong("iduser", -1);
        JSONObject inv = openInvitation(r, iduser);
        if (r.store.status(iduser, inv.optLong("ident")) != null) return fail("ALREADY_MEMBER");
        join(r, inv, iduser);
        return ok();
    }

    // {code, firstname, lastname, birthdate, iduser = the invitee}: creates the linked person
    // and accepts the invitation for them (no token)
    private static JSONObject addAndAccept(Server.Request r) {
        long parent = r.body.optLong("iduser", -1);
        JSONObject inv = openInvitation(r, parent);
        String first = r.body.optString("firstname").trim(), last = r.body.optString("lastname").trim();
        if (first.isEmpty() || last.isEmpty()) return fail("MISSING_FIELDS");
        String birth = r.body.optString("birthdate").trim();
        try {
            if (birth.matches("\\d{2}-\\d{2}-\\d{4}")) {
                birth = LocalDate.parse(birth, DateTimeFormatter.ofPattern("dd-MM-yyyy")).toString();
            } else if (!birth.isEmpty()) {
                birth = LocalDate.parse(birth).toString();
            }
        } catch (DateTimeParseException e) {
            return fail("WRONG_BIRTHDATE");
        }
        JSONObject child = r.store.insert("users", obj("username", null, "password", null,
                "firstname", first, "lastname", last, "birthdate", birth.isEmpty() ? null : birth,
                "mobilephone", null, "idmsgmethod", null, "uuid", Store.randomHex(4), "avatar", null,
                "env_id", r.store.user(parent).opt("env_id")));
        long id = child.optLong("iduser");
        r.store.insert("children", obj("iduser", parent, "iduser2", id));
        join(r, inv, id);
        return ok();
    }
}
