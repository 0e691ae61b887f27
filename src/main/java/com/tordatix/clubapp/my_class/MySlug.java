package com.tordatix.clubapp.my_class;

import java.text.Normalizer;
import java.util.Locale;

public final class MySlug {

    /**
     * File-name-safe form of a name: accents dropped, lower case, each run of other characters
     * than a-z and 0-9 turned into one "-", none at either end; "file" when nothing is left.
     */
    public static String slugify(String name) {
        String slug = Normalizer.normalize(name == null ? "" : name, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-+|-+$", "");
        return slug.isEmpty() ? "file" : slug;
    }
}
