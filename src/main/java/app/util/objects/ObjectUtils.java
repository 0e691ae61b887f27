/*
 * Null-tolerant helpers: a hash of the varargs via Arrays.hashCode, an equality test that treats
 * two nulls as equal, and a pick of the first non-null of two values.
 */
package app.util.objects;

import java.util.Arrays;

public final class ObjectUtils {

    public static int hash(Object... objects){
        return Arrays.hashCode(objects);
    }

    public static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> T firstNonNull(T a, T b){
        return (a != null) ? a : b;
    }
}
