// Replacement of the app's REST backend (a stand-in, not the real server): what the main screen
// and its default events tab ask for.
package server;

import static server.Server.obj;
import static server.Server.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Unseen counts, the user's participations (by page), file types, adverts. */
final class MainApi {
    /** The app asks for the next page only while its list is a multiple of 15. */
    static final int PAGE = 15;

    private MainApi() {
    }

    static void register(Server s) {
        s.route("GET", "api/user/unseen/env/{envId}/ov/{ov}/t/{token}", MainApi::unseen);
        s.route("POST", "api/part/getpart/{iduser}/o/{page}/env/{envId}/ov/{ov}/t/{token}", MainApi::participations);
        s.route("GET", "api/file/get/extensions/types/all/t/{token}", MainApi::fileTypes);
        s.route("POST", "api/advert/get/all/t/{token}", MainApi::adverts);
    }

    // Counts of unseen participations, unread coms (of the user and linked persons) and open invitations
    private static JSONObject unseen(Server.Request r) {
        JSONObject user = r.user();
        List<Long> ids = r.store.selfAndChildren(user.optLong("iduser"));
        int parts = 0, coms = 0;
        for (JSONObject p : r.store.table("participations")) {
            JSONObject ev = r.store.get("events", p.opt("idae"));
            if (ids.contains(p.optLong("iduser")) && !"1".equals(p.optString("seen"))
                    && ev != null && ev.optInt("is_deleted") == 0) {
                parts++;
            }
        }
        for (JSONObject uc : r.store.table("usercoms")) {
            JSONObject com = r.store.get("coms", uc.opt("comId"));
            if (ids.contains(uc.optLong("receiverId")) && !"1".equals(uc.optString("seen"))
                    && com != null && com.optInt("is_deleted") == 0) {
                coms++;
            }
        }
        int invs = r.store.openInvitations(user).size();
        return ok("MSG", obj("nbpart", String.valueOf(parts), "nbcom", String.valueOf(coms),
                "nbinv", String.valueOf(invs)));
    }

    // The participations of the user and linked persons joined with their events, by date, 15 a page
    private static JSONObject participations(Server.Request r) {
        JSONObject user = r.user();
        long page = Math.max(0, r.longParam("page"));
        List<Long> ids = r.store.selfAndChildren(user.optLong("iduser"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : r.store.table("participations")) {
            if (!ids.contains(p.optLong("iduser"))) continue;
            JSONObject view = r.store.eventView(p);
            if (view != null && view.has("adt")) rows.add(view);
        }
        rows.sort(Comparator.comparing((JSONObject o) -> o.optString("adt"))
                .thenComparingLong(o -> o.optLong("idup")));
        JSONArray out = new JSONArray();
        for (long i = page * PAGE; i < rows.size() && i < (page + 1) * PAGE; i++) out.put(rows.get((int) i));
        return ok("participations", out);
    }

    // File types with their extensions, as an object keyed by type id
    private static JSONObject fileTypes(Server.Request r) throws Exception {
        r.user();
        JSONObject data = new JSONObject();
        for (JSONObject t : r.store.table("filetypes")) {
            Server.put(data, String.valueOf(t.optLong("id")), obj("type", obj("name", t.optString("name")),
                    "extensions", new JSONArray(String.valueOf(t.optJSONArray("extensions")))));
        }
        return ok("DATA", data);
    }

    // Adverts for everyone or for this user ({"model":"user","id_model":iduser})
    private static JSONObject adverts(Server.Request r) {
        JSONObject user = r.user();
        long iduser = user.optLong("iduser");
        JSONArray out = new JSONArray();
        for (JSONObject ad : r.store.table("adverts")) {
            boolean forAll = ad.isNull("id_model");
            boolean forMe = "user".equals(ad.optString("model")) && ad.optLong("id_model") == iduser;
            if (forAll || forMe) out.put(obj("image", ad.opt("image"), "url", ad.opt("url")));
        }
        return ok("DATA", out);
    }
}
