/*
 * A JSON model for seek-preview data, fields bound by fastjson names, holding image lists, grid
 * sizes, energetic-point segments and pvdata; @Keep preserves the names used for reflection.
 */
package tv.danmaku.biliplayer.features.seek;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ThumbnailInfo {

    @Keep
    public static class EnergeticPoint {
        @JSONField(name = "from")
        public int from;

        @JSONField(name = "to")
        public int to;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "content")
        public String content;
    }

    @JSONField(name = "image")
    public List<String> imgs;

    @JSONField(name = "img_x_len")
    public int xCount;
    @JSONField(name = "img_y_len")
    public int yCount;
    @JSONField(name = "img_x_size")
    public int thumbWidth;
    @JSONField(name = "img_y_size")
    public int thumbHeight;

    @JSONField(name = "points")
    public List<EnergeticPoint> energeticPoints;

    @JSONField(name = "pvdata")
    public String pvdata;
    /**
     * Has no JSONField annotation, so it binds under its own field name.
     */
    public String cid;

}
