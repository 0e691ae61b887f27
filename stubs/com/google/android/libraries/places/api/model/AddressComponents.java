// Stand-in for Google Places' AddressComponents: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.api.model;

import java.util.List;

/** The address parts of a place. */
public final class AddressComponents {
    private final List<AddressComponent> list;

    AddressComponents(List<AddressComponent> list) {
        this.list = list;
    }

    public List<AddressComponent> asList() { return list; }
}
