/*
 * Two integer settings mapped by fastjson from the JSON keys "live" and "archive"; @Keep preserves
 * them under code shrinking.
 */
package tv.danmaku.bili.preferences.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PushSettingInfo {
    @JSONField(name = "live")
    public int live;
    @JSONField(name = "archive")
    public int manuscript;
}
