// Replacement of the app's REST backend (a stand-in, not the real server): the user's own account
// (personal info, password), advanced profiles per tribe and office locations.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Personal info, password, advanced profile, office locations. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Server s) {
        s.route("PUT", "api/user/updateu/t/{token}", AccountApi::updateUser);
        s.route("PUT", "api/user/pwupdate/t/{token}", AccountApi::updatePassword);
        s.route("POST", "api/entity/profile/get/t/{token}", AccountApi::getProfile);
        s.route("POST", "api/entity/profile/set/t/{token}", AccountApi::setProfile);
        s.route("POST", "api/entity/offloc/get/t/{token}", AccountApi::locations);
        s.route("POST", "api/entity/offloc/user/up/t/{token}", AccountApi::setPosition);
    }

    // Names, birthdate (yyyy-MM-dd or dd-MM-yyyy, "" for none), message method and phone of
    // the user or of one of the user's linked persons
    private static JSONObject updateUser(Server.Request r) {
        long me = r.user().optLong("iduser");
        JSONObject user = r.store.user(r.body.optLong("iduser"));
        if (user == null || !r.store.selfAndChildren(me).contains(user.optLong("iduser"))) return fail("NO_RIGHT");
        String first = r.body.optString("firstname").trim(), last = r.body.optString("lastname").trim();
        if (first.isEmpty() || last.isEmpty()) return fail("EMPTY_NAME");
        String birth = r.body.optString("birthdate").trim();
        if (birth.matches("\\d{2}-\\d{2}-\\d{4}")) birth = birth.substring(6) + "-" + birth.substring(3, 5) + "-" + birth.substring(0, 2);
        if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("BAD_DATE");
        String phone = r.body.optString("mobilephone").trim();
        if (!phone.isEmpty() && !phone.matches("\\+[1-9]\\d{7,14}")) return fail("BAD_PHONE");
        int method = r.body.optInt("idmsgmethod", 1);
        if (method < 1 || method > 4) return fail("BAD_METHOD");
        put(user, "firstname", first);
        put(user, "lastname", last);
        put(user, "birthdate", birth.isEmpty() ? null : birth);
        put(user, "idmsgmethod", method);
        put(user, "mobilephone", phone.isEmpty() ? null : phone);
        return ok();
    }

    // {iduser, password, opassword}: the old password must match
    private static JSONObject updatePassword(Server.Request r) {
        JSONObject user = r.user();
        if (!Store.same(user.opt("iduser"), r.body.opt("iduser"))) return fail("NO_RIGHT");
        if (!Store.str(user, "password").equals(r.body.optString("opassword"))) return fail("WRONG_PASSWORD");
        String pwd = r.body.optString("password");
        if (pwd.isEmpty()) return fail("EMPTY_PASSWORD");
        put(user, "password", pwd);
        return ok();
    }

    /** True when the user is a member of the entity or administers it (or one above it). */
    private static boolean belongs(Store store, long iduser, long ident) {
        return store.status(iduser, ident) != null || store.adminIdents(iduser).contains(ident);
    }

    private static JSONObject profile(Store store, long iduser, long ident) {
        for (JSONObject p : store.where("profiles", "iduser", iduser)) {
            if (p.optLong("ident") == ident) return p;
        }
        return null;
    }

    // My profile in a tribe, or MSG no_profile
    private static JSONObject getProfile(Server.Request r) {
        long iduser = r.user().optLong("iduser");
        long ident = r.body.optLong("ident");
        if (!belongs(r.store, iduser, ident)) return fail("NO_RIGHT");
        JSONObject p = profile(r.store, iduser, ident);
        if (p == null) return obj("RESP", "1", "MSG", "no_profile");
        String video = Store.str(p, "video_url");
        return obj("RESP", "1", "MSG", "ok", "DATA", obj("id", p.optLong("id"), "job", Store.str(p, "job"),
                "biography", Store.str(p, "biography"),
                "video", video.isEmpty() ? obj("hasVideo", "false") : obj("hasVideo", "true", "url", video)));
    }

    // {job, biography, id} updates my profile; {…, ident} creates it (or updates the one a
    // video upload of the same save may have created just before)
    private static JSONObject setProfile(Server.Request r) {
        long iduser = r.user().optLong("iduser");
        JSONObject p;
        if (r.body.has("id")) {
            p = r.store.get("profiles", r.body.optLong("id"));
            if (p == null || p.optLong("iduser") != iduser) return fail("NO_RIGHT");
        } else {
            long ident = r.body.optLong("ident");
            if (!belongs(r.store, iduser, ident)) return fail("NO_RIGHT");
            p = profile(r.store, iduser, ident);
            if (p == null) p = r.store.insert("profiles", obj("iduser", iduser, "ident", ident, "video_url", null));
        }
        put(p, "job", r.body.optString("job").trim());
        put(p, "biography", r.body.optString("biography").trim());
        return ok();
    }

    // The office plans of a tribe (with all = 1 also of its sub-tribes), each with the
    // positions of the people on it; "[]" when there is none
    private static JSONObject locations(Server.Request r) {
        long iduser = r.user().optLong("iduser");
        long ident = r.body.optLong("ident");
        if (!belongs(r.store, iduser, ident)) return fail("NO_RIGHT");
        List<Long> idents = new ArrayList<>();
        idents.add(ident);
        if (r.body.optInt("all") == 1) {
            for (JSONObject e : r.store.descendants(ident)) idents.add(e.optLong("ident"));
        }
        JSONObject data = new JSONObject();
        for (long id : idents) {
            for (JSONObject plan : r.store.where("offlocs", "ident", id)) {
                JSONArray users = new JSONArray();
                for (JSONObject u : r.store.where("offloc_users", "olId", plan.optLong("olId"))) {
                    users.put(obj("iduser", u.optLong("iduser"), "oluId", u.optLong("oluId"),
                            "coordX", u.optString("coordX"), "coordY", u.optString("coordY")));
                }
                put(data, plan.optString("olId"), obj("officeLocation", obj("olId", plan.optLong("olId"),
                        "ident", plan.optLong("ident"), "filename", plan.optString("filename")),
                        "path", plan.optString("path"), "users", users));
            }
        }
        return ok("DATA", data.length() == 0 ? "[]" : data);
    }

    // {olId, ident, coordX, coordY} (percent of the plan) sets my position on the plan
    private static JSONObject setPosition(Server.Request r) {
        long iduser = r.user().optLong("iduser");
        JSONObject plan = r.store.get("offlocs", r.body.optLong("olId"));
        if (plan == null || plan.optLong("ident") != r.body.optLong("ident")) return fail("NO_PLAN");
        JSONObject entity = r.store.entity(plan.opt("ident"));
        if (r.body.has("environment_id") && entity != null && !Store.same(entity.opt("env_id"), r.body.opt("environment_id"))) {
            return fail("NO_PLAN");
        }
        if (!belongs(r.store, iduser, plan.optLong("ident"))) return fail("NO_RIGHT");
        double x = r.body.optDouble("coordX"), y = r.body.optDouble("coordY");
        if (!(x >= 0 && x <= 100 && y >= 0 && y <= 100)) return fail("BAD_COORD");
        JSONObject at = null;
        for (JSONObject u : r.store.where("offloc_users", "olId", plan.optLong("olId"))) {
            if (u.optLong("iduser") == iduser) at = u;
        }
        if (at == null) at = r.store.insert("offloc_users", obj("olId", plan.optLong("olId"), "iduser", iduser));
        put(at, "coordX", r.body.optString("coordX"));
        put(at, "coordY", r.body.optString("coordY"));
        return ok();
    }
}
