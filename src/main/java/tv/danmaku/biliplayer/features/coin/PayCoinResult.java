/*
 * Fastjson-mapped result flags like and prompt, both false when the response omits them.
 */
package tv.danmaku.biliplayer.features.coin;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PayCoinResult {
    @JSONField(name = "like")
    public boolean like   = false;

    @JSONField(name = "prompt")
    public boolean prompt = false;
}
