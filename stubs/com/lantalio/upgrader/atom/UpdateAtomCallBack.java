// Stand-in for the maker's upgrader library (not served by any registry): results of an atom update check and download.
package com.lantalio.upgrader.atom;

public interface UpdateAtomCallBack {
    void onCheckResult(AtomChecker atomChecker);

    void onCheckNoUpdate();

    void onCheckFail(String info);

    void onDownloadComplete(AtomChecker atomChecker);

    void onDownloadError();
}
