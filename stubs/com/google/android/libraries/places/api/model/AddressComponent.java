// Stand-in for Google Places' AddressComponent: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.api.model;

import java.util.List;

/** One part of a place's address (a street number, route, locality, postal code or country). */
public final class AddressComponent {
    private final String name;
    private final List<String> types;

    AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() { return name; }

    public List<String> getTypes() { return types; }
}
