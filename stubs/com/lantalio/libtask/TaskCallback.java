// Stand-in for the maker's libtask library (not served by any registry): the callbacks a conductor reports to on the main thread.
package com.lantalio.libtask;

public interface TaskCallback {

    void onMsgStart(AbsConductor conductor, boolean fromCache);

    void onMsgRequest(AbsConductor conductor, boolean fromCache);

    void onMsgProgress(AbsConductor conductor, boolean fromCache);

    void onMsgResult(AbsConductor conductor, boolean fromCache);

    void onMsgError(AbsConductor conductor, boolean fromCache);

    void onMsgCancel(AbsConductor conductor, boolean fromCache);

    void onMsgEnd(AbsConductor conductor, boolean fromCache);

    void onMsgCacheHit(AbsConductor conductor, boolean fromCache);
}
