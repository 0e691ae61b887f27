// Replacement of the app's REST backend (a stand-in, not the real server): events, participations,
// their extra fields and the organisers' messages to participants.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Roles in an entity, participation, event create/update/delete, invitations,
 * messages to participants, comments, and an event's extra fields with their answers.
 */
final class EventApi {
    private static final String[] TFCODES = {"", "text", "select", "number", "check"};

    private EventApi() {
    }

    static void register(Server s) {
        s.route("GET", "api/user/{iduser}/entity/{ident}/getRoles/env/{envId}/ov/{ov}/t/{token}", EventApi::roles);
        s.route("POST", "api/part/getpartbyid/t/{token}", EventApi::participation);
        s.route("POST", "api/part/getmsgbypart/t/{token}", EventApi::messages);
        s.route("PUT", "api/part/setparticipationfromlogin/t/{token}", EventApi::answer);
        s.route("GET", "api/event/participations/{idae}/t/{token}", EventApi::participations);
        s.route("DELETE", "api/event/{idae}/delete/t/{token}", EventApi::delete);
        s.route("PUT", "api/event/update/t/{token}", EventApi::update);
        s.route("POST", "api/event/addeandpart/t/{token}", EventApi::create);
        s.route("GET", "api/event/getinvitable/e/{idae}/t/{ident}/t/{token}", EventApi::invitable);
        s.route("POST", "api/part/addall/t/{token}", EventApi::invite);
        s.route("POST", "api/part/delete/{idae}/{iduser}/t/{token}", EventApi::removeMember);
        s.route("GET", "api/event/{idae}/getparts/t/{token}", EventApi::members);
        s.route("POST", "api/msg/sendmsg/t/{token}", EventApi::sendMessage);
        s.route("POST", "api/event/{idae}/coms/t/{token}", EventApi::comments);
        s.route("GET", "api/nef/get/event/{idae}/t/{token}", EventApi::extrafields);
    }

    // ------------------------------------------------------------------ rights

    /** A manager of an entity: its gest or adm, or an admin of an entity above it. */
    static boolean manager(Store st, long iduser, long ident) {
        String status = st.status(iduser, ident);
        return "gest".equals(status) || "adm".equals(status) || st.adminIdents(iduser).contains(ident);
    }

    /** The event of the path or body, when the token's user manages its entity. */
    private static JSONObject managedEvent(Server.Request r, Object idae) {
        JSONObject ev = r.store.get("events", idae);
        if (ev == null) throw new Server.Answer(fail("NOT_FOUND"));
        if (!manager(r.store, r.user().optLong("iduser"), ev.optLong("ident"))) throw new Server.Answer(fail("NO_RIGHT"));
        return ev;
    }

    /** The event, when the token's user manages it or is invited to it (self or a linked person). */
    private static JSONObject visibleEvent(Server.Request r, Object idae) {
        JSONObject ev = r.store.get("events", idae);
        if (ev == null) throw new Server.Answer(fail("NOT_FOUND"));
        long me = r.user().optLong("iduser");
        if (manager(r.store, me, ev.optLong("ident"))) return ev;
        for (Long id : r.store.selfAndChildren(me)) {
            if (part(r.store, ev.optLong("idae"), id) != null) return ev;
        }
        throw new Server.Answer(fail("NO_RIGHT"));
    }

    /** The participation of the body's key, when it is the token's user's or a linked person's. */
    private static JSONObject ownPart(Server.Request r, String key) {
        JSONObject p = r.store.get("participations", r.body.opt(key));
        if (p == null || !r.store.selfAndChildren(r.user().optLong("iduser")).contains(p.optLong("iduser"))) {
            throw new Server.Answer(fail("NOT_FOUND"));
        }
        return p;
    }

    private static JSONObject part(Store st, long idae, long iduser) {
        for (JSONObject p : st.where("participations", "idae", idae)) {
            if (p.optLong("iduser") == iduser) return p;
        }
        return null;
    }

    /** The event and, when asked and it belongs to a series, the other events of its series. */
    private static List<JSONObject> series(Store st, JSONObject ev, boolean all) {
        List<JSONObject> out = new ArrayList<>();
        if (!all || ev.optLong("batch_id") == 0) {
            out.add(ev);
            return out;
        }
        for (JSONObject e : st.where("events", "batch_id", ev.optLong("batch_id"))) {
            if (e.optInt("is_deleted") == 0) out.add(e);
        }
        return out;
    }

    // ------------------------------------------------------------------ participation

    // The user's status in the entity, and "gest" for any manager
    private static JSONObject roles(Server.Request r) {
        r.user();
        long iduser = r.longParam("iduser"), ident = r.longParam("ident");
        JSONArray out = new JSONArray();
        String status = r.store.status(iduser, ident);
        if (status != null) out.put(status);
        if (manager(r.store, iduser, ident) && !"gest".equals(status)) out.put("gest");
        return ok("MSG", out);
    }

    // One participation joined with its event; opening it marks it seen
    private static JSONObject participation(Server.Request r) {
        JSONObject p = ownPart(r, "idup");
        put(p, "seen", "1");
        JSONObject view = r.store.eventView(p);
        return view == null ? fail("NOT_FOUND") : ok("participation", view);
    }

    // The organisers' messages to this participation
    private static JSONObject messages(Server.Request r) {
        JSONObject p = ownPart(r, "idup");
        JSONArray out = new JSONArray();
        for (JSONObject m : r.store.where("partmsgs", "idup", p.optLong("idup"))) {
            out.put(obj("msgcontent", m.opt("msgcontent"), "dtsent", m.opt("dtsent")));
        }
        return ok("MESSAGES", out);
    }

    // Yes (1) or no (-1), the comment (none when "r" is left out), and the extra field answers
    private static JSONObject answer(Server.Request r) throws JSONException {
        JSONObject p = ownPart(r, "idp");
        JSONObject ev = r.store.get("events", p.opt("idae"));
        int answer = r.body.optInt("p");
        if (ev == null || (answer != 1 && answer != -1)) return fail("BAD_REQUEST");
        String err = "";
        if (answer == -1) {
            put(p, "participate_waiting", 0);
        } else if (p.optInt("participate") != 1) {
            int taken = 0;
            for (JSONObject o : r.store.where("participations", "idae", ev.optLong("idae"))) {
                if (o != p && o.optInt("participate") == 1 && o.optInt("participate_waiting") == 0) taken++;
            }
            boolean full = ev.optInt("part_limit") > 0 && taken >= ev.optInt("part_limit");
            put(p, "participate_waiting", full ? 1 : 0);
            if (full) err = "PART_LIMIT";
        }
        put(p, "participate", answer);
        put(p, "reason", r.body.isNull("r") ? null : r.body.optString("r"));
        put(p, "seen", "1");
        JSONObject exF = r.body.optJSONObject("exF");
        if (answer == 1 && exF != null) {
            for (JSONObject ef : r.store.where("extrafields", "id_model", ev.optLong("idae"))) {
                if (!"event".equals(ef.optString("model"))) continue;
                JSONObject given = exF.optJSONObject(String.valueOf(ef.optLong("id")));
                JSONObject old = null;
                for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) {
                    if (a.optLong("iduser") == p.optLong("iduser")) old = a;
                }
                if (given == null) {
                    if (old != null) r.store.remove("efanswers", old);
                    continue;
                }
                if (old == null) {
                    old = r.store.insert("efanswers", obj("idef", ef.optLong("id"), "iduser", p.optLong("iduser")));
                }
                put(old, "answer", given.getJSONObject("values").getString("answer"));
            }
        }
        return obj("RESP", "1", "ERR", err);
    }

    // Everyone invited to the event, with their answer
    private static JSONObject participations(Server.Request r) {
        JSONObject ev = visibleEvent(r, r.longParam("idae"));
        JSONArray out = new JSONArray();
        for (JSONObject p : r.store.where("participations", "idae", ev.optLong("idae"))) {
            JSONObject u = r.store.user(p.opt("iduser"));
            out.put(obj("iduser", p.optLong("iduser"), "firstname", Store.str(u, "firstname"),
                    "lastname", Store.str(u, "lastname"), "participate", p.optInt("participate"),
                    "participate_waiting", p.optInt("participate_waiting")));
        }
        return ok("PARTICIPATIONS", out);
    }

    // The event's members for the message screen (participate 1, 0 or -1)
    private static JSONObject members(Server.Request r) {
        JSONObject ev = managedEvent(r, r.longParam("idae"));
        JSONArray out = new JSONArray();
        for (JSONObject p : r.store.where("participations", "idae", ev.optLong("idae"))) {
            JSONObject u = r.store.user(p.opt("iduser"));
            out.put(obj("iduser", p.optLong("iduser"), "firstname", Store.str(u, "firstname"),
                    "lastname", Store.str(u, "lastname"), "participate", p.optInt("participate")));
        }
        return ok("MSG", out);
    }

    // A message to the chosen members, kept per participation (read back by api/part/getmsgbypart)
    private static JSONObject sendMessage(Server.Request r) {
        JSONObject ev = managedEvent(r, r.body.opt("idevent"));
        JSONArray to = r.body.optJSONArray("checkedMembers");
        String text = r.body.optString("contentMsg", "").trim();
        if (to == null || to.length() == 0 || text.isEmpty()) return fail("BAD_REQUEST");
        String now = LocalDateTime.now().format(AuthApi.SQL);
        for (int i = 0; i < to.length(); i++) {
            JSONObject p = part(r.store, ev.optLong("idae"), to.optLong(i));
            if (p != null) {
                r.store.insert("partmsgs", obj("idup", p.optLong("idup"), "msgcontent", text, "dtsent", now));
            }
        }
        return ok();
    }

    // The participants' comments
    private static JSONObject comments(Server.Request r) {
        JSONObject ev = visibleEvent(r, r.longParam("idae"));
        JSONArray out = new JSONArray();
        for (JSONObject p : r.store.where("participations", "idae", ev.optLong("idae"))) {
            if (Store.str(p, "reason").isEmpty()) continue;
            JSONObject u = r.store.user(p.opt("iduser"));
            out.put(obj("firstname", Store.str(u, "firstname"), "lastname", Store.str(u, "lastname"),
                    "reason", p.optString("reason")));
        }
        return ok("MSG", out);
    }

    // The event's questions, each with the answers keyed by user; "[]" when it has none
    private static JSONObject extrafields(Server.Request r) throws JSONException {
        JSONObject ev = visibleEvent(r, r.longParam("idae"));
        JSONObject out = new JSONObject();
        for (JSONObject ef : r.store.where("extrafields", "id_model", ev.optLong("idae"))) {
            if (!"event".equals(ef.optString("model"))) continue;
            int type = ef.optInt("id_typefield");
            String tfcode = TFCODES[type];
            JSONArray values = new JSONArray();
            for (String v : Store.str(ef, "values").split(",")) if (!v.trim().isEmpty()) values.put(v.trim());
            JSONObject question = obj("id", ef.optLong("id"), "id_typefield", type, "question", ef.optString("question"),
                    "required", ef.optString("required", "0"), "values", values, "max", Store.str(ef, "max"),
                    "tfcode", tfcode, "type_model", "event");
            JSONObject answers = new JSONObject();
            for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) {
                JSONObject p = part(r.store, ev.optLong("idae"), a.optLong("iduser"));
                if (p == null) continue;
                JSONObject u = r.store.user(a.opt("iduser"));
                Object answer = Store.str(a, "answer");
                if (type == 4) answer = new JSONObject((String) answer).getJSONArray("val");
                answers.put(String.valueOf(a.optLong("iduser")), obj("id", a.optLong("id"),
                        "iduser", a.optLong("iduser"), "firstname", Store.str(u, "firstname"),
                        "lastname", Store.str(u, "lastname"), "participate", String.valueOf(p.optInt("participate")),
                        "tfcode", tfcode, "answer", answer));
            }
            out.put(String.valueOf(ef.optLong("id")), obj("question", question, "answers", answers));
        }
        return out.length() == 0 ? ok("MSG", "[]") : ok("MSG", out);
    }

    // ------------------------------------------------------------------ events

    // The event is cancelled (the lists show it struck through and it can't be opened)
    private static JSONObject delete(Server.Request r) {
        JSONObject ev = managedEvent(r, r.longParam("idae"));
        put(ev, "is_deleted", 1);
        return ok();
    }

    // A new event (one per occurrence for a series), its questions, and the chosen members invited
    private static JSONObject create(Server.Request r) throws JSONException {
        JSONObject b = r.body;
        long me = r.user().optLong("iduser"), ident = b.optLong("ident");
        if (r.store.entity(ident) == null || !manager(r.store, me, ident)) return fail("NO_RIGHT");
        String name = b.optString("name", "").trim();
        LocalDateTime begin = dateTime(b, "datecom", "timecom");
        if (name.isEmpty() || begin == null) return fail("BAD_REQUEST");
        LocalDateTime end = dateTime(b, "datecom_end", "timecom_end");
        LocalDateTime limit = dateTime(b, "datecom_response_limit", "timecom_response_limit");
        List<Long> shifts = new ArrayList<>();
        shifts.add(0L);
        LocalDate last = date(b.optString("recur_limit", ""));
        long every = b.optLong("recur_interval");
        if (b.optInt("is_recurrent") == 1 && every > 0 && last != null) {
            for (long h = every; !begin.plusHours(h).toLocalDate().isAfter(last); h += every) shifts.add(h);
        }
        long batch = shifts.size() > 1 ? r.store.nextId("events") : 0;
        JSONArray members = b.optJSONArray("checkedMembers");
        for (long h : shifts) {
            JSONObject ev = r.store.insert("events", obj("ident", ident, "author", me, "aname", name,
                    "adesc", b.optString("desc", ""), "adt", sql(begin.plusHours(h)),
                    "end_time", end == null ? null : sql(end.plusHours(h)),
                    "response_limit", limit == null ? null : sql(limit.plusHours(h)),
                    "part_limit", number(b.opt("limit")), "visible_all", b.optInt("visible_all"),
                    "importanceId", b.optInt("importance_id"), "time_limit", b.opt("time_limit"),
                    "batch_id", batch, "is_deleted", 0));
            setAddress(ev, b);
            addExtrafields(r.store, ev, b.optJSONArray("extrafield"));
            for (int i = 0; members != null && i < members.length(); i++) {
                addPart(r.store, ev.optLong("idae"), members.optLong(i));
            }
        }
        return ok();
    }

    // The event's new values; with is_recurrent the series' other events take them too (not the dates)
    private static JSONObject update(Server.Request r) throws JSONException {
        JSONObject b = r.body;
        JSONObject ev = managedEvent(r, b.opt("idae"));
        LocalDateTime begin = dateTime(b, "date", "time");
        if (b.optString("aname", "").trim().isEmpty() || begin == null) return fail("BAD_REQUEST");
        LocalDateTime end = dateTime(b, "date_end", "time_end");
        LocalDateTime limit = dateTime(b, "response_limit_date", "response_limit_time");
        put(ev, "adt", sql(begin));
        put(ev, "end_time", end == null ? null : sql(end));
        put(ev, "response_limit", limit == null ? null : sql(limit));
        for (JSONObject e : series(r.store, ev, b.optBoolean("is_recurrent"))) {
            put(e, "aname", b.optString("aname").trim());
            put(e, "adesc", b.optString("adesc", ""));
            put(e, "part_limit", number(b.opt("limit")));
            put(e, "visible_all", b.optInt("visible_all"));
            put(e, "importanceId", b.optInt("importance_id"));
            put(e, "time_limit", b.opt("time_limit"));
            setAddress(e, b);
        }
        JSONArray gone = b.optJSONArray("eftodelete");
        for (int i = 0; gone != null && i < gone.length(); i++) {
            JSONObject ef = r.store.get("extrafields", gone.opt(i));
            if (ef == null || !"event".equals(ef.optString("model")) || ef.optLong("id_model") != ev.optLong("idae")) continue;
            r.store.remove("extrafields", ef);
            for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) r.store.remove("efanswers", a);
        }
        addExtrafields(r.store, ev, b.optJSONArray("extrafield"));
        return ok();
    }

    // The members of the entity and its sub-entities, with the entity names each is in;
    // participate is -2 for those not invited yet (everyone when the event is 0, being created)
    private static JSONObject invitable(Server.Request r) {
        long me = r.user().optLong("iduser"), ident = r.longParam("ident"), idae = r.longParam("idae");
        JSONObject top = r.store.entity(ident);
        if (top == null || !manager(r.store, me, ident)) return fail("NO_RIGHT");
        List<JSONObject> tree = new ArrayList<>();
        tree.add(top);
        tree.addAll(r.store.descendants(ident));
        Set<Long> users = new LinkedHashSet<>();
        for (JSONObject e : tree) {
            for (JSONObject m : r.store.where("memberships", "ident", e.optLong("ident"))) users.add(m.optLong("iduser"));
        }
        JSONArray out = new JSONArray();
        for (long id : users) {
            JSONArray names = new JSONArray();
            for (JSONObject e : tree) {
                if (r.store.status(id, e.optLong("ident")) != null) names.put(e.optString("entname"));
            }
            JSONObject u = r.store.user(id);
            JSONObject p = idae == 0 ? null : part(r.store, idae, id);
            out.put(obj("iduser", id, "firstname", Store.str(u, "firstname"), "lastname", Store.str(u, "lastname"),
                    "participate", p == null ? -2 : p.optInt("participate"), "entity", names,
                    "entname", names.optString(0)));
        }
        return ok("MSG", out);
    }

    // More members invited (to the whole series with is_recurrent)
    private static JSONObject invite(Server.Request r) {
        JSONObject ev = managedEvent(r, r.body.opt("idae"));
        JSONArray ids = r.body.optJSONArray("iduser");
        if (ids == null || ids.length() == 0) return fail("BAD_REQUEST");
        for (JSONObject e : series(r.store, ev, r.body.optBoolean("is_recurrent"))) {
            for (int i = 0; i < ids.length(); i++) addPart(r.store, e.optLong("idae"), ids.optLong(i));
        }
        return ok();
    }

    // A member taken off the event (or the series), by a manager or by the member
    private static JSONObject removeMember(Server.Request r) {
        JSONObject ev = r.store.get("events", r.longParam("idae"));
        long me = r.user().optLong("iduser"), gone = r.longParam("iduser");
        if (ev == null) return fail("NOT_FOUND");
        if (gone != me && !manager(r.store, me, ev.optLong("ident"))) return fail("NO_RIGHT");
        for (JSONObject e : series(r.store, ev, r.body.optBoolean("is_recurrent"))) {
            JSONObject p = part(r.store, e.optLong("idae"), gone);
            if (p != null) r.store.remove("participations", p);
        }
        return ok();
    }

    // ------------------------------------------------------------------ helpers

    private static void addPart(Store st, long idae, long iduser) {
        if (st.user(iduser) == null || part(st, idae, iduser) != null) return;
        st.insert("participations", obj("idae", idae, "iduser", iduser, "participate", 0,
                "participate_waiting", 0, "reason", null, "seen", "0"));
    }

    private static void addExtrafields(Store st, JSONObject ev, JSONArray list) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject f = list.optJSONObject(i);
            if (f == null || f.optString("question", "").trim().isEmpty()) continue;
            st.insert("extrafields", obj("model", "event", "id_model", ev.optLong("idae"),
                    "id_typefield", f.optInt("id_typefield"), "question", f.optString("question").trim(),
                    "required", f.optString("required", "0"), "values", f.optString("values", ""),
                    "max", f.optString("max", "")));
        }
    }

    /** The address parts the app sends (missing ones become null). */
    private static void setAddress(JSONObject ev, JSONObject b) {
        put(ev, "originalsaddress", b.isNull("address_original_string") ? null : b.optString("address_original_string"));
        put(ev, "streetnumber", b.isNull("streetnumber") ? null : b.optString("streetnumber"));
        put(ev, "street", b.isNull("street") ? null : b.optString("street"));
        put(ev, "cityzip", b.isNull("zipcode") ? null : b.optString("zipcode"));
        put(ev, "cityname", b.isNull("location") ? null : b.optString("location"));
        put(ev, "countrycode", b.isNull("country") ? null : b.optString("country"));
    }

    private static int number(Object v) {
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A date as yyyy-MM-dd or dd-MM-yyyy, or null. */
    private static LocalDate date(String s) {
        for (String f : new String[] {"yyyy-MM-dd", "dd-MM-yyyy"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f));
            } catch (RuntimeException e) {
                // the other format
            }
        }
        return null;
    }

    /** The date and HH:mm time of two body keys, or null when the date is missing. */
    private static LocalDateTime dateTime(JSONObject b, String dateKey, String timeKey) {
        LocalDate d = date(b.optString(dateKey, ""));
        if (d == null) return null;
        String t = b.optString(timeKey, "00:00").trim();
        try {
            return d.atTime(java.time.LocalTime.parse(t.length() == 4 ? "0" + t : t));
        } catch (RuntimeException e) {
            return d.atStartOfDay();
        }
    }

    private static String sql(LocalDateTime t) {
        return t.format(AuthApi.SQL);
    }
}
