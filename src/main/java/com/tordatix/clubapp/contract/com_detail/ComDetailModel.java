/*
 * Runs the network and download work for the message detail screen on behalf of its presenter.
 * Each request method joins the rest_url string resource with an API path and the token, sends a
 * Volley JsonObjectRequest through the shared queue, and hands the JSON reply to the presenter's
 * matching callback. On any error it hands null instead. downloadFile instead passes the file to
 * the system DownloadManager and reports the returned download id to the presenter.
 */
package com.tordatix.clubapp.contract.com_detail;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class ComDetailModel implements ComDetailMvp.Model {

    /**
     * Receives every result from this class; no method here returns a value directly.
     */
    private ComDetailMvp.Presenter presenter;
    /**
     * Used both for looking up the rest_url resource and for reaching the DownloadManager system
     * service.
     */
    private Context context;
    private RequestQueue queue;

    ComDetailModel(ComDetailMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // Every request built below goes through this one queue object, created once per process
        // from the application context and shared by all models.
        this.queue = MyRequestQueue.get(context);
    }

    @Override
    public void downloadFile(String downloadUrl, String fileName) {

        // getSystemService can return null, which is why the enqueue below is guarded.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE );

        Uri downloadUri = Uri.parse(downloadUrl);

        // The download is limited to mobile or Wi-Fi networks, never while roaming, shows a
        // notification until it completes, and is saved under fileName in the public Downloads
        // folder.
        DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                .setTitle(fileName)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // With no DownloadManager nothing is enqueued and the presenter is never told, so it gets
        // no id for this download.
        if(manager != null) {
            // The id returned by enqueue is the only handle the presenter gets for this download.
            long enqueue = manager.enqueue(request);
            presenter.downloadManagerEnqueue(enqueue);
        }
    }

    @Override
    public void getComDetailRequest(JSONObject body, String token) {
        // Plain concatenation, so the rest_url resource must end with "/" for the path to be well
        // formed; the token travels in the URL path, not in a header.
        String url = context.getResources().getString(R.string.rest_url) +
                "api/msg/getmodelcom/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, body, response -> {
            presenter.getComDetailResponse(response);
        }, error -> {
            // Null is the only failure signal: the presenter cannot tell a network error from a
            // server error.
            presenter.getComDetailResponse(null);
        });

        queue.add(request);
    }

    @Override
    public void getTribeRightRequest(int iduser, String uuid, String token) {
        // For example, iduser 42 gives "api/user/42/entity/" + uuid + "/getRoles/env/" + MyEnv.id
        // + "/ov/" + MyEnv.overall + "/t/" + token appended to rest_url.
        String url = context.getResources().getString(R.string.rest_url)
                + "api/user/" + iduser + "/entity/" + uuid + "/getRoles/env/" + MyEnv.id +
                "/ov/" + MyEnv.overall + "/t/" + token;

        // A GET with a null body; all inputs are carried in the URL.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url, null, response -> {
            presenter.getTribeRightResponse(response);
        }, error -> {
            presenter.getTribeRightResponse(null);
        });

        queue.add(request);
    }

    @Override
    public void saveComAnswerRequest(JSONObject body, String token) {
        // Same URL pattern as getComDetailRequest, differing only in the path segment.
        String url = context.getResources().getString(R.string.rest_url) + "api/msg/answercom/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, body, response -> {
            presenter.saveComAnswerResponse(response);
        }, error -> {
            presenter.saveComAnswerResponse(null);
        });

        queue.add(request);
    }
}
