/*
 * Stand-in for the map vendor's location SDK (see TencentLocation): what a location request
 * reports to.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
