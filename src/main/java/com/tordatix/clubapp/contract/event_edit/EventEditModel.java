package com.tordatix.clubapp.contract.event_edit;

import android.content.Context;

import c.a.a.o;
import c.a.a.w.l;
import c.b.a.a.j.f_2;
import c.b.a.a.j.g_2;
import c.b.a.a.j.k;

import com.tordatix.clubapp.R;
import com.tordatix.clubapp.my_class.MyEnv;
import com.google.android.gms.common.api.b_2;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Each REST request ends in exactly one presenter callback, which gets null on any error.
 */
public final class EventEditModel implements EventEditMvp.Model {
    private EventEditMvp.Presenter presenter;
    private o queue;
    private Context context;

    EventEditModel(EventEditMvp.Presenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        // The queue comes from the context passed in. The context is also kept to read the base
        // URL on each call.
        queue = c.a.a.w.o.a(context);
    }

    @Override
    public void editEventRequest(JSONObject jsonObject, String au){
        // The event to update travels only in the JSON body. The URL carries just the au value.
        String url = context.getResources().getString(R.string.rest_url) + "api/event/update/t/" + au;
        l request = new l(2, url, jsonObject, // PUT
                response -> presenter.editEventResponse(response),
                error -> presenter.editEventResponse(null));
        queue.a(request);
    }

    @Override
    public void getEnvironmentRequest(String au) {
        // MyEnv.id is read when the URL is built, not when this model is created.
        String url = context.getResources().getString(R.string.rest_url) + "api/env/getbyid/" + MyEnv.id + "/t/" + au;
        l request = new l(0, url, null, // GET
                response -> presenter.getEnvironmentResponse(response),
                error -> presenter.getEnvironmentResponse(null));
        queue.a(request);
    }

    /**
     * place must be non-null, and its id selects the place to fetch.
     */
    @Override
    public void setLocationRequest(Place place, PlacesClient placesClient) {
        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getId(), placeFields);

        // fetchPlace works asynchronously, so this method returns before the reply arrives.
        k<FetchPlaceResponse> task = placesClient.fetchPlace(request);
        task.a((g_2<FetchPlaceResponse>) fetchPlaceResponse -> {
            Place place1 = fetchPlaceResponse.getPlace();
        });

        task.a((f_2) exception -> {
            if (exception instanceof b_2) {
                b_2 apiException = (b_2) exception;
                int statusCode = apiException.a();
            }
        });
    }
}
