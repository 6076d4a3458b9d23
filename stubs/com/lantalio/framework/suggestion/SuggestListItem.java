// Stand-in for the maker's framework library (not served by any registry): one entry of a suggestion list.
package com.lantalio.framework.suggestion;

import java.io.Serializable;

public class SuggestListItem<T> implements Serializable {

    public String describe;
    public String extra;
    public T targetField;
}
