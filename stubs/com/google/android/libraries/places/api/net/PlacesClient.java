// Stand-in for Google Places' PlacesClient: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceList;

/** Made by Places.createClient; looks places up in the stand-in's place list. */
public class PlacesClient {

    public PlacesClient() {}

    /** Completes with the place of that id (the fields asked for), or fails with an ApiException if there is none. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        Place place = PlaceList.byId(request.getPlaceId(), request.getPlaceFields());
        if (place == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No place with id " + request.getPlaceId())));
        }
        return Tasks.forResult(FetchPlaceResponse.newInstance(place));
    }
}
