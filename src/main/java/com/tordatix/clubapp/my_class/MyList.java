package com.tordatix.clubapp.my_class;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that reorder or deduplicate a list in place and return the same list object.
 */
public final class MyList {

    /**
     * Removes repeated occurrences of the same items from the list, comparing them
     * by their references (i.e. by {@code ==} operator). The last occurrence of each item is kept.
     * @param list List to be cleaned
     * @param <T> Type of list
     * @return The given list without duplicated items
     */
    public static <T> List<T> removeOccByRef(List<T> list) {
        // Snapshot that only drives the outer loop; list itself is shrunk in place and returned.
        List<T> newList = new ArrayList<>(list);

        if (!list.isEmpty()) {
            for (int i=newList.size()-1; i >= 0; i--) {
                boolean found = false;
                // Scanning from the end keeps the last match, and remove(j) only shifts indices
                // already visited. E.g. [a, b, a] becomes [b, a].
                for (int j=list.size()-1; j >= 0; j--) {
                    if (newList.get(i) == list.get(j)) {
                        if(found) {
                            list.remove(j);
                        } else {
                            found = true;
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Removes repeated occurrences of the same items from the list, comparing them
     * by their values (i.e. by {@code equals()} method). The last occurrence of each item is kept.
     * @param list List to be cleaned
     * @param <T> Type of list
     * @return The given list without duplicated items
     */
    public static <T> List<T> removeOccByValue(List<T> list) {
        List<T> newList = new ArrayList<>(list);

        if (!list.isEmpty()) {
            for (int i=newList.size()-1; i >= 0; i--) {
                boolean found = false;
                for (int j=list.size()-1; j >= 0; j--) {
                    // Items must be non-null, since equals is called on each snapshot item.
                    if (newList.get(i).equals(list.get(j))) {
                        if(found) {
                            list.remove(j);
                        } else {
                            found = true;
                        }
                    }
                }
            }
        }

        return list;
    }

    public static <T> List<T> reverseList(List<T> list) {
        // Swaps mirrored pairs in place. Size 4 swaps (0,3) and (1,2), then stops at i=2; an empty
        // list never enters the loop.
        for (int i=0, j=list.size()-1; i <= list.size()/2 && j >= list.size()/2; i++, j--) {
            T temp = list.get(i);
            list.set(i, list.get(j));
            list.set(j, temp);
        }

        return list;
    }

    public static List<String> sortByAlphabeticalOrder(List<String> stringList) {
        for (int i=0; i<stringList.size(); i++) {
            for (int j=0; j<stringList.size(); j++) {
                // Case-insensitive. Every pair is compared, and a swap happens when item i sorts
                // before item j, which leaves the list ascending in place.
                int result = stringList.get(i).toLowerCase().compareTo(stringList.get(j).toLowerCase());
                if (result < 0) {
                    String temp = stringList.get(j);
                    stringList.set(j, stringList.get(i));
                    stringList.set(i, temp);
                }
            }
        }

        return stringList;
    }
}
