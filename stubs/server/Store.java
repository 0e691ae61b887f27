// Replacement of the app's REST backend (a stand-in, not the real server): the in-memory state,
// plain tables of JSON objects loaded fresh from the seed file at each start.
package server;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tables of rows (JSON objects), each with an optional id key whose numbers are handed out in
 * order. The seed file is {"tables":{"name":{"key":"idkey","rows":[...]}, ...}}; the texts
 * "{base}" (http://127.0.0.1:port/) and "{host}" (127.0.0.1:port) in it are replaced on load.
 * Callers lock the store (synchronized on it) for each request, as the server does.
 */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, String> keys = new HashMap<>();
    private final Map<String, Long> counters = new HashMap<>();
    private final String base;
    /** Files served under {base}media/NAME: the seed's media folder, then uploads. */
    public final Map<String, byte[]> media = new HashMap<>();

    private Store(String base) {
        this.base = base;
    }

    /** Reads the seed file; base is the server's own URL with a trailing slash. */
    public static Store load(Path seed, String base) throws IOException {
        String host = base.replaceFirst("^https?://", "").replaceFirst("/$", "");
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)
                .replace("{base}", base).replace("{host}", host);
        Store store = new Store(base);
        try {
            JSONObject all = new JSONObject(text).getJSONObject("tables");
            Iterator<String> names = all.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject t = all.getJSONObject(name);
                if (t.has("key")) store.keys.put(name, t.getString("key"));
                List<JSONObject> rows = store.table(name);
                JSONArray arr = t.optJSONArray("rows");
                for (int i = 0; arr != null && i < arr.length(); i++) rows.add(arr.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seed + ": " + e.getMessage(), e);
        }
        Path mediaDir = seed.resolveSibling("media");
        if (Files.isDirectory(mediaDir)) {
            try (java.util.stream.Stream<Path> files = Files.list(mediaDir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    store.media.put(f.getFileName().toString(), Files.readAllBytes(f));
                }
            }
        }
        return store;
    }

    /** The server's URL with a trailing slash, e.g. http://127.0.0.1:8093/ */
    public String base() {
        return base;
    }

    // ------------------------------------------------------------------ plain table operations

    /** The rows of a table (created empty when it does not exist yet). */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /** The first row whose key equals value (numbers and numeric strings compare equal), or null. */
    public JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) if (same(row.opt(key), value)) return row;
        return null;
    }

    /** The row of a keyed table with this id, or null. */
    public JSONObject get(String table, Object id) {
        return find(table, keys.get(table), id);
    }

    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) if (same(row.opt(key), value)) out.add(row);
        return out;
    }

    /** Adds a row; in a keyed table a missing id is given the next number. Returns the row. */
    public JSONObject insert(String table, JSONObject row) {
        String key = keys.get(table);
        try {
            if (key != null && !row.has(key)) row.put(key, nextId(table));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, JSONObject row) {
        return table(table).remove(row);
    }

    /** The next free number of a keyed table (one more than the highest ever used). */
    public long nextId(String table) {
        String key = keys.get(table);
        long max = counters.getOrDefault(table, 0L);
        for (JSONObject row : table(table)) max = Math.max(max, row.optLong(key, 0));
        counters.put(table, max + 1);
        return max + 1;
    }

    /**
     * True when both are the same text, or when one is a number and the other the same number
     * written another way (12, "12", 12.0). Two texts are compared as texts (tokens, codes).
     */
    public static boolean same(Object a, Object b) {
        boolean na = a == null || a == JSONObject.NULL, nb = b == null || b == JSONObject.NULL;
        if (na || nb) return na && nb;
        String x = String.valueOf(a), y = String.valueOf(b);
        if (x.equals(y)) return true;
        if (!(a instanceof Number) && !(b instanceof Number)) return false;
        try {
            return new BigDecimal(x.trim()).compareTo(new BigDecimal(y.trim())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The text of a row's value, or "" when it is missing or null (org.json would give "null"). */
    public static String str(JSONObject row, String key) {
        return row == null || row.isNull(key) ? "" : row.optString(key);
    }

    /** A random path-safe text of n bytes in hex. */
    public static String randomHex(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ------------------------------------------------------------------ queries shared by areas

    public JSONObject user(Object iduser) {
        return get("users", iduser);
    }

    public JSONObject entity(Object ident) {
        return get("entities", ident);
    }

    /** The user a session token belongs to, or null. */
    public JSONObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        JSONObject t = find("tokens", "token", token);
        return t == null ? null : user(t.opt("iduser"));
    }

    /** The ids of a user's linked persons ("children"). */
    public List<Long> childIds(long iduser) {
        List<Long> out = new ArrayList<>();
        for (JSONObject c : where("children", "iduser", iduser)) out.add(c.optLong("iduser2"));
        return out;
    }

    /** The user and the user's linked persons. */
    public List<Long> selfAndChildren(long iduser) {
        List<Long> out = new ArrayList<>();
        out.add(iduser);
        out.addAll(childIds(iduser));
        return out;
    }

    /** The entity's sub-entities, depth-first (pre-order), without the entity itself. */
    public List<JSONObject> descendants(long ident) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : table("entities")) {
            if (e.optLong("parent") == ident && e.optLong("ident") != ident) {
                out.add(e);
                out.addAll(descendants(e.optLong("ident")));
            }
        }
        return out;
    }

    /** The status code (mem, gest, adm) of a user in an entity, or null when not a member. */
    public String status(long iduser, long ident) {
        for (JSONObject m : where("memberships", "iduser", iduser)) {
            if (m.optLong("ident") == ident) return m.optString("statuscode", null);
        }
        return null;
    }

    /**
     * Admin rows as the app's admjson wants them: for each entity the user administers, the
     * entity (ida = its own ident) and then its sub-entities depth-first with the same ida.
     */
    public JSONArray adminRows(long iduser) {
        JSONArray out = new JSONArray();
        for (JSONObject m : where("memberships", "iduser", iduser)) {
            if (!"adm".equals(m.optString("statuscode"))) continue;
            JSONObject head = entity(m.opt("ident"));
            if (head == null) continue;
            long ida = head.optLong("ident");
            List<JSONObject> tree = new ArrayList<>();
            tree.add(head);
            tree.addAll(descendants(ida));
            for (JSONObject e : tree) {
                out.put(Server.obj("entname", e.optString("entname"), "ident", e.optLong("ident"),
                        "ida", ida, "idparent", e.optLong("parent")));
            }
        }
        return out;
    }

    /** The idents of the entities the user administers, with their sub-entities. */
    public List<Long> adminIdents(long iduser) {
        List<Long> out = new ArrayList<>();
        JSONArray rows = adminRows(iduser);
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optLong("ident"));
        return out;
    }

    /**
     * The invitations still open for a user: addressed to the user's e-mail or phone, not yet
     * accepted, for an entity the user is not a member of.
     */
    public List<JSONObject> openInvitations(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        String mail = str(user, "username"), phone = str(user, "mobilephone");
        for (JSONObject inv : table("invitations")) {
            String tag = str(inv, "tag");
            boolean mine = !tag.isEmpty() && (tag.equalsIgnoreCase(mail) || tag.equals(phone));
            if (mine && !inv.optBoolean("accepted")
                    && status(user.optLong("iduser"), inv.optLong("ident")) == null) {
                out.add(inv);
            }
        }
        return out;
    }

    /**
     * One participation joined with its event, its entity, the participant and the author: the
     * app's Event object, as the participation list and a single participation give it. Unknown
     * values are left out (Gson keeps its defaults).
     */
    public JSONObject eventView(JSONObject part) {
        JSONObject ev = get("events", part.opt("idae"));
        if (ev == null) return null;
        JSONObject who = user(part.opt("iduser"));
        JSONObject team = entity(ev.opt("ident"));
        JSONObject author = user(ev.opt("author"));
        JSONObject o = new JSONObject();
        try {
            o.put("idup", String.valueOf(part.optLong("idup")));
            o.put("idae", ev.optLong("idae"));
            o.put("iduser", part.optLong("iduser"));
            if (who != null) {
                o.putOpt("firstname", who.opt("firstname"));
                o.putOpt("lastname", who.opt("lastname"));
            }
            o.put("teamid", ev.optLong("ident"));
            if (team != null) {
                o.putOpt("teamname", team.opt("entname"));
                if (!team.isNull("logo")) o.putOpt("logo", team.opt("logo"));
            }
            for (String k : new String[] {"aname", "adt", "end_time", "response_limit", "street",
                    "streetnumber", "cityname", "cityzip", "countrycode", "originalsaddress"}) {
                if (!ev.isNull(k)) o.put(k, ev.get(k));
            }
            o.put("adesc", ev.isNull("adesc") ? "" : ev.getString("adesc"));
            for (String k : new String[] {"part_limit", "visible_all", "importanceId", "batch_id", "is_deleted"}) {
                o.put(k, ev.optInt(k));
            }
            o.put("participate", part.optInt("participate"));
            o.put("participate_waiting", part.optInt("participate_waiting"));
            if (!part.isNull("reason")) o.put("reason", part.get("reason"));
            o.put("seen", part.optString("seen", "0"));
            if (author != null) {
                o.putOpt("ufFirstname", author.opt("firstname"));
                o.putOpt("ufLastname", author.opt("lastname"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** The user's avatar as the app's picture object, or null when the user has none. */
    public JSONObject picture(JSONObject user) {
        if (user == null || user.isNull("avatar") || user.optString("avatar").isEmpty()) return null;
        String url = user.optString("avatar");
        return Server.obj("small", url, "medium", url, "large", url);
    }
}
