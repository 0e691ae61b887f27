package com.tordatix.clubapp.contract.event_add;

import android.content.Context;

import c.a.a.o;
import c.b.a.a.j.f_2;
import c.b.a.a.j.g_2;
import c.b.a.a.j.k;

import com.google.android.gms.common.api.b_2;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.Arrays;
import java.util.List;

public final class EventAddModel implements EventAddMvp.Model {
    private o queue;
    private EventAddPresenter presenter;
    private Context context;

    EventAddModel(EventAddPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
        this.queue = c.a.a.w.o.a(context);
    }

    @Override
    public void setLocationRequest(Place place, PlacesClient placesClient) {
        // Only ID and NAME are requested, so other fields of the fetched Place are not filled in.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(place.getId(), placeFields);
        k task = placesClient.fetchPlace(request);
        // Success and failure listeners are registered separately on the same task.
        task.a((g_2<FetchPlaceResponse>) response -> {
            response.getPlace();
        });

        task.a((f_2) e -> {
            if (e instanceof b_2) {
                ((b_2) e).a();
            }
        });
    }
}
