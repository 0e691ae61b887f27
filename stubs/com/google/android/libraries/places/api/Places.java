// Stand-in for Google Places' Places: not served by any registry (and its service can't be had);
// written from the app's callers. Its client answers from the stand-in's place list (PlaceList).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static boolean initialized;

    private Places() {}

    /** Must be called before createClient or an autocomplete intent is built. */
    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true; // the key is not needed by the stand-in's place list
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) throw new IllegalStateException("Places must be initialized first");
        return new PlacesClient();
    }
}
