/*
 * Common emoji fields; fastjson maps the JSON key first_frame onto firstFrame.
 */
package com.bilibili.bplus.emoji;

import com.alibaba.fastjson.annotation.JSONField;

public class EmojiBase {

  public String name;

  @JSONField(name = "first_frame")
  public String firstFrame;

  public String animation;
  public String ext;

  public int duration;

}
