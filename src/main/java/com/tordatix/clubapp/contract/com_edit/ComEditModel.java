/*
 * Performs the network calls for editing a message. The edit and delete-file calls are JSON
 * requests sent through the shared Volley queue, while a file upload is a multipart POST run on a
 * background AsyncTask. Only the edit request reports back: it passes the server's JSON object, or
 * null on any error, to the presenter's editComResponse. Every URL is the rest_url resource plus a
 * path that ends in the session token.
 */
package com.tordatix.clubapp.contract.com_edit;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MVP
 */

public final class ComEditModel implements ComEditMvp.Model {
    private ComEditMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    ComEditModel(ComEditMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // A single queue is obtained from MyRequestQueue for the given context and reused by both
        // JSON requests.
        queue = MyRequestQueue.get(context);
    }

    /**
     * Posts params to the delete-file endpoint with no response or error listener.
     */
    @Override public void deleteFileRequest(JSONObject params, String token) {
        String url = context.getResources().getString(R.string.rest_url)
                +"api/msg/delete/file/t/"+token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params,
                null,
                null);
        queue.add(request);
    }

    @Override public void editComRequest(JSONObject params, String token) {
        String url = context.getResources().getString(R.string.rest_url)
                +"api/msg/up/t/"+token;
        // Sends a PUT; success and failure both go to the same presenter method, with null marking
        // failure.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, params,
                response -> presenter.editComResponse(response),
                error -> presenter.editComResponse(null));
        queue.add(request);
    }

    /**
     * The arguments reach doInBackground in this order, as params[0] through params[3].
     */
    @Override public void uploadFileRequest(String uriPath, String newFilename, String ident, String idCom) {
        UploadFile uploadFile = new UploadFile();
        uploadFile.execute(uriPath, newFilename, ident, idCom);
    }

    private class UploadFile extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... params) {
            HttpResponse response = null;
            HttpClient httpClient = null;
            try {
                // Takes the token from MyPreferences rather than from a caller argument.
                String url = context.getString(R.string.rest_url)
                        +"api/file/up/t/"+ MyPreferences.getInstance().getToken();
                HttpPost httpPost = new HttpPost(url);

                MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
                entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // params[0] is a local file path; the part is named "file", and MyFileUtils
                // derives its MIME type and file name from that path.
                entityBuilder.addBinaryBody("file", new File(params[0]), ContentType.create(MyFileUtils.getMimeType(params[0])), MyFileUtils.getNameWithExtension(params[0]));
                entityBuilder.addTextBody("newFilename", params[1]);
                entityBuilder.addTextBody("ident", params[2]);
                entityBuilder.addTextBody("idCom", params[3]);
                // Sends "com" as upType alongside the three text fields.
                entityBuilder.addTextBody("upType", "com");

                httpPost.setEntity(entityBuilder.build());

                httpClient = new DefaultHttpClient();
                response = httpClient.execute(httpPost);

            } catch ( Exception e ){
                // upload failure leaves response null
                if( httpClient != null ) httpClient.getConnectionManager().shutdown();
            }
            // response is still null when building or sending failed, and the method then returns
            // null.
            if( response != null ){
                StringBuilder appendResponse = new StringBuilder();
                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent()), 65728);
                    String line;
                    while ((line = in.readLine()) != null)
                        appendResponse.append(line);

                    // Parsing and re-serializing returns the body only if it is a JSON object; any
                    // other body raises JSONException and gives null.
                    return new JSONObject(appendResponse.toString()).toString();
                } catch (IOException | JSONException e) {
                    return null;
                } finally {
                    // Runs after either return; httpClient is non-null here because the response
                    // came from it.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }
        @Override protected void onPostExecute(String s) { }
    }
}
