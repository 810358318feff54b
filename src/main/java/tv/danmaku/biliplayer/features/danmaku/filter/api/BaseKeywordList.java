package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A list of danmaku block keywords as the keyword API answers it, and as it is kept on the device. */
@Keep
public class BaseKeywordList<T extends BaseKeywordItem> {
    @JSONField(name = "rule")
    public List<T> mKeywordItems;
}
