/*
 * Checks that AndroidVersion.name maps version strings to release names and yields an empty string
 * for one it does not know, such as 11.
 */
package com.tordatix.clubapp.my_class;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AndroidVersionTest {

    @Test
    public void firstMatchingSubstringNamesTheVersion() {
        assertEquals("KitKat", AndroidVersion.name("4.4.2"));
        assertEquals("Lollipop", AndroidVersion.name("5.1"));
        assertEquals("Q", AndroidVersion.name("10"));
        assertEquals("", AndroidVersion.name("11"));
    }
}
