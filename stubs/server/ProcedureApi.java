// Replacement of the app's REST backend (a stand-in, not the real server): procedures, a tree of
// folders per tribe holding files.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A tribe's folder tree with its files by type, adding a sub-folder, and a folder's
 * files. The administrators of a tribe (and of the tribes above it) read and fill its folders;
 * an upload with upType folders adds a file (FileApi, checked by {@link #refusal}).
 */
final class ProcedureApi {
    private static final String[] TYPES = {"image", "pdf", "spreadsheet", "text", "video"};

    private ProcedureApi() {
    }

    static void register(Server s) {
        s.route("GET", "api/entity/fold/get/{ident}/t/{token}", ProcedureApi::tree);
        s.route("POST", "api/entity/fold/add/t/{token}", ProcedureApi::add);
        s.route("POST", "api/entity/fold/get/files/t/{token}", ProcedureApi::files);
    }

    /** Why the token's user may not use the folder (NO_FOLDER, NO_RIGHT), or null when allowed. */
    static String refusal(Server.Request r, long idFolder) {
        JSONObject folder = r.store.get("folders", idFolder);
        if (folder == null) return "NO_FOLDER";
        return r.store.adminIdents(r.user().optLong("iduser")).contains(folder.optLong("ident")) ? null : "NO_RIGHT";
    }

    /** The folders under parent (0 = the tribe's root folders), keyed by id, with their files. */
    private static Object level(Store store, long ident, long parent) {
        JSONObject out = new JSONObject();
        for (JSONObject f : store.where("folders", "ident", ident)) {
            if (f.optLong("id_entity_folder_parent") != parent) continue;
            long id = f.optLong("id");
            JSONObject files = new JSONObject();
            for (String type : TYPES) Server.put(files, type, new JSONArray());
            int count = 0;
            for (JSONObject file : store.where("files", "id_model", id)) {
                JSONArray list = "folder".equals(file.optString("model")) ? files.optJSONArray(file.optString("type")) : null;
                if (list != null) {
                    list.put(file.optString("url"));
                    count++;
                }
            }
            Server.put(out, String.valueOf(id), obj("folder", obj("id", id, "id_entity_folder_parent", parent,
                    "name", f.optString("name"), "ident", ident), "hasFiles", String.valueOf(count > 0),
                    "files", files, "folders", level(store, ident, id)));
        }
        return out.length() == 0 ? new JSONArray() : out;
    }

    // The tree of the tribe's folders; NORESULT when it has none
    private static JSONObject tree(Server.Request r) {
        long ident = r.longParam("ident");
        if (!r.store.adminIdents(r.user().optLong("iduser")).contains(ident)) return fail("NO_RIGHT");
        Object folders = level(r.store, ident, 0);
        return folders instanceof JSONArray ? fail("NORESULT") : ok("DATA", obj("folders", folders));
    }

    // {ident, id_entity_folder_parent, name} → a new folder (the same one when sent twice)
    private static JSONObject add(Server.Request r) {
        long ident = r.body.optLong("ident"), parent = r.body.optLong("id_entity_folder_parent");
        String name = r.body.optString("name").trim();
        if (name.isEmpty()) return fail("NO_NAME");
        if (!r.store.adminIdents(r.user().optLong("iduser")).contains(ident)) return fail("NO_RIGHT");
        if (parent != 0) {
            JSONObject p = r.store.get("folders", parent);
            if (p == null || p.optLong("ident") != ident) return fail("NO_FOLDER");
        }
        for (JSONObject f : r.store.where("folders", "ident", ident)) {
            if (f.optLong("id_entity_folder_parent") == parent && name.equals(f.optString("name"))) return ok();
        }
        r.store.insert("folders", obj("id_entity_folder_parent", parent, "name", name, "ident", ident));
        return ok();
    }

    // {idFolder, ident} → the URLs of the folder's files; NO_FOLDER, NO_RIGHT
    private static JSONObject files(Server.Request r) {
        long id = r.body.optLong("idFolder");
        String no = refusal(r, id);
        if (no == null && r.store.get("folders", id).optLong("ident") != r.body.optLong("ident")) no = "NO_FOLDER";
        if (no != null) return fail(no);
        JSONArray urls = new JSONArray();
        for (JSONObject file : r.store.where("files", "id_model", id)) {
            if ("folder".equals(file.optString("model"))) urls.put(file.optString("url"));
        }
        return ok("DATA", urls);
    }
}
