/*
 * Wraps a list of EmojiItem entries, filled through its public field.
 */
package com.bilibili.bplus.emoji;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class EmojisJsonData {

  public List<EmojiItem> emojis;

  public EmojisJsonData() {

  }

 }
