/*
 * Groups the coarse and fine location permission names so they can be checked or requested
 * together as one array.
 */
package app.player;

import android.Manifest;

public interface LocationPermissions {
    String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
}
