/*
 * Sends the invite screen's member-list, invitation, removal and file-upload calls to the REST
 * server and reports each result back to the presenter. Every URL starts with the rest_url string
 * resource and, for the JSON calls, ends with the caller's token. Each JSON call goes through the
 * shared Volley queue and answers through a presenter method of matching name. It passes the
 * parsed JSON on success or null on any error. File upload runs separately on a background
 * AsyncTask with Apache HttpClient.
 */
package com.tordatix.clubapp.contract.invite_mem;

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

public final class InviteMemModel implements InviteMemMvp.Model {

    /**
     * Receives every response callback; the constructor takes the concrete presenter but keeps
     * only its contract type.
     */
    private InviteMemMvp.Presenter presenter;
    private Context context;

    private RequestQueue queue;

    InviteMemModel(InviteMemPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;

        // One queue is created once and shared by all models and all of their requests.
        queue = MyRequestQueue.get(context);
    }

    /**
     * Posts jObj as the body, with the event and the user to remove carried in the path; a Volley
     * error reaches the presenter as a null response.
     */
    @Override
    public void deleteMemEventRequest(final JSONObject jObj, int idEvt, int idUserDel, String token) {

        String url = context.getResources().getString(R.string.rest_url) +
                "api/part/delete/" + idEvt + "/" + idUserDel + "/t/" + token;

        // Both listeners call the same presenter method, so null is the only failure signal the
        // presenter gets.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jObj,
                response -> presenter.deleteMemEventResponse(response),
                error -> presenter.deleteMemEventResponse(null));

        queue.add(request);
    }

    /**
     * Chooses between two member-list endpoints; the presenter receives either one's JSON, or null
     * on error.
     */
    @Override
    public void getMemberRequest(int idEvt, int idCom, String token) {

        String url;
        // An idEvt of -1 selects the message endpoint, and idEvt is then left out: idCom 7 gives
        // "api/msg/messagable/t/7/t/<token>", while idEvt 3 with idCom 7 gives
        // "api/event/getinvitable/e/3/t/7/t/<token>".
        if (idEvt == -1) {
            url = context.getResources().getString(R.string.rest_url) + "api/msg/messagable/t/"
                + idCom + "/t/" + token;

        }
        else {
            url = context.getResources().getString(R.string.rest_url) + "api/event/getinvitable/e/"
                + idEvt + "/t/" + idCom + "/t/" +token;
        }

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> presenter.getMemberResponse(response),
                error -> presenter.getMemberResponse(null));

        queue.add(request);
    }

    /**
     * Posts jObj to the endpoint that adds members, with the result going to
     * inviteComAfterResponse.
     */
    @Override
    public void inviteComAfterRequest(final JSONObject jObj, String token) {

        String url = context.getResources().getString(R.string.rest_url) + "api/msg/addmembers/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jObj,
                response -> presenter.inviteComAfterResponse(response),
                error -> presenter.inviteComAfterResponse(null));

        queue.add(request);
    }

    /**
     * Posts jObj to the send endpoint; the result or null goes to inviteComCreationResponse.
     */
    @Override
    public void inviteComCreationRequest(final JSONObject jObj, String token) {

        String url = context.getResources().getString(R.string.rest_url) + "api/msg/send/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jObj,
                response -> presenter.inviteComCreationResponse(response),
                error -> presenter.inviteComCreationResponse(null));

        queue.add(request);
    }

    /**
     * Posts jObj to the endpoint that adds all participants, with the result going to
     * inviteEventAfterResponse.
     */
    @Override
    public void inviteEventAfterRequest(final JSONObject jObj, String token) {

        String url = context.getResources().getString(R.string.rest_url) + "api/part/addall/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url,
                jObj,
                response -> presenter.inviteEventAfterResponse(response),
                error -> presenter.inviteEventAfterResponse(null));

        queue.add(request);
    }

    /**
     * Posts jObj to the endpoint that adds an event together with its participants.
     */
    @Override
    public void inviteEventCreationRequest(final JSONObject jObj, String token) {

        String url = context.getResources().getString(R.string.rest_url) + "api/event/addeandpart/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url,
                jObj,
                response -> presenter.inviteEventCreationResponse(response),
                error -> presenter.inviteEventCreationResponse(null));

        queue.add(request);
    }

    /**
     * Argument order matters: UploadFile reads path, saving name, ident and idCom by position from
     * arg[0] to arg[3].
     */
    @Override
    public void uploadFileRequest(String filePath, String fileSavingName, String ident, String idCom) {

        new UploadFile().execute(filePath, fileSavingName, ident, idCom);
    }

    /**
     * Performs the multipart upload off the main thread. It yields the server's JSON as a string,
     * or null if the request, reading or parsing fails.
     */
    private class UploadFile extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg) {

            HttpResponse response = null;
            HttpClient client = new DefaultHttpClient();

            try  {

                // The token here comes from MyPreferences, since uploadFileRequest takes no token
                // parameter.
                String url = context.getString(R.string.rest_url) + "api/file/up/t/" +
                        MyPreferences.getInstance().getToken();

                HttpPost postRequest = new HttpPost(url);

                MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();

                multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                // The file part takes its content type and file name from the local path in
                // arg[0].
                multipartBuilder.addBinaryBody("file", new File(arg[0]),
                        ContentType.create(MyFileUtils.getMimeType(arg[0])),
                        MyFileUtils.getNameWithExtension(arg[0]));

                multipartBuilder.addTextBody("newFilename", arg[1]);
                multipartBuilder.addTextBody("ident", arg[2]);
                multipartBuilder.addTextBody("idCom", arg[3]);
                // The upload type is always sent as "com", whatever the other arguments are.
                multipartBuilder.addTextBody("upType", "com");

                postRequest.setEntity(multipartBuilder.build());

                response = client.execute(postRequest);
            }
            catch (Exception e) {
                // a failed upload leaves response null and yields a null result
            }

            // Response stays null when building or executing the request threw, so that case skips
            // straight to shutdown.
            if (response != null) {

                StringBuilder sb = new StringBuilder();
                BufferedReader in = null;

                try {
                    in = new BufferedReader(
                            new InputStreamReader(response.getEntity().getContent()),
                            65728);

                    String line;

                    // readLine drops line breaks, so the body is joined into one string before
                    // parsing.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }

                    // Parsing first makes any body that is not a JSON object produce null instead
                    // of raw text.
                    JSONObject json = new JSONObject(sb.toString());

                    return json.toString();
                }
                catch (IOException | JSONException e) {
                    return null;
                }
                finally {
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException ignored) {
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
            }

            client.getConnectionManager().shutdown();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }
}
