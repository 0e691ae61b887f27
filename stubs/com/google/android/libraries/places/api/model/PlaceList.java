// Part of the Google Places stand-in (not a class of the library): the place list it searches,
// read from places.tsv beside this class on the classpath.
package com.google.android.libraries.places.api.model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class PlaceList {
    /** Columns of places.tsv: id, name, address, street_number, route, locality, postal_code, country, lat, lng. */
    private static List<String[]> rows;

    private PlaceList() {}

    private static synchronized List<String[]> rows() {
        if (rows == null) {
            List<String[]> list = new ArrayList<>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.tsv")) {
                if (in == null) throw new IllegalStateException("places.tsv is not on the class path");
                BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] f = line.split("\t", -1);
                    if (f.length >= 3) list.add(f);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.tsv", e);
            }
            rows = Collections.unmodifiableList(list);
        }
        return rows;
    }

    /** The place with this id, filled with the fields asked for only (all if fields is null); null if none has it. */
    public static Place byId(String id, List<Place.Field> fields) {
        for (String[] f : rows()) {
            if (f[0].equals(id)) return make(f, fields);
        }
        return null;
    }

    /**
     * The places (all fields) whose name, address, locality, postal code or country contain every
     * word of the query, ignoring case and accents; all places for a blank query.
     */
    public static List<Place> search(String query) {
        String[] words = fold(query == null ? "" : query).trim().split("\\s+");
        List<Place> out = new ArrayList<>();
        for (String[] f : rows()) {
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < Math.min(f.length, 8); i++) text.append(f[i]).append(' ');
            String hay = fold(text.toString());
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !hay.contains(w)) { all = false; break; }
            }
            if (all) out.add(make(f, null));
        }
        return out;
    }

    private static Place make(String[] f, List<Place.Field> fields) {
        return new Place(
                fields == null || fields.contains(Place.Field.ID) ? f[0] : null,
                fields == null || fields.contains(Place.Field.NAME) ? f[1] : null,
                fields == null || fields.contains(Place.Field.ADDRESS) ? f[2] : null,
                fields == null || fields.contains(Place.Field.ADDRESS_COMPONENTS) ? components(f) : null);
    }

    /** The street_number, route, locality, postal_code and country columns that are not empty. */
    private static AddressComponents components(String[] f) {
        String[][] types = {{"street_number"}, {"route"}, {"locality", "political"}, {"postal_code"}, {"country", "political"}};
        List<AddressComponent> list = new ArrayList<>();
        for (int i = 0; i < types.length && 3 + i < f.length; i++) {
            if (!f[3 + i].isEmpty()) list.add(new AddressComponent(f[3 + i], Arrays.asList(types[i])));
        }
        return new AddressComponents(Collections.unmodifiableList(list));
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
