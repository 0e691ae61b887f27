// Replacement of the app's REST backend (a stand-in, not the real server): environment, login,
// session tokens, password reset and the user's own account.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/** The environment, auth and tokens, the user's memberships and account. */
final class AuthApi {
    static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private AuthApi() {
    }

    static void register(Server s) {
        s.route("POST", "api/env/getslug", AuthApi::getSlug);
        s.route("GET", "api/env/getbyid/{envId}/t/{token}", AuthApi::envById);
        s.route("POST", "api/login", AuthApi::login);
        s.route("POST", "api/tok/check", AuthApi::checkToken);
        s.route("POST", "api/tok/rtok", AuthApi::logout);
        s.route("POST", "api/fbtok/register/t/{token}", AuthApi::registerFbToken);
        s.route("POST", "api/user/resetpassword/request", AuthApi::resetRequest);
        s.route("POST", "api/user/resetpassword", AuthApi::reset);
        s.route("GET", "api/user/getmemberships/{iduser}/t/{token}", AuthApi::memberships);
        s.route("GET", "api/user/get/{iduser}/t/{token}", AuthApi::getUser);
    }

    // {"slug"} → the environment
    private static JSONObject getSlug(Server.Request r) {
        JSONObject env = r.store.find("envs", "slug", r.body.optString("slug"));
        return env == null ? fail("UNKNOWN_SLUG") : ok("MSG", Server.copy(env));
    }

    // The environment by id (stored by the app and echoed back in the event update)
    private static JSONObject envById(Server.Request r) {
        r.user();
        JSONObject env = r.store.get("envs", r.longParam("envId"));
        return env == null ? fail("UNKNOWN_ENV") : ok("MSG", Server.copy(env));
    }

    // Checks the password, issues a token
    private static JSONObject login(Server.Request r) {
        String username = r.body.optString("username").trim();
        String password = r.body.optString("password");
        JSONObject user = null;
        for (JSONObject u : r.store.table("users")) {
            if (!username.isEmpty() && Store.str(u, "username").equalsIgnoreCase(username)) user = u;
        }
        if (user == null || password.isEmpty() || user.isNull("password")
                || !user.optString("password").equals(password) || !inEnv(r, user)) {
            return fail("WRONG_LOGIN");
        }
        long iduser = user.optLong("iduser");
        String token = Store.randomHex(16);
        r.store.insert("tokens", obj("token", token, "iduser", iduser,
                "uuid", r.body.optString("uuid", null), "device", r.body.optString("device", null),
                "app_version", r.body.optString("app_version", null),
                "created", LocalDateTime.now().format(SQL)));
        JSONObject userOut = obj("iduser", iduser);
        JSONObject pic = r.store.picture(user);
        if (pic != null) userOut = obj("iduser", iduser, "picture", pic);
        JSONObject out = obj("RESP", "1", "TOKEN", token, "user", userOut);
        put(out, "ADM", r.store.adminRows(iduser));
        return out;
    }

    /** When the body names an environment slug, the user must belong to it. */
    private static boolean inEnv(Server.Request r, JSONObject user) {
        String slug = r.body.optString("env_slug", "");
        if (slug.isEmpty() || user.isNull("env_id")) return true;
        JSONObject env = r.store.find("envs", "slug", slug);
        return env != null && Store.same(env.opt("id"), user.opt("env_id"));
    }

    // {"token"[, "env_slug"]} → admin rows and picture, or RESP 0
    private static JSONObject checkToken(Server.Request r) {
        JSONObject user = r.userOf(r.body.optString("token"));
        JSONObject pic = r.store.picture(user);
        JSONObject out = obj("RESP", "1", "user", obj("picture", pic));
        put(out, "DATA", r.store.adminRows(user.optLong("iduser")));
        return out;
    }

    // Logout, forgets the token
    private static JSONObject logout(Server.Request r) {
        JSONObject t = r.store.find("tokens", "token", r.body.optString("token"));
        if (t == null) return fail("INVALID_TOKEN");
        r.store.remove("tokens", t);
        for (JSONObject f : r.store.where("fbtokens", "token", t.optString("token"))) {
            r.store.remove("fbtokens", f);
        }
        return ok();
    }

    // The device's push token, kept per session
    private static JSONObject registerFbToken(Server.Request r) {
        JSONObject user = r.user();
        String fbtok = r.body.optString("fbtok", "");
        if (fbtok.isEmpty()) return fail("NO_FBTOK");
        String token = r.param("token");
        JSONObject row = r.store.find("fbtokens", "token", token);
        if (row == null) row = r.store.insert("fbtokens", obj("token", token));
        put(row, "iduser", user.optLong("iduser"));
        put(row, "fbtok", fbtok);
        return ok();
    }

    // A reset code and the "mail" that would carry its link
    private static JSONObject resetRequest(Server.Request r) {
        String email = r.body.optString("email").trim();
        JSONObject user = null;
        for (JSONObject u : r.store.table("users")) {
            if (!email.isEmpty() && Store.str(u, "username").equalsIgnoreCase(email)) user = u;
        }
        if (user == null) return fail("UNKNOWN_EMAIL");
        String code = Store.randomHex(12);
        String link = r.store.base() + "user/resetpassword/" + code + "/";
        r.store.insert("resets", obj("code", code, "iduser", user.optLong("iduser"), "used", false));
        r.store.insert("mails", obj("to", user.optString("username"), "subject", "Password reset",
                "link", link, "sent", LocalDateTime.now().format(SQL)));
        return ok();
    }

    // {"new-pwd","code"}: sets the password once per code, and ends the user's sessions
    private static JSONObject reset(Server.Request r) {
        String pwd = r.body.optString("new-pwd");
        JSONObject reset = r.store.find("resets", "code", r.body.optString("code"));
        if (reset == null || reset.optBoolean("used")) return fail("INVALID_CODE");
        if (pwd.isEmpty()) return fail("EMPTY_PASSWORD");
        JSONObject user = r.store.user(reset.opt("iduser"));
        if (user == null) return fail("INVALID_CODE");
        put(user, "password", pwd);
        put(reset, "used", true);
        for (JSONObject t : r.store.where("tokens", "iduser", user.optLong("iduser"))) {
            r.store.remove("tokens", t);
        }
        return ok();
    }

    // The member rows {entname, ident, parent} of the user (or of one of the user's linked persons)
    private static JSONObject memberships(Server.Request r) {
        long iduser = allowedUser(r);
        JSONArray rows = new JSONArray();
        Set<Long> seen = new HashSet<>();
        for (JSONObject m : r.store.where("memberships", "iduser", iduser)) {
            JSONObject e = r.store.entity(m.opt("ident"));
            if (e == null || !seen.add(e.optLong("ident"))) continue;
            rows.put(obj("entname", e.optString("entname"), "ident", e.optLong("ident"),
                    "parent", e.optLong("parent")));
        }
        return ok("MSG", rows);
    }

    // The account's fields, top level, with no RESP wrapper
    private static JSONObject getUser(Server.Request r) {
        JSONObject u = r.store.user(allowedUser(r));
        JSONObject pic = r.store.picture(u);
        return obj("iduser", u.optLong("iduser"), "firstname", u.opt("firstname"),
                "lastname", u.opt("lastname"), "birthdate", u.opt("birthdate"),
                "mobilephone", u.opt("mobilephone"), "idmsgmethod", u.opt("idmsgmethod"),
                "uuid", u.opt("uuid"), "username", u.opt("username"), "avatar", pic);
    }

    /** The path's {iduser} when it is the token's user or one of that user's linked persons. */
    static long allowedUser(Server.Request r) {
        long me = r.user().optLong("iduser");
        long asked = r.longParam("iduser");
        if (!r.store.selfAndChildren(me).contains(asked)) throw new Server.Answer(fail("NO_RIGHT"));
        return asked;
    }
}
