package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The uploader's favourite boxes. */
@Keep
public class BiliSpaceFavoriteBox extends BiliSpaceItemCount {
    @JSONField(name = "item")
    public List<FavBox> boxes;

    public boolean isEmpty() {
        return boxes == null || boxes.isEmpty();
    }

    @Keep
    public static class FavBox {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "media_id")
        public long mediaId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "count")
        public int count;
        /** 0: anyone sees the box, 1: only its owner. */
        @JSONField(name = "state")
        public int state;
        /** 12: the cover is an audio's (square). */
        @JSONField(name = "cover_type")
        public int coverType;

        public boolean isPublic() {
            return state == 0;
        }

        public boolean isAudioCover() {
            return coverType == 12;
        }
    }
}
