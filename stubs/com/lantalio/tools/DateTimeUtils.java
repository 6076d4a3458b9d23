// Stand-in for the maker's tools library (not served by any registry): the server-client time gap.
package com.lantalio.tools;

public class DateTimeUtils {

    /** Server time minus client time, in milliseconds; 0 until set. */
    public static long tslgapm;
}
