/*
 * Checks that MyEnv.hasFunc matches a trimmed, lowercased key as a substring of the comma list in
 * the static MyEnv.func, and returns false while func is null.
 */
package com.tordatix.clubapp.my_class;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MyEnvTest {

    @After
    public void reset() {
        // func is static, so it is cleared after each test to keep its list from leaking into
        // other tests.
        MyEnv.func = null;
    }

    @Test
    public void hasFuncIsSubstringOfTrimmedLowercaseKey() {
        assertFalse(MyEnv.hasFunc("register_user"));
        MyEnv.func = "register_user,office_location";
        assertTrue(MyEnv.hasFunc(" Office_Location "));
        // A bare prefix matches too, since the check is a substring test and not a whole-entry
        // test.
        assertTrue(MyEnv.hasFunc("office"));
        assertFalse(MyEnv.hasFunc("advanced_profile"));
    }
}
