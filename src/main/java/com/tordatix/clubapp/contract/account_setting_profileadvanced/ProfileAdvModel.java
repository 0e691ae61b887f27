/*
 * Does the screen's network work and reports every outcome back through the presenter's response
 * methods, with null meaning the call failed. Profile reads and edits are JSON POSTs through a
 * Volley queue, with the session token added to the path. The video upload is a multipart POST run
 * on an AsyncTask. Sending the request and reading the reply happen off the main thread, and the
 * parsed reply is handed to the presenter on the main thread.
 */
package com.tordatix.clubapp.contract.account_setting_profileadvanced;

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

public class ProfileAdvModel implements ProfileAdvMvp.Model {

    private Context context;
    private ProfileAdvMvp.Presenter presenter;
    private RequestQueue queue;

    ProfileAdvModel(ProfileAdvMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The queue is built once from the application context and shared by every model.
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void editInfoRequest(String token, JSONObject body) {
        // token is appended to the path unencoded. Any error reaches the presenter as null, so
        // error kinds are not told apart.
        String url = context.getString(R.string.rest_url) + "api/entity/profile/set/t/"+token;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, res -> presenter.editInfoResponse(res), err -> presenter.editInfoResponse(null));
        queue.add(req);
    }

    @Override
    public void getInfoRequest(String token, JSONObject body) {
        // This follows the same pattern as editInfoRequest but uses the get path; a failed request
        // reaches getInfoResponse as null.
        String url = context.getString(R.string.rest_url) + "api/entity/profile/get/t/"+token;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, body, res -> presenter.getInfoResponse(res), err -> presenter.getInfoResponse(null));
        queue.add(req);
    }

    @Override
    public void uploadVideoRequest(String path, String fName, String ident) {
        // The arguments become params[0], params[1] and params[2] of the task, in that order: the
        // local file path, the new file name and the ident.
        new UploadVideo().execute(path, fName, ident);
    }

    //********************************************************************************************//
    //ASYNCTASKS
    //Async POST for video
    //********************************************************************************************//
    private class UploadVideo extends AsyncTask<String, Void, String> {
        /**
         * Returns the server reply as JSON text, or null on any failure; onPostExecute turns that
         * into the presenter call.
         */
        @Override
        protected String doInBackground(String... params) {
            HttpResponse response = null;
            HttpClient client = null;
            try {
                //Url
                String token = MyPreferences.getInstance().getToken();
                String urlPost = context.getString(R.string.rest_url) + "api/file/up/t/"+token;
                HttpPost postRequest = new HttpPost(urlPost);

                //File
                MultipartEntityBuilder reb = MultipartEntityBuilder.create();
                reb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The file goes as part "file", with a MIME type and a file name both taken from
                // the local path. The fName given by the caller is sent separately as newFilename.
                reb.addBinaryBody("file", new File(params[0]), ContentType.create(MyFileUtils.getMimeType(params[0])), MyFileUtils.getNameWithExtension(params[0]));

                reb.addTextBody("newFilename", params[1]);
                reb.addTextBody("ident", params[2]);
                // upType is always video_profile for uploads from this screen.
                reb.addTextBody("upType", "video_profile");

                postRequest.setEntity(reb.build());
                client = new DefaultHttpClient();
                response = client.execute(postRequest);
            } catch (Exception e) {
                // If anything fails while building or sending, the client's connections are shut
                // down (when the client exists) and null is returned.
                if (client != null) {
                    client.getConnectionManager().shutdown();
                }
                return null;
            }

            if (response != null) {
                StringBuilder content = new StringBuilder();
                // Lines are joined without their line breaks and then parsed as a JSONObject, so a
                // reply that is not JSON becomes null before it reaches the presenter. The finally
                // shuts the client down on every path once a response was received.
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728)) {
                    String line;
                    while ((line = rd.readLine()) != null) {
                        content.append(line);
                    }
                    return new JSONObject(content.toString()).toString();
                } catch (IOException | JSONException e) {
                    return null;
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread. A null result, or text that is not a JSON
            // object, makes the constructor throw, and the presenter then gets null.
            try {
                presenter.uploadVideoResponse(new JSONObject(result));
            } catch (Exception e) {
                presenter.uploadVideoResponse(null);
            }
        }
    }
}
