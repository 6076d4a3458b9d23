// Stand-in for the maker's libtask library (not served by any registry): how a conductor is queued.
package com.lantalio.libtask;

public class Ticket {

    public enum RequestFeature { ADD_INSERT2HEAD, ADD_ONORDER }

    private final RequestFeature[] features;

    public Ticket(RequestFeature[] features) {
        this.features = features == null ? new RequestFeature[0] : features;
    }

    public boolean has(RequestFeature feature) {
        for (RequestFeature f : features) {
            if (f == feature) {
                return true;
            }
        }
        return false;
    }
}
