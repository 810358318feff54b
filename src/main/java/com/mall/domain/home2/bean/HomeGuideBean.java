/*
 * Holds one guide entry: a public id, name, image and jump URLs, a long interval and a type, with
 * value equality over all six fields.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

@Keep
public class HomeGuideBean {
  public int id;
  public String name;
  public String imageUrl;
  public String jumpUrl;
  public long interval;
  public int type;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    HomeGuideBean that = (HomeGuideBean) o;

    if (id != that.id) return false;
    if (interval != that.interval) return false;
    // Strings compare null-safely: two nulls are equal, but a null and a non-null are not.
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) return false;
    if (type != that.type) return false;
    return jumpUrl != null ? jumpUrl.equals(that.jumpUrl) : that.jumpUrl == null;

  }

  /**
   * Folds the same six fields as equals, so equal beans get equal hashes, and the arithmetic wraps
   * on overflow. With id 1, all strings null, and interval and type 0, the steps give 31, 961,
   * 29791, 923521 and finally 28629151.
   */
  @Override
  public int hashCode() {
    int result = id;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
    result = 31 * result + (jumpUrl != null ? jumpUrl.hashCode() : 0);
    // Folds the long into an int by xoring its high and low halves; an interval of 5000 fits in
    // the low half and contributes 5000.
    result = 31 * result + (int) (interval ^ (interval >>> 32));
    result = 31 * result + type;
    return result;
  }

  @Override
  public String toString() {
    return "HomeGuideBean{" +
        "id=" + id +
        ", name='" + name + '\'' +
        ", imageUrl='" + imageUrl + '\'' +
        ", jumpUrl='" + jumpUrl + '\'' +
        ", interval=" + interval + '\'' +
        ", type=" + type +
        '}';
  }
}
