package com.tordatix.clubapp.contract.tribe_invite;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.l;

import com.tordatix.clubapp.R;

import org.json.JSONObject;

/**
 * Builds REST URLs from the rest_url string and hands requests to the queue. Errors are reported
 * as a null response, so every presenter response handler must treat null as failure.
 */
public final class TribeInviteModel implements TribeInviteMvp.Model { 

    private Context context;
    private TribeInviteMvp.Presenter presenter;
    private o queue;
    
    /** constructor
     *
     * @param presenter the presenter
     * @param context a context
     */
    TribeInviteModel(TribeInviteMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = c.a.a.w.o.a(context);
    }

    /** setup the language request */
    @Override
    public void getLangRequest(){
        // Paths are appended without a separator, so rest_url must end with "/".
        String url = context.getString(R.string.rest_url)
                +"api/lang";

        // method 0: GET
        l request = new l(
                0, url,
                null,
                response -> presenter.getLangResponse(response),
                error -> presenter.getLangResponse(null));

        queue.a(request);
    }

    /** setup the status code request */
    @Override
    public void getStatusCodeRequest(String tribeId, String clubId){
        // Example: clubId "7" and tribeId "3" give rest_url + "api/entity/7/admin/status/t/3".
        String url = context.getString(R.string.rest_url) +
                "api/entity/" + clubId + "/admin/status/t/" +tribeId;

        l request = new l(
                0, url,
                null,
                response -> presenter.getStatusCodeResponse(response),
                error -> presenter.getStatusCodeResponse(null));

        queue.a(request);
    }

    /** setup the get sub tribe request */
    @Override
    public void getSubEntitiesRequest(String tribeId, String userId, String clubId){
        String url = context.getString(R.string.rest_url) 
                + "/api/entity/getsubs/" + clubId
                + "/u/" + userId + "/t/" + tribeId;

        l request = new l(
                0, url,
                null,
                response -> presenter.getSubEntitiesResponse(response),
                error -> presenter.getSubEntitiesResponse(null));

        queue.a(request);
    }

    @Override
    public void inviteRequest(JSONObject json, String tribeId) {
        // The invite is posted with json as the body. The tribe id appears only in the path.
        String url = context.getString(R.string.rest_url)
                +"api/entity/admin/add/members/t/"+tribeId;

        // method 1: POST
        l request = new l(
                1, url, json,
                response -> presenter.inviteResponse(response),
                error -> presenter.inviteResponse(null));

        queue.a(request);
    }
}
