// Stand-in for the maker's location SDK (not served by any registry): one position fix from Android's LocationManager, else a timeout.
package qunar.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationFacade {
    private static final String[] LAST_KNOWN_PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Context context;
    private final QunarGPSLocationListener listener;

    public LocationFacade(Context context, QunarGPSLocationListener listener, Object options) {
        this.context = context;
        this.listener = listener;
    }

    public void startQunarGPSLocation(long timeoutMs, QunarGPSLocationTimeoutCallback callback) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Handler main = new Handler(Looper.getMainLooper());
        final Location last = lastKnown(lm);
        if (last != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReceiveLocation(new QLocation(last));
                }
            });
            return;
        }
        Request request = new Request(lm, main, callback);
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    lm.requestLocationUpdates(provider, 0L, 0f, request, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // no permission or provider gone: the timeout still answers
                }
            }
        }
        main.postDelayed(request, timeoutMs);
    }

    private static Location lastKnown(LocationManager lm) {
        Location best = null;
        if (lm == null) {
            return null;
        }
        for (String provider : LAST_KNOWN_PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // treated as no fix
            }
        }
        return best;
    }

    /** Listens for the first fix and is also the timeout; both run on the main looper, so done needs no lock. */
    private class Request implements LocationListener, Runnable {
        private final LocationManager lm;
        private final Handler main;
        private final QunarGPSLocationTimeoutCallback timeoutCallback;
        private boolean done;

        Request(LocationManager lm, Handler main, QunarGPSLocationTimeoutCallback timeoutCallback) {
            this.lm = lm;
            this.main = main;
            this.timeoutCallback = timeoutCallback;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (finish()) {
                listener.onReceiveLocation(new QLocation(location));
            }
        }

        @Override
        public void run() {
            if (finish() && timeoutCallback != null) {
                timeoutCallback.locationTimeOutCallback();
            }
        }

        private boolean finish() {
            if (done) {
                return false;
            }
            done = true;
            main.removeCallbacks(this);
            if (lm != null) {
                lm.removeUpdates(this);
            }
            return true;
        }
    }
}
