// Stand-in for the maker's upgrader library (not served by any registry): one atom (module file) entry of an update check.
package com.lantalio.upgrader.model;

import java.io.Serializable;

public class MInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String version;
    public String fileName;
    public String md5;
    public String url;
}
