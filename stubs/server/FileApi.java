// Replacement of the app's REST backend (a stand-in, not the real server): file uploads and the
// files it serves back.
package server;

import static server.Server.fail;
import static server.Server.obj;
import static server.Server.ok;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multipart upload (entity logo, avatar, profile video, com and folder files) and GET
 * media/NAME, with byte ranges for videos.
 */
final class FileApi {
    private FileApi() {
    }

    static void register(Server s) {
        s.route("POST", "api/file/up/t/{token}", FileApi::upload);
        s.context("/media/", ex -> media(s.store(), ex));
    }

    /** One part of a multipart body: its text (ISO-8859-1, as the app sends), file name and bytes. */
    static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    static Map<String, Part> parts(Server.Request r) {
        Map<String, Part> out = new HashMap<>();
        String boundary = r.contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(r.raw, sep, 0);
        while (at >= 0) {
            int headStart = at + sep.length + 2;
            int headEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(r.raw, sep, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(r.raw, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            Part p = new Part();
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) p.filename = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
            p.data = java.util.Arrays.copyOfRange(r.raw, headEnd + 4, next - 2);
            out.put(name, p);
            at = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The file type (as the file types list names it) of a file name's extension, or null. */
    static String type(Store store, String filename) {
        String ext = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
        for (JSONObject t : store.table("filetypes")) {
            JSONArray exts = t.optJSONArray("extensions");
            for (int i = 0; exts != null && i < exts.length(); i++) {
                if (ext.equals(exts.optJSONObject(i).optString("name"))) return t.optString("name");
            }
        }
        return null;
    }

    // Stores the file as newFilename + the original extension and attaches it by upType
    private static JSONObject upload(Server.Request r) {
        JSONObject user = r.user();
        Map<String, Part> parts = parts(r);
        Part file = parts.get("file");
        if (file == null || file.filename == null || !parts.containsKey("upType")) return fail("NO_FILE");
        String upType = parts.get("upType").text();
        String ext = file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
        String name = parts.containsKey("newFilename") ? parts.get("newFilename").text() : "file";
        // the profile video's name comes with its extension already
        if (!name.toLowerCase().endsWith(ext.toLowerCase())) name += ext;
        String type = type(r.store, name);
        long ident = parts.containsKey("ident") ? Long.parseLong(parts.get("ident").text().trim()) : 0;
        long iduser = user.optLong("iduser");
        String url = r.store.base() + "media/" + name;
        switch (upType) {
            case "entity":
                if (!r.store.adminIdents(iduser).contains(ident) || !"image".equals(type)) {
                    return obj("RESP", "0", "ERR", "WRONG_UPTYPE_RIGHT");
                }
                Server.put(r.store.entity(ident), "logo", url);
                break;
            case "avatar": {
                JSONObject owner = r.store.find("users", "uuid", parts.containsKey("uuid") ? parts.get("uuid").text() : null);
                if (owner == null || !r.store.selfAndChildren(iduser).contains(owner.optLong("iduser"))) {
                    return obj("RESP", "0", "ERR", "WRONG_UPTYPE_RIGHT");
                }
                Server.put(owner, "avatar", url);
                break;
            }
            case "video_profile": {
                JSONObject profile = null;
                for (JSONObject p : r.store.where("profiles", "iduser", iduser)) {
                    if (p.optLong("ident") == ident) profile = p;
                }
                if (profile == null) {
                    profile = r.store.insert("profiles", obj("iduser", iduser, "ident", ident,
                            "job", "", "biography", "", "video_url", null));
                }
                Server.put(profile, "video_url", url);
                break;
            }
            case "com":
            case "folders":
                if (type == null) return obj("RESP", "0", "ERR", "WRONG_FILE_TYPE");
                boolean com = upType.equals("com");
                Part id = parts.get(com ? "idCom" : "idFolder");
                if (id == null) return fail("NO_ID");
                String refused = com ? null : ProcedureApi.refusal(r, Long.parseLong(id.text().trim()));
                if (refused != null) return obj("RESP", "0", "ERR", refused);
                r.store.insert("files", obj("model", com ? "com" : "folder",
                        "id_model", Long.parseLong(id.text().trim()), "type", type, "filename", name, "url", url));
                break;
            default:
                return obj("RESP", "0", "ERR", "WRONG_UPTYPE");
        }
        r.store.media.put(name, file.data);
        return ok();
    }

    // GET media/NAME: the file's bytes, whole or the asked byte range
    private static void media(Store store, HttpExchange ex) throws IOException {
        String name = URLDecoder.decode(ex.getRequestURI().getRawPath().replaceFirst("^/media/", ""),
                StandardCharsets.UTF_8);
        byte[] data;
        synchronized (store) {
            data = store.media.get(name);
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String mime = java.net.URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = data.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = fromTo[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(fromTo[1])) : Integer.parseInt(fromTo[0]);
            if (!fromTo[0].isEmpty() && !fromTo[1].isEmpty()) to = Math.min(to, Integer.parseInt(fromTo[1]));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, from, to - from + 1);
        }
    }
}
