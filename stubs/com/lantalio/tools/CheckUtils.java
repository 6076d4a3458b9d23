// Stand-in for the maker's tools library (not served by any registry): string checks.
package com.lantalio.tools;

public class CheckUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
