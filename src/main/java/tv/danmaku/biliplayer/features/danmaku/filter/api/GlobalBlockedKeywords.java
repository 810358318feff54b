/*
 * A global blocked-keyword list plus its version, read from the JSON field "ver".
 */
package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GlobalBlockedKeywords extends BaseKeywordList<GlobalKeywordItem> {

    @JSONField(name = "ver")
    public long mVersion;

}
