/*
 * Plain JUnit checks of the null handling in ObjectUtils's hash, equal and firstNonNull helpers.
 */
package app.util.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectUtilsTest {

    @Test
    public void hashEqualAndFirstNonNullHandleNulls() {
        // hash goes by the values' equality, so a distinct String instance hashes the same.
        assertEquals(ObjectUtils.hash("a", "b"), ObjectUtils.hash(new String("a"), "b"));
        // Argument order counts, so swapping null and "a" changes the hash.
        assertNotEquals(ObjectUtils.hash("a", null), ObjectUtils.hash(null, "a"));
        assertTrue(ObjectUtils.equal(null, null));
        assertTrue(ObjectUtils.equal(new String("x"), "x"));
        assertFalse(ObjectUtils.equal(null, "x"));
        assertFalse(ObjectUtils.equal("x", null));
        assertEquals("a", ObjectUtils.firstNonNull("a", "b"));
        assertEquals("b", ObjectUtils.firstNonNull(null, "b"));
        // With every argument null, null is returned.
        assertNull(ObjectUtils.firstNonNull(null, null));
    }
}
