package com.tordatix.clubapp.contract.event_add;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.android.gms.common.api.ApiException;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

public final class EventAddModel implements EventAddMvp.Model {
    private RequestQueue queue;
    private EventAddPresenter presenter;
    private Context context;

    EventAddModel(EventAddPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        this.queue = com.android.volley.toolbox.Volley.newRequestQueue(context);
    }

    @Override
    public void setLocationRequest(Place place, PlacesClient placesClient) {
        // Only ID and NAME are requested, so other fields of the fetched Place are not filled in.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getId(), placeFields);
        Task task = placesClient.fetchPlace(request);
        // Success and failure listeners are registered separately on the same task.
        task.addOnSuccessListener((OnSuccessListener<FetchPlaceResponse>) response -> {
            response.getPlace();
        });

        task.addOnFailureListener((OnFailureListener) e -> {
            if (e instanceof ApiException) {
                ((ApiException) e).getStatusCode();
            }
        });
    }
}
