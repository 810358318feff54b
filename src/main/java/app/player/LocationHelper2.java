/*
 * Process-wide helper that fetches a device location for ad reporting and keeps the most recent
 * fix. requestLocation picks the first enabled provider among network, GPS and passive, registers
 * listener on the calling thread's looper, and schedules its removal after ten seconds. The
 * listener stores every fix and stops early once one reports an accuracy within 100 metres. Both
 * stop paths call AdReporter.saveLastLocation when a fix has been stored. getLocation returns the
 * stored fix and can fall back to the passive provider's last known location.
 */
package app.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bilibili.adcommon.commercial.AdReporter;

import java.util.List;

class LocationHelper2 {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile LocationHelper2 instance = null;
    /**
     * Only the first getInstance caller's context is kept; contexts passed later are ignored.
     */
    private Context context;
    /**
     * Newest fix delivered to the listener.
     */
    private Location location;
    /**
     * Value getLocation returns, copied from location or filled from the passive provider.
     */
    private Location lastLocation;
    private LocationManager locationManager;
    LocationListener listener = new LocationListener() {
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {
            if (location != null) {
                float accuracy = location.getAccuracy();
                setLocation(location);
                // A fix with accuracy above 0 and at most 100 ends the request at once; coarser
                // fixes are still stored while updates continue until the timeout.
                if (accuracy > 0 && accuracy <= 100) {
                    try {
                        locationManager.removeUpdates(this);
                        if (LocationHelper2.this.location != null) {
                            AdReporter.saveLastLocation();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    private LocationHelper2(Context context) {
        this.context = context;
    }

    static LocationHelper2 getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationHelper2.class) {
                if (instance == null) {
                    instance = new LocationHelper2(context);
                }
            }
        }
        return instance;
    }

    private boolean hasLocationService() {
        // Also refreshes locationManager as a side effect; getLocation and requestLocation rely on
        // this call before they use the field.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return !(this.locationManager == null || "".equals(Build.MANUFACTURER));
    }

    Location getLocation(boolean useCache) {
        try {
            if (location != null) {
                lastLocation = location;
            }
            // The cached-provider fallback runs only when useCache is true, no fix is known yet
            // and the device is on API 23 or higher; otherwise lastLocation may stay null.
            if (useCache && lastLocation == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasLocationService()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                } else {
                    // Returns null when neither location permission is granted.
                    return null;
                }
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed, so a failed lookup returns whatever lastLocation held.
        return lastLocation;
    }

    void requestLocation() {
        try {
            if (hasLocationService() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                List<String> acceptable = locationManager.getProviders(true);
                String provider = null;
                // Providers are tried in the order network, GPS, passive; the first enabled one
                // wins.
                if (acceptable.contains(LocationManager.NETWORK_PROVIDER)) {
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (acceptable.contains(LocationManager.GPS_PROVIDER)) {
                    provider = LocationManager.GPS_PROVIDER;
                } else if (acceptable.contains(LocationManager.PASSIVE_PROVIDER)) {
                    provider = LocationManager.PASSIVE_PROVIDER;
                }
                // A looper is needed both to deliver updates to the listener and to run the
                // timeout handler, so threads without one request nothing.
                if (!TextUtils.isEmpty(provider) && Looper.myLooper() != null) {
                    // At most one update per second, with no minimum distance.
                    locationManager.requestLocationUpdates(provider, 1000, 0, listener);
                    Handler handler = new Handler(Looper.myLooper());
                    // After 10 seconds the listener is removed whatever the accuracy, and a stored
                    // fix is reported.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                locationManager.removeUpdates(listener);
                                if (LocationHelper2.this.location != null) {
                                    AdReporter.saveLastLocation();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 10000);
                }
            }
        } catch (Exception e) {
            // Setup failures go to ErrorReporter2 instead of reaching the caller.
            ErrorReporter2.report(e);
        }
    }

    private void setLocation(Location location) {
        this.location = location;
    }
}
