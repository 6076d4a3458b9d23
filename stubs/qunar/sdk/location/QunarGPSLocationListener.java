// Stand-in for the maker's location SDK (not served by any registry): receives a position fix.
package qunar.sdk.location;

public interface QunarGPSLocationListener {
    void onReceiveLocation(QLocation location);
}
