// Stand-in for the maker's lego utils library (not served by any registry): one part (file or text) of a multipart upload.
package qunar.lego.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormPart {
    final String name;
    final String filePath;
    final String value;
    final String contentType;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public FormPart(String name, String filePath, String contentType) {
        this.name = name;
        this.filePath = filePath;
        this.value = null;
        this.contentType = contentType;
    }

    public FormPart(String name, String value) {
        this.name = name;
        this.filePath = null;
        this.value = value;
        this.contentType = "text/plain; charset=UTF-8";
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }
}
