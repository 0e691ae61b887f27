/*
 * Carries out the event edit screen's server calls and place lookup, and hands every result to the
 * presenter. The two REST methods queue Volley JsonObjectRequests on the shared queue. They call
 * editEventResponse or getEnvironmentResponse with the reply, or with null on failure.
 * setLocationRequest instead fetches one place through the Places SDK, rewrites its address parts
 * into a JSON object and passes that, or null, to setLocationResponse. All three return at once
 * and report back later.
 */
package com.tordatix.clubapp.contract.event_edit;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.tordatix.clubapp.my_class.MyRequestQueue;
import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventEditModel implements EventEditMvp.Model {
    private EventEditMvp.Presenter presenter;
    private RequestQueue queue;
    private Context context;

    EventEditModel(EventEditMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // One queue, built from the application context, is shared by all instances. The context
        // is also kept to read the base URL on each call.
        queue = MyRequestQueue.get(context);
    }

    @Override
    public void editEventRequest(JSONObject jsonObject, String token){
        // The event to update travels only in the JSON body. The URL carries just the token.
        String url = context.getResources().getString(R.string.rest_url) + "api/event/update/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, jsonObject,
                response -> presenter.editEventResponse(response),
                error -> presenter.editEventResponse(null));
        queue.add(request);
    }

    @Override
    public void getEnvironmentRequest(String token) {
        // The environment id comes from MyEnv.id at call time, so the request uses whatever value
        // is current when it is built.
        String url = context.getResources().getString(R.string.rest_url) + "api/env/getbyid/" + MyEnv.id + "/t/" + token;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> presenter.getEnvironmentResponse(response),
                error -> presenter.getEnvironmentResponse(null));
        queue.add(request);
    }

    @Override
    public void setLocationRequest(Place place, PlacesClient placesClient) {
        // Specify the fields to return. The address parts are handed to the presenter as
        // result.address_components[], each with long_name and types; a failed fetch hands it null.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getId(), placeFields);

        // The fetch starts here. Task listeners added after the task has already finished still
        // run, so registering them on the next lines is enough. A cancelled task calls neither
        // listener.
        Task<FetchPlaceResponse> task = placesClient.fetchPlace(request);
        task.addOnSuccessListener((OnSuccessListener<FetchPlaceResponse>) fetchPlaceResponse -> {
            Place place1 = fetchPlaceResponse.getPlace();
            JSONObject json = new JSONObject();
            try {
                JSONArray components = new JSONArray();
                // If the place has no address components, the presenter still gets a result with
                // an empty address_components array, not null.
                if (place1.getAddressComponents() != null) {
                    for (AddressComponent component : place1.getAddressComponents().asList()) {
                        // Each component becomes long_name from getName and a types array copied
                        // from getTypes, for example
                        // {"long_name":"Paris","types":["locality","political"]}.
                        components.put(new JSONObject().put("long_name", component.getName()).put("types", new JSONArray(component.getTypes())));
                    }
                }
                json.put("result", new JSONObject().put("address_components", components));
            } catch (JSONException e) {
                // A failure while building the JSON is reported the same way as a failed fetch.
                json = null;
            }
            presenter.setLocationResponse(json);
        });

        // Every failure, whether an ApiException or not, ends with setLocationResponse(null).
        task.addOnFailureListener((OnFailureListener) exception -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                int statusCode = apiException.getStatusCode();
            }
            presenter.setLocationResponse(null);
        });
    }
}
