/*
 * Loads the server's list of allowed file types as soon as an instance is built. It sends a GET
 * with the stored token in the URL path through the shared request queue. When RESP is "1", each
 * entry under DATA supplies a type name and an array of extensions. Every extension name and
 * non-null mime type goes into the general lists. The type name also puts the extension into one
 * of the image, pdf, spreadsheet, text or video lists held statically by Extension. Any failed
 * request, or a RESP other than "1", touches nothing. A parse error calls Extension.clearAll.
 */
package com.tordatix.clubapp.my_class;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_model.Extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CheckFileTypes {

    // class
    private Context context;

    // vars
    private RequestQueue queue;
    private MyPreferences prefs;

    public CheckFileTypes(Context context) {
        this.context = context;
        queue = MyRequestQueue.get(this.context);
        // An existing MyPreferences instance is reused; otherwise one is created from the
        // application context rather than the passed context.
        prefs = MyPreferences.noOfInstance > 0 ? MyPreferences.getInstance() : MyPreferences.getInstance(this.context.getApplicationContext());
        getMimeTypesRequest();
    }

// ======================================================= get mime types

    private void getMimeTypesRequest() {
        final String url = context.getResources().getString(R.string.rest_url) + "api/file/get/extensions/types/all/t/" + prefs.getToken();
        // Every network or HTTP error is routed to the handler as null, which leaves the Extension
        // data as it was.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, this::getMimeTypesResponse, error -> getMimeTypesResponse(null));
        queue.add(request);
    }

    private void getMimeTypesResponse(JSONObject response) {
        try {
            if (response != null) {
                String resp = response.getString("RESP");
                if (resp.equals("1")) {
                    JSONObject dataObj = response.getJSONObject("DATA");
                    Iterator<String> iter = dataObj.keys();
                    List<String> mimeTypeList = new ArrayList<>();
                    List<String> imageMimeTypeList = new ArrayList<>();
                    // Extension.initLists is reached only after a response with RESP "1", so
                    // failed requests never touch the existing lists.
                    Extension.initLists();
                    while (iter.hasNext()) {
                        JSONObject obj = dataObj.getJSONObject(iter.next());
                        JSONObject typeObj = obj.getJSONObject("type");
                        JSONArray extensionsArr = obj.getJSONArray("extensions");
                        for (int i = 0; i < extensionsArr.length(); i++) {
                            // A null mimeType is skipped but the name is still added. For example,
                            // [{name:"jpg",mimeType:"image/jpeg"},{name:"x",mimeType:null}] adds
                            // two names and one mime type.
                            if (!extensionsArr.getJSONObject(i).isNull("mimeType")) {
                                mimeTypeList.add(extensionsArr.getJSONObject(i).getString("mimeType"));
                            }
                            Extension.extList.add(extensionsArr.getJSONObject(i).getString("name"));

                            // The type name must match exactly. A type outside these five only
                            // reaches the general name and mime lists.
                            if (typeObj.getString("name").equals("image")) {
                                if (!extensionsArr.getJSONObject(i).isNull("mimeType")) {
                                    imageMimeTypeList.add(extensionsArr.getJSONObject(i).getString("mimeType"));
                                }
                                Extension.imageExtList.add(extensionsArr.getJSONObject(i).getString("name"));
                            }
                            if (typeObj.getString("name").equals("pdf")) {
                                Extension.pdfExtList.add(extensionsArr.getJSONObject(i).getString("name"));
                            }
                            if (typeObj.getString("name").equals("spreadsheet")) {
                                Extension.spreadsheetExtList.add(extensionsArr.getJSONObject(i).getString("name"));
                            }
                            if (typeObj.getString("name").equals("text")) {
                                Extension.textExtList.add(extensionsArr.getJSONObject(i).getString("name"));
                            }
                            if (typeObj.getString("name").equals("video")) {
                                Extension.videoExtList.add(extensionsArr.getJSONObject(i).getString("name"));
                            }

                        }
                    }
                    // The mime lists are built locally and handed to Extension only after every
                    // entry has parsed.
                    Extension.listsToArrays(mimeTypeList, imageMimeTypeList);
                }
            }
        } catch (JSONException e) {
            // A malformed entry can stop the loop partway. clearAll is then called on lists that
            // may already hold that response's earlier entries.
            Extension.clearAll();
        }
    }
}
