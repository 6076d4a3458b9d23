// Stand-in for the maker's basectx library (not served by any registry): the marker interface for app logic classes.
package com.lantalio.core.basectx;

public interface QLogic {
}
