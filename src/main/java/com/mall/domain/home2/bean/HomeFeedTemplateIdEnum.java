/*
 * Maps feed template ids, held as numeric strings, to named constants, and looks a constant up
 * from an int id.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import tv.danmaku.android.util.StringParseUtils;

@Keep
public enum HomeFeedTemplateIdEnum {
  INFO_ONE("1"),
  INFO_THREE("2"),
  AD("3"),
  GOOD("4"),
  SHOW("5"),
  HOT("6"),
  COMMENT("7"),
  PICTURE_ONE("8"),
  PICTURE_THREE("9"),
  ARTICLE_LITTLE("101"),
  IP("10"),
  BANNER("11");

  HomeFeedTemplateIdEnum(String value) {
    this.value = value;
  }

  private final String value;

  public String getValue() {
    return value;
  }

  /**
   * Parses each constant's value and returns the first that equals id, so 101 gives
   * ARTICLE_LITTLE. An id with no constant, such as 12, returns null, so callers must check the
   * result.
   */
  public static HomeFeedTemplateIdEnum getHomeFeedEnum(int id) {
    for (HomeFeedTemplateIdEnum hftie : HomeFeedTemplateIdEnum.values()) {
      if (id == StringParseUtils.parseInt(hftie.getValue())) {
        return hftie;
      }
    }
    return null;
  }
}
