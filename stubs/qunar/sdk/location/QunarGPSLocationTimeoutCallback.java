// Stand-in for the maker's location SDK (not served by any registry): told when no fix came in time.
package qunar.sdk.location;

public interface QunarGPSLocationTimeoutCallback {
    void locationTimeOutCallback();
}
