// Stand-in for Google Places' Autocomplete: not served by any registry; written from the app's callers.
// Its intent opens the stand-in's AutocompleteActivity, which searches the stand-in's place list.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceList;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    static final String EXTRA_FIELDS = "places.fields";
    static final String EXTRA_PLACE_ID = "places.place_id";

    private Autocomplete() {}

    /** The place picked in AutocompleteActivity (with the fields the intent asked for), or null. */
    public static Place getPlaceFromIntent(Intent data) {
        String id = data.getStringExtra(EXTRA_PLACE_ID);
        return id == null ? null : PlaceList.byId(id, fields(data));
    }

    static List<Place.Field> fields(Intent intent) {
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_FIELDS);
        if (names == null) return null;
        List<Place.Field> fields = new ArrayList<>();
        for (String n : names) fields.add(Place.Field.valueOf(n));
        return fields;
    }

    public static class IntentBuilder {
        private final ArrayList<String> fieldNames = new ArrayList<>();

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            for (Place.Field f : fields) fieldNames.add(f.name());
        }

        /** An intent for startActivityForResult; its result (RESULT_OK) goes to getPlaceFromIntent. */
        public Intent build(Context context) {
            if (!Places.isInitialized()) throw new IllegalStateException("Places must be initialized first");
            return new Intent(context, AutocompleteActivity.class).putStringArrayListExtra(EXTRA_FIELDS, fieldNames);
        }
    }
}
