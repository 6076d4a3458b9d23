// Stand-in for the maker's location SDK (not served by any registry): a position fix.
package qunar.sdk.location;

import android.location.Location;

public class QLocation {
    private final double latitude;
    private final double longitude;

    public QLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
