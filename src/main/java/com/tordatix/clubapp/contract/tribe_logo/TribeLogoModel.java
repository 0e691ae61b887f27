/*
 * Sends the logo screen's three network calls and passes each outcome back to the presenter as a
 * JSONObject, or as null on failure. The entity fetch and the removal of the previous file are
 * Volley JSON requests on the shared queue from MyRequestQueue. The file upload is a multipart
 * POST built with Apache HttpClient inside an AsyncTask. Its response body is read as text,
 * checked as JSON, passed across threads as a String and parsed again in onPostExecute.
 */
package com.tordatix.clubapp.contract.tribe_logo;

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

public final class TribeLogoModel implements TribeLogoMvp.Model {
    private RequestQueue queue;
    private Context context;
    private TribeLogoMvp.Presenter presenter;

    TribeLogoModel(TribeLogoMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void deleteLogoRequest(String token, JSONObject objReq) {
        // The token travels in the URL path; the body carries the upType and ident fields built by
        // the presenter.
        String url = context.getString(R.string.rest_url) + "api/file/remove/previous/t/" + token;
        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.POST,
                url,
                objReq,
                response -> presenter.deleteLogoResponse(response),
                error -> presenter.deleteLogoResponse(null)
        );

        queue.add(req);
    }

    @Override
    public void getLogoRequest(String token, int ident) {
        String url = context.getString(R.string.rest_url) + "api/entity/" + ident + "/t/" + token;
        JsonObjectRequest req = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> presenter.getLogoResponse(response),
                error -> presenter.getLogoResponse(null)
        );

        queue.add(req);
    }

    @Override
    public void uploadLogoRequest(String logoUri, String newFilename, String ident) {
        // The argument order is fixed: arg[0] is the local file path, arg[1] the new file name and
        // arg[2] the ident.
        new UploadLogo().execute(logoUri, newFilename, ident);
    }

    /*
     * Multipart upload goes through HttpClient instead of the Volley queue,
     * so it can't be cancelled together with the queued requests.
     */
    private class UploadLogo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... arg) {
            HttpResponse res  = null;
            // A new client is made for each upload, and its connection manager is shut down on
            // both the failure path and the read path.
            HttpClient client = new DefaultHttpClient();

            try {
                // The token is read from MyPreferences when the upload runs rather than passed in,
                // unlike the two Volley requests.
                String url = context.getString(R.string.rest_url) + "api/file/up/t/" + MyPreferences.getInstance().getToken();
                HttpPost post = new HttpPost(url);

                MultipartEntityBuilder entBuilder = MultipartEntityBuilder.create();
                entBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // arg[0] must be a filesystem path, because it is opened as a File; the MIME type
                // and the part's file name are both derived from that path.
                entBuilder.addBinaryBody("file", new File(arg[0]), ContentType.create(MyFileUtils.getMimeType(arg[0])), MyFileUtils.getNameWithExtension(arg[0]));
                entBuilder.addTextBody("newFilename", arg[1]);
                entBuilder.addTextBody("ident", arg[2]);
                // The fixed "entity" upType matches the upType the presenter sends with the delete
                // request.
                entBuilder.addTextBody("upType", "entity");

                post.setEntity(entBuilder.build());

                res = client.execute(post);
            } catch (Exception e) {
                // failure is reported from onPostExecute on the UI thread
                res = null;
                // With res set to null, the reading block is skipped and the method returns null.
                client.getConnectionManager().shutdown();
            }

            if (res != null) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = null;

                try {
                    // The 65728 argument sets the reader's buffer size in characters.
                    reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()), 65728);
                    String line;
                    // readLine drops line terminators, so a multi-line body is concatenated into
                    // one string before parsing.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // Parsing here rejects a non-JSON body: the JSONException is swallowed and
                    // null is returned instead.
                    JSONObject objResult = new JSONObject(builder.toString());

                    return objResult.toString();
                } catch (IOException | JSONException e) {
                    // do nothing
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result, whatever the cause, reaches the presenter as the same null failure
            // signal.
            if (result == null) {
                presenter.uploadLogoResponse(null);
                return;
            }
            try {
                presenter.uploadLogoResponse(new JSONObject(result));
            } catch (JSONException e) {
                presenter.uploadLogoResponse(null);
            }
        }
    }
}
