package app.player;

/**
 * Coarse and fine location, grouped for one runtime permission request.
 */
public interface LocationPermissions {
    String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
    };
}
