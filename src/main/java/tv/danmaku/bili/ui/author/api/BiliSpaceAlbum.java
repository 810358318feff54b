package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A picture album of a space: its pictures, the picture count and the uri that opens it.
 */
@Keep
public class BiliSpaceAlbum {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "pictures")
    public List<Picture> pictures;

    /** The first picture is the album's cover; null when the album holds none. */
    @Nullable
    public String getCover() {
        return pictures == null || pictures.isEmpty() ? null : pictures.get(0).img;
    }

    @Keep
    public static class Picture {
        @JSONField(name = "img_src")
        public String img;
    }
}
