/*
 * Implements LocationProvider on top of the Tencent location manager, which it configures for
 * GCJ-02 coordinates and a fixed request interval and level. requestLocation and
 * requestLocationOnce each register a separate listener that unregisters itself after one
 * delivered result and maps the SDK code to this app's result codes. The provider itself, acting
 * as a listener, fans results out to its callback list under that list's lock. removeCallback
 * stops the provider's own updates when the list becomes empty.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

public class TencentLocationProvider implements LocationProvider, TencentLocationListener {

  private TencentLocationManager locationManager;
  private TencentLocationRequest request;
  /**
   * Guarded by synchronizing on the list itself, both when it changes and while results are
   * delivered.
   */
  private final List<LocationCallback> callbacks;
  private volatile boolean listening;


  public TencentLocationProvider(Context context) {
    locationManager = TencentLocationManager
        .getInstance(context);
    locationManager.setCoordinateType(TencentLocationManager.COORDINATE_TYPE_GCJ02);
    request = TencentLocationRequest
        .create();
    request.setInterval(5 * 1000);//定位间隔
    request.setRequestLevel(3);
    callbacks = new ArrayList<>();

  }


  @Override
  public void removeCallback(LocationCallback callback) {
    // The empty check runs even when the callback was not in the list, so removing from an already
    // empty list also stops updates.
    synchronized (callbacks) {
      callbacks.remove(callback);
      if (callbacks.size() == 0) {
        listening = false;
        locationManager.removeUpdates(this);
      }
    }

  }

  @Override
  public void requestLocation(final LocationCallback callback1) {
    locationManager.requestLocationUpdates(request, new TencentLocationListener() {
      @Override
      public void onLocationChanged(TencentLocation location, int i, String s) {
        // A result of any code is ignored while its city code or city is empty, so this listener
        // stays registered until a result carries both.
        if (TextUtils.isEmpty(location.getCityCode()) || TextUtils.isEmpty(location.getCity())) {
          return;
        }
        // Unregistering before dispatch makes this a one-shot request.
        locationManager.removeUpdates(this);
        // SDK codes map to app codes as 0→0 with a LocationInfo3, 1→2, 2→1, 4→3 and 404→4; any
        // other code reaches no callback.
        switch (i) {
          case 0:
            callback1.onLocationResult(new LocationInfo3(location), 0, null);
            break;
          case 1:
            callback1.onLocationResult(null, 2, s);
            break;
          case 2:
            callback1.onLocationResult(null, 1, s);
            break;
          case 4:
            callback1.onLocationResult(null, 3, s);
            break;
          case 404:
            callback1.onLocationResult(null, 4, s);
            break;
          default:
            break;
        }

      }

      @Override
      public void onStatusUpdate(String s, int i, String s1) {

      }
    });

  }

  @Override
  public LocationInfo3 getLastLocation() {
    // Wraps whatever the manager returns, so if it returns null the caller gets an empty
    // LocationInfo3 rather than null.
    return new LocationInfo3(locationManager.getLastKnownLocation());
  }

  @Override
  public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {

    if (TextUtils.isEmpty(tencentLocation.getCityCode()) || TextUtils.isEmpty(tencentLocation.getCity())) {
      return;
    }
    // Uses the same code mapping as the one-shot listeners, except that an unlisted code is still
    // delivered, as result code 0 with null info and the SDK message.
    int resultCode = 0;
    LocationInfo3 info = null;
    String msg = null;
    switch (i) {
      case 0:
        info = new LocationInfo3(tencentLocation);
        break;
      case 1:
        resultCode = 2;
        msg = s;
        break;
      case 2:
        resultCode = 1;
        msg = s;
        break;
      case 4:
        resultCode = 3;
        msg = s;
        break;
      case 404:
        resultCode = 4;
        msg = s;
        break;
      default:
        msg = s;
        break;
    }
    // Callbacks run while the lock is held, one after another in registration order.
    synchronized (callbacks) {
      for (LocationCallback callback : callbacks) {
        callback.onLocationResult(info, resultCode, msg);
      }

    }

  }

  @Override
  public void onStatusUpdate(String s, int i, String s1) {

  }

  @Override
  public void requestLocationOnce(final LocationCallback callback) {
    // Unlike requestLocation, this listener does not wait for a city code or city: the first
    // result of any code ends the request.
    TencentLocationListener tencentLocationListener = new TencentLocationListener() {
      @Override
      public void onLocationChanged(TencentLocation location, int i, String s) {
        locationManager.removeUpdates(this);
        switch (i) {
          case 0:
            callback.onLocationResult(new LocationInfo3(location), 0, null);
            break;
          case 1:
            callback.onLocationResult(null, 2, s);
            break;
          case 2:
            callback.onLocationResult(null, 1, s);
            break;
          case 4:
            callback.onLocationResult(null, 3, s);
            break;
          case 404:
            callback.onLocationResult(null, 4, s);
            break;
          default:
            break;
        }

      }

      @Override
      public void onStatusUpdate(String s, int i, String s1) {

      }
    };
    locationManager.requestLocationUpdates(request, tencentLocationListener);
  }
}
