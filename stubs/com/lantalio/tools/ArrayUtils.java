// Stand-in for the maker's tools library (not served by any registry): collection checks.
package com.lantalio.tools;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
