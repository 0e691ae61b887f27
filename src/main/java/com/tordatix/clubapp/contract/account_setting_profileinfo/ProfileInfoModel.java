/*
 * Sends profile info requests for the presenter and reports each result back to it. The get,
 * update and logo-delete calls go through the shared Volley queue with the session token in the
 * URL path. Every network error is passed on as a null response, so the presenter treats null as
 * failure. The logo upload runs in an AsyncTask as a multipart POST and delivers the server's
 * JSON, or null, to uploadLogoResponse on the main thread.
 */
package com.tordatix.clubapp.contract.account_setting_profileinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyFileUtils;
import com.tordatix.clubapp.my_class.MyPreferences;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoModel implements ProfileInfoMvp.Model {

    private Context context;
    private ProfileInfoMvp.Presenter presenter;
    private RequestQueue queue;

    ProfileInfoModel(ProfileInfoMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The queue comes from MyRequestQueue for this context rather than being created for each
        // request.
        queue = MyRequestQueue.get(this.context);
    }

    @Override
    public void deleteLogoRequest(String token, final JSONObject object) {
        // POSTs the given JSON to the remove-previous-file endpoint.
        String url = context.getString(R.string.rest_url) + "api/file/remove/previous/t/" + token;
        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                response -> presenter.deleteLogoResponse(response),
                error -> presenter.deleteLogoResponse(null));
        queue.add(deleteRequest);
    }

    @Override
    public void editInfoRequest(String token, final JSONObject object) {
        String url = context.getString(R.string.rest_url) + "api/user/updateu/t/" + token;
        // The update uses PUT, with the form values as the JSON body.
        JsonObjectRequest setRequest = new JsonObjectRequest(Request.Method.PUT, url, object,
                response -> presenter.editInfoResponse(response),
                error -> presenter.editInfoResponse(null));
        queue.add(setRequest);
    }

    @Override
    public void getInfoRequest(int iduser, String token) {
        // The user id and the token are both path segments, and the GET carries no body.
        String url = context.getString(R.string.rest_url) + "api/user/get/" + iduser + "/t/" + token;
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getInfoResponse(response),
                error -> presenter.getInfoResponse(null));
        queue.add(getRequest);
    }

    @Override
    public void uploadLogoRequest(String filePath, String newFilename, String uuid) {
        // Arguments are passed by position: args[0] is the file path, args[1] the new file name
        // and args[2] the uuid.
        new UploadLogo().execute(filePath, newFilename, uuid);
    }


    private class UploadLogo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... args) {
            HttpResponse response = null;
            HttpClient httpClient = null;
            try {
                String url = ProfileInfoModel.this.context.getString(R.string.rest_url) + "api/file/up/t/" + MyPreferences.getInstance().getToken();
                HttpPost httpPost = new HttpPost(url);
                MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
                multipartEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The file part takes its content type and file name from the path, and upType is
                // fixed to avatar.
                multipartEntity.addBinaryBody("file", new File(args[0]), ContentType.create(MyFileUtils.getMimeType(args[0])), MyFileUtils.getNameWithExtension(args[0]));
                multipartEntity.addTextBody("newFilename", args[1]);
                multipartEntity.addTextBody("uuid", args[2]);
                multipartEntity.addTextBody("upType", "avatar");
                httpPost.setEntity(multipartEntity.build());
                httpClient = new DefaultHttpClient();
                // This blocking call is allowed here because doInBackground runs off the main
                // thread.
                response = httpClient.execute(httpPost);
            } catch (Exception e) {
                // response stays null, so onPostExecute reports the failure on the main thread
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
            if (response != null) {
                String result = "";
                StringBuilder sb = new StringBuilder();
                try {
                    // Lines are joined without separators, then parsed and re-serialized, so only
                    // a valid JSON body is returned; any read or parse failure returns null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    result = new JSONObject(sb.toString()).toString();
                    return result;
                } catch (IOException e2) {
                    return null;
                } catch (JSONException e3) {
                    return null;
                } finally {
                    // The connection manager is shut down on every path that reads the response.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Runs on the main thread, and the string is parsed again into a JSONObject
                    // for the presenter.
                    ProfileInfoModel.this.presenter.uploadLogoResponse(new JSONObject(result));
                } catch (JSONException e) {
                    ProfileInfoModel.this.presenter.uploadLogoResponse(null);
                }
            } else {
                ProfileInfoModel.this.presenter.uploadLogoResponse(null);
            }
        }
    }
}
