/*
 * Each request builds its URL from the rest_url resource plus a fixed path and the caller's token,
 * then adds it to the queue from MyRequestQueue. It reports back through exactly one presenter
 * callback: the JSON reply on success, or null on any network, HTTP or parse error.
 */
package com.tordatix.clubapp.contract.procedure;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyRequestQueue;

import org.json.JSONObject;

/**
 * <h1>ProcedureModel</h1>
 * ProcedureModel handles the retrieving and posting
 * from the server related to procedure.
 */

public final class ProcedureModel implements ProcedureMvp.Model {
    private ProcedureMvp.Presenter presenter;
    private Context context;
    private RequestQueue queue;

    /**
     * The context is kept to read rest_url on every request, as well as to get the queue.
     */
    ProcedureModel(ProcedureMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void addDirectoryRequest(String token, JSONObject jsonObject) {
        // The token argument fills the segment after "/t/".
        String url = context.getResources().getString(R.string.rest_url) + "api/entity/fold/add/t/" + token;
        // The body is the caller's jsonObject, sent unchanged as a JSON POST.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                response -> presenter.addDirectoryResponse(response),
                error -> presenter.addDirectoryResponse(null));

        queue.add(jsObjRequest);
    }

    @Override
    public void getProcedureRequest(String token, int ident) {
        // With token "7" and ident 3, the path is
        // rest_url + "api/entity/fold/get/3/t/7".
        String url = context.getResources().getString(R.string.rest_url) + "api/entity/fold/get/" + ident + "/t/" + token;
        // A GET with a null body. The ident comes before the token in the path.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getProcedureResponse(response),
                error -> presenter.getProcedureResponse(null));

        queue.add(jsObjRequest);
    }
}
