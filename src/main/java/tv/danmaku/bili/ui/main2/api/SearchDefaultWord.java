/*
 * Maps the default search word response: display text, value, word, jump target, param, uri and
 * tracking id are all nullable strings, and showFront is an int flag.
 */
package tv.danmaku.bili.ui.main2.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SearchDefaultWord {

    @JSONField(name = "show")
    @Nullable
    public String show;
    @JSONField(name = "value")
    @Nullable
    public String value;
    @JSONField(name = "word")
    @Nullable
    public String word;
    @JSONField(name = "goto")
    @Nullable
    public String defaultWordGoto;
    @JSONField(name = "show_front")
    public int showFront = 0;
    @JSONField(name = "param")
    @Nullable
    public String param;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "trackid")
    @Nullable
    public String trackId;

    /**
     * Only 1 counts as true; the default 0 or any other number gives false.
     */
    public boolean isShowFront() {
        return showFront == 1;
    }
}
