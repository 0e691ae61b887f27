// Stand-in for Google Places' Place: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.api.model;

/** A place of the stand-in's place list (PlaceList); only the fields asked for are filled, the others are null. */
public final class Place {

    public enum Field { ID, NAME, ADDRESS }

    private final String id, name, address;

    Place(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getAddress() { return address; }
}
