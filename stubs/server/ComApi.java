// Replacement of the app's REST backend (a stand-in, not the real server): communications ("coms"),
// their receivers, answers, extra fields and files.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;
import static server.Server.put;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The com list, seen flag, detail, answer, receivers, create, add receivers, edit, file
 * removal. Who may manage a tribe's coms is who manages its events (EventApi.manager; the roles
 * route there tells the com detail whether to show its menu).
 */
final class ComApi {
    /** Com date-times as the app parses them. */
    static final DateTimeFormatter MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private ComApi() {
    }

    static void register(Server s) {
        s.route("POST", "api/msg/getallcomuser/t/{token}", ComApi::list);
        s.route("GET", "api/msg/setseenbi/{ucomId}/t/{token}", ComApi::setSeen);
        s.route("POST", "api/msg/getmodelcom/t/{token}", ComApi::detail);
        s.route("POST", "api/msg/answercom/t/{token}", ComApi::answer);
        s.route("GET", "api/msg/messagable/t/{ident}/t/{token}", ComApi::messagable);
        s.route("POST", "api/msg/send/t/{token}", ComApi::send);
        s.route("POST", "api/msg/addmembers/t/{token}", ComApi::addMembers);
        s.route("PUT", "api/msg/up/t/{token}", ComApi::update);
        s.route("POST", "api/msg/delete/file/t/{token}", ComApi::deleteFile);
    }

    // ------------------------------------------------------------------ shared

    /** A com that is not deleted, or an answer {"RESP":"0","MSG":"UNKNOWN_COM"}. */
    static JSONObject com(Store st, Object comId) {
        JSONObject com = st.get("coms", comId);
        if (com == null || com.optInt("is_deleted") != 0) throw new Server.Answer(fail("UNKNOWN_COM"));
        return com;
    }

    /** The com when the user may change it, else an answer {"RESP":"0","MSG":"NO_RIGHT"}. */
    static JSONObject managedCom(Server.Request r, Object comId) {
        JSONObject com = com(r.store, comId);
        if (!EventApi.manager(r.store, r.user().optLong("iduser"), com.optLong("ident"))) {
            throw new Server.Answer(fail("NO_RIGHT"));
        }
        return com;
    }

    static boolean expired(JSONObject com) {
        return !com.isNull("date_expiry") && com.optString("date_expiry").compareTo(LocalDateTime.now().format(MS)) < 0;
    }

    /**
     * The members of the entity and of its sub-entities, as the member picker wants them: one
     * row per person with the names of the entities (of this tree) the person belongs to.
     */
    static Map<Long, JSONObject> members(Store st, long ident) {
        Map<Long, JSONObject> out = new LinkedHashMap<>();
        JSONObject head = st.entity(ident);
        if (head == null) return out;
        List<JSONObject> tree = new ArrayList<>();
        tree.add(head);
        tree.addAll(st.descendants(ident));
        for (JSONObject e : tree) {
            for (JSONObject m : st.where("memberships", "ident", e.optLong("ident"))) {
                JSONObject u = st.user(m.opt("iduser"));
                if (u == null) continue;
                JSONObject row = out.get(u.optLong("iduser"));
                if (row == null) {
                    row = obj("iduser", u.optLong("iduser"), "firstname", Store.str(u, "firstname"),
                            "lastname", Store.str(u, "lastname"), "participate", -2,
                            "entity", new JSONArray(), "entname", e.optString("entname"));
                    out.put(u.optLong("iduser"), row);
                }
                row.optJSONArray("entity").put(e.optString("entname"));
            }
        }
        return out;
    }

    /** "yyyy-MM-dd" or "dd-MM-yyyy", and "HH:mm", as a com date-time; null when it does not parse. */
    static String dateTime(String date, String time) {
        try {
            LocalDate d = date.matches("\\d{2}-\\d{2}-\\d{4}")
                    ? LocalDate.parse(date, DateTimeFormatter.ofPattern("dd-MM-yyyy")) : LocalDate.parse(date);
            return LocalDateTime.of(d, LocalTime.parse(time)).format(MS);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Sets the com's subject, message, priority, expiry, answer possibility and limit from a create
     * or edit body; an answer RESP 0 when the texts or dates are not acceptable.
     */
    static void setFields(JSONObject com, JSONObject b) {
        String subject = b.optString("subject").trim(), message = b.optString("message").trim();
        if (subject.isEmpty() || message.isEmpty()) throw new Server.Answer(fail("EMPTY_SUBJECT_OR_MESSAGE"));
        if (subject.length() > 150) throw new Server.Answer(fail("SUBJECT_TOO_LONG"));
        String expiry = null, limit = null;
        if (b.optInt("date_expiry") == 1) {
            expiry = dateTime(b.optString("datecomExpiry"), b.optString("timecomExpiry"));
            if (expiry == null || expiry.compareTo(LocalDateTime.now().format(MS)) < 0) {
                throw new Server.Answer(fail("ERROR_DATE_EXPIRY"));
            }
        }
        boolean answers = b.optInt("answer_possibility") == 1;
        if (answers && b.optInt("date_limit_answer") == 1) {
            limit = dateTime(b.optString("datecomLimitAnswer"), b.optString("timecomLimitAnswer"));
            if (limit == null || (expiry != null && limit.compareTo(expiry) > 0)) {
                throw new Server.Answer(fail("ERROR_DATE_LIMIT_ANSWER"));
            }
        }
        put(com, "subject", subject);
        put(com, "message", message);
        put(com, "importanceId", b.optInt("importance_id"));
        put(com, "time_limit", b.isNull("time_limit") ? null : b.optString("time_limit"));
        put(com, "date_expiry", expiry);
        put(com, "answer_possibility", answers ? 1 : 0);
        put(com, "date_limit_answer", limit);
    }

    /** Stores the new extra fields of a create or edit body for the com. */
    static void addExtrafields(Store st, long comId, JSONArray fields) {
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject f = fields.optJSONObject(i);
            int type = f.optInt("id_typefield");
            if (type < 1 || type > 4 || f.optString("question").trim().isEmpty()) continue;
            st.insert("extrafields", obj("model", "com", "id_model", comId, "id_typefield", type,
                    "question", f.optString("question"), "required", f.optInt("required") == 1 ? "1" : "0",
                    "values", type == 2 || type == 4 ? f.optString("values") : "",
                    "max", type == 4 ? f.optString("max") : ""));
        }
    }

    /** The com's extra fields. */
    static List<JSONObject> extrafields(Store st, long comId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject ef : st.where("extrafields", "model", "com")) {
            if (ef.optLong("id_model") == comId) out.add(ef);
        }
        return out;
    }

    // ------------------------------------------------------------------ the list

    // The user's and linked persons' coms: {"unseen":{ucomId:Com}|null,"seen":{...}|null}, newest first
    private static JSONObject list(Server.Request r) throws JSONException {
        JSONObject user = r.user();
        List<Long> ids = r.store.selfAndChildren(user.optLong("iduser"));
        List<JSONObject[]> rows = new ArrayList<>();
        for (JSONObject uc : r.store.table("usercoms")) {
            JSONObject com = r.store.get("coms", uc.opt("comId"));
            if (ids.contains(uc.optLong("receiverId")) && com != null && com.optInt("is_deleted") == 0
                    && r.body.optString("type_model", "com_entity").equals(com.optString("type_model")) && !expired(com)) {
                rows.add(new JSONObject[] {com, uc});
            }
        }
        rows.sort((a, b) -> b[0].optString("date_communication").compareTo(a[0].optString("date_communication")));
        JSONObject unseen = new JSONObject(), seen = new JSONObject();
        for (JSONObject[] row : rows) {
            JSONObject com = row[0], uc = row[1];
            JSONObject team = r.store.entity(com.opt("ident"));
            JSONObject sender = r.store.user(com.opt("senderId"));
            JSONObject receiver = r.store.user(uc.opt("receiverId"));
            String when = com.optString("date_communication");
            JSONObject o = obj("comId", String.valueOf(com.optLong("comId")), "ucomId", uc.optLong("ucomId"),
                    "ident", String.valueOf(com.optLong("ident")), "entname", Store.str(team, "entname"),
                    "logo", team == null || Store.str(team, "logo").isEmpty() ? null : team.opt("logo"),
                    "subject", com.opt("subject"), "message", com.opt("message"),
                    "importanceId", com.optInt("importanceId"), "answer_possibility", com.optInt("answer_possibility"),
                    "senderId", String.valueOf(com.optLong("senderId")), "senderFirstname", Store.str(sender, "firstname"),
                    "senderLastname", Store.str(sender, "lastname"), "receiverId", String.valueOf(uc.optLong("receiverId")),
                    "receiverFirstname", Store.str(receiver, "firstname"), "receiverLastname", Store.str(receiver, "lastname"),
                    "date", when.substring(0, 10), "time", when.substring(11, 19), "date_communication", when,
                    "date_expiry", com.opt("date_expiry"));
            ("1".equals(uc.optString("seen")) ? seen : unseen).put(String.valueOf(uc.optLong("ucomId")), o);
        }
        if (rows.isEmpty()) return ok("DATA", new JSONArray());
        return ok("DATA", obj("unseen", unseen.length() == 0 ? null : unseen, "seen", seen.length() == 0 ? null : seen));
    }

    // Marks the receiver's copy seen
    private static JSONObject setSeen(Server.Request r) {
        JSONObject uc = r.store.get("usercoms", r.longParam("ucomId"));
        if (uc == null || !r.store.selfAndChildren(r.user().optLong("iduser")).contains(uc.optLong("receiverId"))) {
            return fail("UNKNOWN_USERCOM");
        }
        put(uc, "seen", "1");
        return ok();
    }

    // ------------------------------------------------------------------ detail and answer

    // {"iduser","type_model","id_com"} → the com, its files, extra fields with answers, receivers
    private static JSONObject detail(Server.Request r) throws JSONException {
        long me = r.user().optLong("iduser");
        JSONObject com = com(r.store, r.body.opt("id_com"));
        long comId = com.optLong("comId");
        List<Long> mine = r.store.selfAndChildren(me);
        JSONObject connected = null;
        JSONObject usercom = new JSONObject();
        for (JSONObject uc : r.store.where("usercoms", "comId", comId)) {
            JSONObject u = r.store.user(uc.opt("receiverId"));
            usercom.put(String.valueOf(uc.optLong("ucomId")), obj("receiverId", uc.optLong("receiverId"),
                    "receiverFirstname", Store.str(u, "firstname"), "receiverLastname", Store.str(u, "lastname"),
                    "seen", "1".equals(uc.optString("seen")) ? "1" : "0"));
            if (mine.contains(uc.optLong("receiverId")) && (connected == null || uc.optLong("receiverId") == me)) {
                connected = obj("comment", uc.opt("comment"));
            }
        }
        if (connected == null && !EventApi.manager(r.store, me, com.optLong("ident")) && com.optLong("senderId") != me) {
            return fail("NO_RIGHT");
        }
        JSONObject files = new JSONObject();
        for (JSONObject f : r.store.where("files", "model", "com")) {
            if (f.optLong("id_model") != comId) continue;
            if (!files.has(f.optString("type"))) files.put(f.optString("type"), new JSONArray());
            files.getJSONArray(f.optString("type")).put(f.optString("url"));
        }
        JSONObject efs = new JSONObject();
        boolean anonymous = com.optInt("anonymous_survey") == 1;
        for (JSONObject ef : extrafields(r.store, comId)) {
            int type = ef.optInt("id_typefield");
            String question = type == 2 || type == 4 ? obj("title", ef.optString("question"),
                    "values", ef.optString("values"), "max", type == 4 ? ef.optString("max") : "").toString()
                    : ef.optString("question");
            JSONArray answers = new JSONArray();
            for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) {
                JSONObject u = r.store.user(a.opt("iduser"));
                boolean hidden = anonymous && !mine.contains(a.optLong("iduser"));
                answers.put(obj("receiverId", hidden ? 0 : a.optLong("iduser"),
                        "receiverFirstname", hidden ? "Anonymous" : Store.str(u, "firstname"),
                        "receiverLastname", hidden ? "" : Store.str(u, "lastname"), "answer", a.optString("answer")));
            }
            efs.put(String.valueOf(ef.optLong("id")), obj("id", String.valueOf(ef.optLong("id")),
                    "id_typefield", String.valueOf(type), "required", ef.optString("required", "0"),
                    "question", question, "answers", answers));
        }
        JSONObject sender = r.store.user(com.opt("senderId"));
        JSONObject c = obj("id", comId, "senderId", com.optLong("senderId"),
                "senderFirstname", Store.str(sender, "firstname"), "senderLastname", Store.str(sender, "lastname"),
                "subject", com.opt("subject"), "message", com.opt("message"),
                "date_communication", com.opt("date_communication"), "date_expiry", com.opt("date_expiry"),
                "date_limit_answer", com.opt("date_limit_answer"), "answer_possibility", com.optInt("answer_possibility"),
                "importanceId", com.optInt("importanceId"), "anonymous_survey", com.optInt("anonymous_survey"),
                "files", files.length() == 0 ? new JSONArray() : files);
        JSONObject one = obj("com", c, "extrafields", efs.length() == 0 ? new JSONArray() : efs,
                "usercomConnected", connected, "usercom", usercom);
        return ok("DATA", obj(String.valueOf(comId), one));
    }

    // The receiver's comment and extra-field answers; required fields must be answered
    private static JSONObject answer(Server.Request r) throws JSONException {
        JSONObject uc = r.store.get("usercoms", r.body.opt("id_participation_model"));
        if (uc == null || !r.store.selfAndChildren(r.user().optLong("iduser")).contains(uc.optLong("receiverId"))) {
            return fail("UNKNOWN_USERCOM");
        }
        JSONObject com = com(r.store, uc.opt("comId"));
        if (com.optInt("answer_possibility") != 1) return fail("NO_ANSWER_POSSIBLE");
        if (!com.isNull("date_limit_answer")
                && com.optString("date_limit_answer").compareTo(LocalDateTime.now().format(MS)) < 0) {
            return fail("ERROR_DATE_LIMIT_ANSWER");
        }
        Object sent = r.body.opt("extrafields");
        JSONObject given = sent instanceof JSONObject ? (JSONObject) sent
                : new JSONObject(sent == null || String.valueOf(sent).trim().isEmpty() ? "{}" : String.valueOf(sent));
        Map<Long, String> answers = new LinkedHashMap<>();
        for (Iterator<String> it = given.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject a = given.optJSONObject(key);
            if (a != null) answers.put(a.optLong("id_extrafield", Long.parseLong(key)), a.optString("answer"));
        }
        List<JSONObject> fields = extrafields(r.store, com.optLong("comId"));
        for (JSONObject ef : fields) {
            String a = answers.get(ef.optLong("id"));
            if ("1".equals(ef.optString("required")) && (a == null || a.trim().isEmpty())) return fail("REQUIRED_EXTRAFIELD");
        }
        long receiver = uc.optLong("receiverId");
        for (JSONObject ef : fields) {
            JSONObject old = null;
            for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) {
                if (a.optLong("iduser") == receiver) old = a;
            }
            String a = answers.get(ef.optLong("id"));
            if (a == null || a.trim().isEmpty()) {
                if (old != null) r.store.remove("efanswers", old);
            } else if (old == null) {
                r.store.insert("efanswers", obj("idef", ef.optLong("id"), "iduser", receiver, "answer", a));
            } else {
                put(old, "answer", a);
            }
        }
        put(uc, "comment", r.body.has("comment") ? r.body.optString("comment") : null);
        put(uc, "seen", "1");
        return ok();
    }

    // ------------------------------------------------------------------ receivers

    // The members of the entity's tree the user may send a com to
    private static JSONObject messagable(Server.Request r) {
        long ident = r.longParam("ident");
        if (!EventApi.manager(r.store, r.user().optLong("iduser"), ident)) return fail("NO_RIGHT");
        return ok("MSG", new JSONArray(members(r.store, ident).values()));
    }

    // Creates the com, its extra fields and one receiver row per checked member; DATA = the com id
    private static JSONObject send(Server.Request r) {
        long me = r.user().optLong("iduser");
        long ident = r.body.optLong("ident");
        if (!EventApi.manager(r.store, me, ident)) return fail("NO_RIGHT");
        Map<Long, JSONObject> members = members(r.store, ident);
        JSONArray checked = r.body.optJSONArray("checkedMembers");
        List<Long> receivers = new ArrayList<>();
        for (int i = 0; checked != null && i < checked.length(); i++) {
            long id = checked.optLong(i);
            if (!members.containsKey(id)) return fail("NOT_A_MEMBER");
            if (!receivers.contains(id)) receivers.add(id);
        }
        if (receivers.isEmpty()) return fail("NO_RECEIVER");
        JSONObject com = obj("ident", ident, "senderId", me, "date_communication", LocalDateTime.now().format(MS),
                "anonymous_survey", r.body.optInt("anonymous_survey") == 1 ? 1 : 0,
                "type_model", r.body.optString("type_model", "com_entity"), "is_deleted", 0);
        setFields(com, r.body);
        r.store.insert("coms", com);
        long comId = com.optLong("comId");
        if (com.optInt("answer_possibility") == 1) addExtrafields(r.store, comId, r.body.optJSONArray("extrafield"));
        for (long id : receivers) {
            r.store.insert("usercoms", obj("comId", comId, "receiverId", id, "seen", "0", "comment", null));
        }
        return ok("DATA", comId);
    }

    // {"id_communication","members","ident"}: adds receivers who did not have the com yet
    private static JSONObject addMembers(Server.Request r) {
        JSONObject com = managedCom(r, r.body.opt("id_communication"));
        long comId = com.optLong("comId");
        Map<Long, JSONObject> members = members(r.store, com.optLong("ident"));
        JSONArray ids = r.body.optJSONArray("members");
        if (ids == null || ids.length() == 0) return fail("NO_RECEIVER");
        for (int i = 0; i < ids.length(); i++) {
            if (!members.containsKey(ids.optLong(i))) return fail("NOT_A_MEMBER");
        }
        for (int i = 0; i < ids.length(); i++) {
            boolean has = false;
            for (JSONObject uc : r.store.where("usercoms", "comId", comId)) {
                has |= uc.optLong("receiverId") == ids.optLong(i);
            }
            if (!has) r.store.insert("usercoms", obj("comId", comId, "receiverId", ids.optLong(i), "seen", "0", "comment", null));
        }
        return ok();
    }

    // ------------------------------------------------------------------ edit

    // The edited com; extra fields removed (eftodelete) and added; notif = the receivers see it as new again
    private static JSONObject update(Server.Request r) {
        JSONObject com = managedCom(r, r.body.opt("id"));
        long comId = com.optLong("comId");
        JSONObject edited = Server.copy(com);
        setFields(edited, r.body);
        for (String k : new String[] {"subject", "message", "importanceId", "time_limit", "date_expiry",
                "answer_possibility", "date_limit_answer"}) {
            put(com, k, edited.opt(k));
        }
        JSONArray gone = r.body.optJSONArray("eftodelete");
        for (int i = 0; gone != null && i < gone.length(); i++) {
            for (JSONObject ef : extrafields(r.store, comId)) {
                if (ef.optLong("id") != gone.optLong(i)) continue;
                r.store.remove("extrafields", ef);
                for (JSONObject a : r.store.where("efanswers", "idef", ef.optLong("id"))) r.store.remove("efanswers", a);
            }
        }
        if (com.optInt("answer_possibility") == 1) addExtrafields(r.store, comId, r.body.optJSONArray("extrafield"));
        if (r.body.optBoolean("notif")) {
            for (JSONObject uc : r.store.where("usercoms", "comId", comId)) put(uc, "seen", "0");
        }
        return ok();
    }

    // {"filename","type","comId","ident"}: detaches the file from the com
    private static JSONObject deleteFile(Server.Request r) {
        JSONObject com = managedCom(r, r.body.opt("comId"));
        for (JSONObject f : r.store.where("files", "model", "com")) {
            if (f.optLong("id_model") == com.optLong("comId") && f.optString("filename").equals(r.body.optString("filename"))) {
                r.store.remove("files", f);
                return ok();
            }
        }
        return fail("UNKNOWN_FILE");
    }
}
