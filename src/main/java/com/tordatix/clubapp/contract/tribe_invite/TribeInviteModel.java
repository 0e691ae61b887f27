/*
 * Sends this screen's four REST calls through a Volley queue obtained once in the constructor and
 * hands each result back to the presenter. Each URL is the rest_url string resource with a path
 * appended directly. The success and error paths of a request call the same presenter method,
 * passing the JSON response or null. The calls return at once, and the presenter learns the
 * outcome only through those callbacks, so it must treat null as a failed request.
 */
package com.tordatix.clubapp.contract.tribe_invite;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

public final class TribeInviteModel implements TribeInviteMvp.Model { 

    private Context context;
    private TribeInviteMvp.Presenter presenter;
    private RequestQueue queue;
    
    /** constructor
     *
     * @param presenter the presenter
     * @param context a context
     */
    TribeInviteModel(TribeInviteMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // Fetched once, and all four requests below are added to this same queue.
        queue = MyRequestQueue.get(context);
    }

    /** setup the language request */
    @Override
    public void getLangRequest(){
        String url = context.getString(R.string.rest_url)
                +"api/lang";

        // A GET with no request body.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url,
                null,
                response -> presenter.getLangResponse(response),
                error -> presenter.getLangResponse(null));

        queue.add(request);
    }

    /** setup the status code request */
    @Override
    public void getStatusCodeRequest(String token, String clubId){
        // Example: clubId "7" and token "3" give rest_url + "api/entity/7/admin/status/t/3".
        String url = context.getString(R.string.rest_url) +
                "api/entity/" + clubId + "/admin/status/t/" +token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url,
                null,
                response -> presenter.getStatusCodeResponse(response),
                error -> presenter.getStatusCodeResponse(null));

        queue.add(request);
    }

    /** setup the get sub tribe request */
    @Override
    public void getSubEntitiesRequest(String token, String userId, String clubId){
        // Example: clubId 7, userId 12 and token 3 give rest_url +
        // "api/entity/getsubs/7/u/12/t/3".
        String url = context.getString(R.string.rest_url) 
                + "api/entity/getsubs/" + clubId
                + "/u/" + userId + "/t/" + token;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, url,
                null,
                response -> presenter.getSubEntitiesResponse(response),
                error -> presenter.getSubEntitiesResponse(null));

        queue.add(request);
    }

    @Override
    public void inviteRequest(JSONObject json, String token) {
        // The invite is posted with json as the body. The token appears only in the path.
        String url = context.getString(R.string.rest_url)
                +"api/entity/admin/add/members/t/"+token;

        // Unlike the three GETs, this request sends json as its body.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, json,
                response -> presenter.inviteResponse(response),
                error -> presenter.inviteResponse(null));

        queue.add(request);
    }
}
