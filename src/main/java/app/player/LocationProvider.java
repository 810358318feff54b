/*
 * Contract for location sources: callers register a LocationCallback for continuing or one-shot
 * results, remove it, or read the last known location.
 */
package app.player;

public interface LocationProvider {

  void removeCallback(LocationCallback callback);
  void requestLocation(LocationCallback locationCallback);
  void requestLocationOnce(LocationCallback callback);
  LocationInfo3 getLastLocation();

  interface LocationCallback {
    void onLocationResult(final LocationInfo3 locationInfo, int resultCode, String msg);
  }
}
