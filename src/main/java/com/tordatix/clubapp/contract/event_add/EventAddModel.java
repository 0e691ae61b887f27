/*
 * Turns a place picked on the add-event screen into its address parts using the Places SDK.
 * setLocationRequest fetches the place by id with the id, name and address-component fields. It
 * converts the components to JSON and passes the result to the presenter's setLocationResponse. A
 * failed fetch reaches the presenter as null.
 */
package com.tordatix.clubapp.contract.event_add;

import com.tordatix.clubapp.my_class.MyRequestQueue;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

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

public final class EventAddModel implements EventAddMvp.Model {
    private RequestQueue queue;
    private EventAddPresenter presenter;
    private Context context;

    EventAddModel(EventAddPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        this.queue = MyRequestQueue.get(context);
    }

    @Override
    public void setLocationRequest(Place place, PlacesClient placesClient) {
        // The address parts are handed to the presenter as result.address_components[], each
        // with long_name and types; a failed fetch hands it null.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getId(), placeFields);
        // The fetch runs asynchronously. One of the two listeners below calls the presenter later,
        // not this method.
        Task task = placesClient.fetchPlace(request);
        task.addOnSuccessListener((OnSuccessListener<FetchPlaceResponse>) response -> {
            JSONObject json = new JSONObject();
            try {
                JSONArray components = new JSONArray();
                // A place without address components still succeeds, with an empty components
                // array.
                if (response.getPlace().getAddressComponents() != null) {
                    for (AddressComponent component : response.getPlace().getAddressComponents().asList()) {
                        // Each component's name is stored under long_name, and its type list
                        // becomes a JSON array.
                        components.put(new JSONObject().put("long_name", component.getName()).put("types", new JSONArray(component.getTypes())));
                    }
                }
                json.put("result", new JSONObject().put("address_components", components));
            } catch (JSONException e) {
                // A conversion error hands the presenter null, the same as a failed fetch.
                json = null;
            }
            presenter.setLocationResponse(json);
        });

        task.addOnFailureListener((OnFailureListener) e -> {
            if (e instanceof ApiException) {
                ((ApiException) e).getStatusCode();
            }
            presenter.setLocationResponse(null);
        });
    }
}
