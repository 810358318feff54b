/*
 * Stand-in for the map vendor's location SDK (com.tencent.map.geolocation), which no registry
 * serves: a fix as the app reads it. Here no device reports one (see TencentLocationManager).
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    String getCityCode();

    String getCity();

    String getNation();

    double getLatitude();

    double getLongitude();
}
