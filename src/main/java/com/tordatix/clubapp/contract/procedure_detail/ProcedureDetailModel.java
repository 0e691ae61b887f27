/*
 * Performs the network and download work for the procedure-detail screen and reports every outcome
 * back to the presenter. Folder listings go through Volley as a JSON POST, downloads are handed to
 * the system DownloadManager, and uploads run as an AsyncTask sending a multipart POST through the
 * Apache HTTP client. Every failure path reaches the presenter as a null JSONObject, so the
 * presenter gets one signal for success and one for failure per request.
 */
package com.tordatix.clubapp.contract.procedure_detail;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProcedureDetailModel implements ProcedureDetailMvp.Model {

    private Context context;
    private ProcedureDetailMvp.Presenter presenter;
    private RequestQueue queue;

    ProcedureDetailModel(ProcedureDetailMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // All JSON requests go through MyRequestQueue's queue for this context.
        queue = MyRequestQueue.get(context);
    }

    /**
     * Queues a download over Wi-Fi or mobile data, not while roaming, saved as filename in the
     * public Downloads folder and announced by a notification once complete. The returned id goes
     * to the presenter so it can match the later completion broadcast.
     */
    @Override
    public void downloadFile(String url, String filename) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(filename)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request
                        .NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // If the download service is unavailable, nothing is queued and the presenter is never
        // called.
        if (downloadManager != null) {
            presenter.downloadManagerEnqueue(downloadManager.enqueue(request));
        }
    }

    /**
     * POSTs myJson to a URL ending in token; any Volley error is reported to the presenter as a
     * null response.
     */
    @Override
    public void getFileRequest(String token, JSONObject myJson) {
        // The endpoint is the rest_url resource plus a fixed path, with the token appended as the
        // last path segment.
        String url = context.getResources().getString(R.string.rest_url) + "api/entity/fold/get/" +
                "files/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, myJson,
                response -> presenter.getFileResponse(response), error -> presenter.getFileResponse(null));
        queue.add(request);
    }

    @Override
    public void uploadFileRequest(String path, String filename, String ident, String idFolder) {
        // The argument order matters: doInBackground reads path, filename, ident and idFolder by
        // index 0 to 3.
        new UploadFile().execute(new String[]{path, filename, ident, idFolder});
    }

    //upload file
    private class UploadFile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg) {
            HttpResponse response = null;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                String url = context.getString(R.string.rest_url) + "api/file/up/t/" + MyPreferences.getInstance().getToken();
                HttpPost post = new HttpPost(url);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                File file = new File(arg[0]);
                builder.addBinaryBody("file", file, ContentType.create(MyFileUtils.getMimeType(arg[0])),
                        MyFileUtils.getNameWithExtension(arg[0]));
                builder.addTextBody("newFilename", arg[1]);
                builder.addTextBody("ident", arg[2]);
                builder.addTextBody("idFolder", arg[3]);
                builder.addTextBody("upType", "folders");

                post.setEntity(builder.build());
                // Any exception while building or sending leaves response null, which ends in a
                // null result.
                response = httpClient.execute(post);
            } catch (Exception ignore) {
            }

            if (response != null) {
                BufferedReader rd = null;
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    // The body is read line by line and parsed as JSON. A body that is not a JSON
                    // object causes a JSONException, which leads to null.
                    rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    JSONObject jObj = new JSONObject(sb.toString());
                    return jObj.toString();

                } catch (IOException | JSONException ignored) {
                } finally {
                    if (rd != null) {
                        try {
                            rd.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // The connection manager is shut down on both the response path and the
                    // no-response path.
                    httpClient.getConnectionManager().shutdown();
                }
            } else {
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    presenter.uploadFileResponse(jObj);
                } catch (JSONException e) {
                    presenter.uploadFileResponse(null);
                }
            } else {
                presenter.uploadFileResponse(null);
            }
        }
    }
}
