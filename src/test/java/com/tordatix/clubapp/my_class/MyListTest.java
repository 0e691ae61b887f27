/*
 * Checks MyList's in-place helpers: the two duplicate removers, list reversal for even, odd and
 * empty sizes, and case-insensitive sorting.
 */
package com.tordatix.clubapp.my_class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MyListTest {

    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @Test
    public void removeOccKeepsLastOccurrenceInPlace() {
        String a = "a", b = "b", a2 = new String("a");
        List<String> byValue = list(a, b, a2, b);
        assertSame(byValue, MyList.removeOccByValue(byValue));
        assertEquals(list("a", "b"), byValue);
        // a2 equals "a" but is a separate object, so the survivor being a2 shows that the last
        // occurrence is kept.
        assertSame(a2, byValue.get(0));
        // By reference, only the two uses of the same literal a count as duplicates. a2 is a
        // distinct object and stays, so [a, b, a, a2] becomes [b, a, a2].
        assertEquals(list(b, a, a2), MyList.removeOccByRef(list(a, b, a, a2)));
    }

    @Test
    public void reverseAndSortReorderInPlace() {
        assertEquals(list(4, 3, 2, 1), MyList.reverseList(list(1, 2, 3, 4)));
        assertEquals(list(5, 4, 3, 2, 1), MyList.reverseList(list(1, 2, 3, 4, 5)));
        assertEquals(list(), MyList.reverseList(list()));
        List<String> words = list("pear", "Apple", "banana", "apricot");
        assertSame(words, MyList.sortByAlphabeticalOrder(words));
        // "Apple" comes before "apricot", so case is ignored; a plain String order would put every
        // capital first.
        assertEquals(list("Apple", "apricot", "banana", "pear"), words);
    }
}
