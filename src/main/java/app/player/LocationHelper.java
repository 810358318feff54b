/*
 * A process-wide single LocationProvider that forwards every call to a TencentLocationProvider
 * created on first use. getInstance is synchronized so that concurrent first calls create one
 * instance. The Context from that first call builds the delegate, and contexts passed later are
 * ignored.
 */
package app.player;

import android.content.Context;

public class LocationHelper implements LocationProvider {

  private static LocationHelper instance = null;
  private LocationProvider delegate;

  public static synchronized LocationHelper getInstance(Context context) {
    if (instance == null) {
      instance = new LocationHelper(context);
    }
    return instance;
  }

  private LocationHelper() {
  }

  private LocationHelper(Context context) {
    delegate = new TencentLocationProvider(context);
  }

  @Override
  public void removeCallback(LocationCallback callback) {
    delegate.removeCallback(callback);
  }

  @Override
  public void requestLocation(LocationCallback callback) {
    delegate.requestLocation(callback);
  }

  @Override
  public void requestLocationOnce(LocationCallback callback) {
    delegate.requestLocationOnce(callback);
  }

  @Override
  public LocationInfo3 getLastLocation() {
    return delegate.getLastLocation();
  }
}
