// Stand-in for Google Places' Place: not served by any registry; written from the app's callers.
package com.google.android.libraries.places.api.model;

/** A place of the stand-in's place list (PlaceList); only the fields asked for are filled, the others are null. */
public final class Place {

    public enum Field { ID, NAME, ADDRESS, ADDRESS_COMPONENTS }

    private final String id, name, address;
    private final AddressComponents addressComponents;

    Place(String id, String name, String address, AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.addressComponents = addressComponents;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getAddress() { return address; }

    public AddressComponents getAddressComponents() { return addressComponents; }
}
