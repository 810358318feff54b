/*
 * Snapshot of a Tencent location: coordinates, city code, city, nation and a fixed source tag, all
 * copied at construction.
 */
package app.player;

import com.tencent.map.geolocation.TencentLocation;

public class LocationInfo3 {

  private double latitude;
  private double longitude;
  private String cityCode = null;
  private String city = null;
  private String nation = null;
  private String source = null;

  /**
   * A null location leaves every string null and both coordinates at 0.0. A null getSource is what
   * sets such an empty snapshot apart from a filled one.
   */
  public LocationInfo3(TencentLocation location) {
    if (location != null) {
      this.cityCode = location.getCityCode();
      if (location.getCity() != null) {
        this.city = location.getCity();
      }
      if (location.getNation() != null) {
        this.nation = location.getNation();
      }
      this.source = "TX";
      latitude = location.getLatitude();
      longitude = location.getLongitude();
    }
  }

  public String getCityCode() {
    return cityCode;
  }

  public String getCity() {
    return city;
  }

  public String getNation() {
    return nation;
  }


  public String getSource() {
    return source;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }
}
