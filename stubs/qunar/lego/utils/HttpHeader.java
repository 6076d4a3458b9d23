// Stand-in for the maker's lego utils library (not served by any registry): request headers of a Pitcher upload.
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeader {
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
