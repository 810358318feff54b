/*
 * Fastjson target for a subtitle document, with each field bound to its JSON key by @JSONField and
 * kept by @Keep so the reflective mapping survives shrinking; DanmakuSubtitleParser reads only
 * body.
 */
package tv.danmaku.videoplayer.core.danmaku.subtitle;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SubtitleModel {
    @JSONField(name = "background_alpha")
    public float backgroundAlpha;
    @JSONField(name = "background_color")
    public String backgroundColor;
    @JSONField(name = "body")
    public List<SubtitleItemModel> body;
    @JSONField(name = "font_color")
    public String fontColor;
    @JSONField(name = "font_size")
    public float fontSize;
    @JSONField(name = "Stroke")
    public String stroke;
}
