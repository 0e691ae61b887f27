// Replacement of the app's REST backend (a stand-in, not the real server): the members directory
// ("who's who") and the search of people.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Tribes with a directory, a tribe's members, one person's profile, search. */
final class WhoswhoApi {
    private WhoswhoApi() {
    }

    static void register(Server s) {
        s.route("POST", "api/entity/profile/list/t/{token}", WhoswhoApi::tribes);
        s.route("POST", "api/entity/profiles/t/{token}", WhoswhoApi::members);
        s.route("POST", "api/user/entities/profiles/t/{token}", WhoswhoApi::person);
        s.route("POST", "api/misc/search/t/{token}", WhoswhoApi::search);
    }

    private static JSONObject profile(Store store, long iduser, long ident) {
        for (JSONObject p : store.where("profiles", "iduser", iduser)) {
            if (p.optLong("ident") == ident) return p;
        }
        return null;
    }

    /** The entity's office plans, each with the person's position on it (-1 when none). */
    private static JSONObject locations(Store store, long iduser, long ident) {
        JSONObject out = new JSONObject();
        for (JSONObject plan : store.where("offlocs", "ident", ident)) {
            JSONObject at = null;
            for (JSONObject u : store.where("offloc_users", "olId", plan.optLong("olId"))) {
                if (u.optLong("iduser") == iduser) at = u;
            }
            Server.put(out, plan.optString("olId"), obj("olId", plan.optLong("olId"),
                    "oluId", at == null ? -1 : at.optLong("oluId"), "ident", ident,
                    "filename", plan.optString("filename"), "path", plan.optString("path"),
                    "coordX", at == null ? "-1" : at.optString("coordX"), "coordY", at == null ? "-1" : at.optString("coordY")));
        }
        return out;
    }

    // The tribes of the user, whose members can be listed
    private static JSONObject tribes(Server.Request r) {
        JSONObject user = r.user();
        JSONArray data = new JSONArray();
        for (JSONObject m : r.store.where("memberships", "iduser", user.optLong("iduser"))) {
            JSONObject e = r.store.entity(m.opt("ident"));
            if (e != null) data.put(obj("entname", e.optString("entname"), "ident", e.optLong("ident")));
        }
        return ok("DATA", data);
    }

    // The members of a tribe the user belongs to, with what their profile holds
    private static JSONObject members(Server.Request r) {
        JSONObject user = r.user();
        long ident = r.body.optLong("ident");
        if (r.store.status(user.optLong("iduser"), ident) == null) return fail("NO_RIGHT");
        JSONArray data = new JSONArray();
        for (JSONObject m : r.store.where("memberships", "ident", ident)) {
            JSONObject member = r.store.user(m.opt("iduser"));
            if (member == null) continue;
            long iduser = member.optLong("iduser");
            JSONObject profile = profile(r.store, iduser, ident);
            data.put(obj("iduser", iduser, "firstname", member.optString("firstname"),
                    "lastname", member.optString("lastname"),
                    "job", profile == null ? "" : profile.optString("job"),
                    "hasVideo", String.valueOf(profile != null && !profile.isNull("video_url")),
                    "hasLocation", String.valueOf(locations(r.store, iduser, ident).length() > 0),
                    "hasAdvancedProfile", String.valueOf(profile != null)));
        }
        return ok("DATA", data);
    }

    // One person's profile in a tribe: job, biography, video and office positions
    private static JSONObject person(Server.Request r) {
        r.user();
        long iduser = r.body.optLong("iduser");
        JSONArray entities = r.body.optJSONArray("entities");
        long ident = entities == null ? 0 : entities.optLong(0);
        JSONObject profile = profile(r.store, iduser, ident);
        JSONObject locations = locations(r.store, iduser, ident);
        JSONObject data = new JSONObject();
        if (profile != null || locations.length() > 0) {
            String video = profile == null || profile.isNull("video_url") ? null : profile.optString("video_url");
            Server.put(data, String.valueOf(ident), obj("ident", ident, "profile", obj(
                    "job", profile == null ? "" : profile.optString("job"),
                    "biography", profile == null ? "" : profile.optString("biography"),
                    "video", video == null ? obj("hasVideo", "false") : obj("hasVideo", "true", "url", video),
                    "locations", locations)));
        }
        return ok("DATA", data);
    }

    // The people of the environment whose name holds the term, with their tribes
    private static JSONObject search(Server.Request r) {
        JSONObject user = r.user();
        String term = r.body.optString("term").trim().toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        for (JSONObject u : r.store.table("users")) {
            String name = u.optString("firstname") + " " + u.optString("lastname");
            if (u.optLong("env_id") != user.optLong("env_id") || !name.toLowerCase(Locale.ROOT).contains(term)) continue;
            JSONArray tribes = new JSONArray();
            for (JSONObject m : r.store.where("memberships", "iduser", u.optLong("iduser"))) {
                JSONObject e = r.store.entity(m.opt("ident"));
                if (e != null) tribes.put(obj("entname", e.optString("entname"), "ident", e.optLong("ident")));
            }
            data.put(obj("name", name, "value", u.optLong("iduser"), "entities", tribes));
        }
        return ok("DATA", data);
    }
}
