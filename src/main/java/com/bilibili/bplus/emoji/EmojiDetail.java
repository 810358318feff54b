/*
 * Describes one emoji that fastjson fills from the keys emoji_name, text, url and meta, and that
 * can travel through a Parcel. getSize reads the display size from meta.
 */
package com.bilibili.bplus.emoji;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.app.comm.emoticon.model.Emote;

@SuppressWarnings("unused")
@Keep
public class EmojiDetail implements Parcelable {

  public static final Creator<EmojiDetail> CREATOR = new Creator() {
    public EmojiDetail[] toEmojiDetailArray(int size) {
      return new EmojiDetail[size];
    }

    public EmojiDetail toEmojiDetail(Parcel in) {
      return new EmojiDetail(in);
    }

    @Override
    public EmojiDetail createFromParcel(Parcel source) {
      return this.toEmojiDetail(source);
    }

    @Override
    public EmojiDetail[] newArray(int size) {
      return this.toEmojiDetailArray(size);
    }
  };

  @JSONField(name = "emoji_name")
  public String emojiName;
  @JSONField(name = "text")
  public String name;
  @JSONField(name = "url")
  public String url;
  @JSONField(name = "meta")
  public Emote.EmoteMeta meta;

  public EmojiDetail() {

  }

  /**
   * Hidden from fastjson both ways so it is not treated as a size property. Returns meta.size only
   * when it is 1 or 2; no meta, or a value such as 0 or 3, gives 1.
   */
  @JSONField(deserialize = false, serialize = false)
  public int getSize() { //仅取1或2，其余默认1
    if (meta != null && (meta.size == 1 || meta.size == 2)) {
      return meta.size;
    }
    return 1;
  }

  /**
   * Reads the strings in the order writeToParcel writes them; meta is not parcelled, so getSize on
   * a copy made here returns 1.
   */
  protected EmojiDetail(Parcel in) {
    emojiName = in.readString();
    name = in.readString();
    url = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(emojiName);
    dest.writeString(name);
    dest.writeString(url);
  }

}
