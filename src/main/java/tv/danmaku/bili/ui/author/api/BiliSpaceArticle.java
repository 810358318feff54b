package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A column article of a space. templateId picks its row: 3 shows three pictures, the others one
 * (1 none).
 */
@Keep
public class BiliSpaceArticle {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "summary")
    public String summary;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "template_id")
    public int templateId;
    @JSONField(name = "category")
    public Category category;
    @JSONField(name = "stats")
    public Stats stats;
    @JSONField(name = "image_urls")
    public List<String> imageUrls;
    @JSONField(name = "banner_url")
    public String bannerUrl;
    @JSONField(name = "ctime")
    public long cTime;

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    @Nullable
    public String getImageUrl1() {
        return imageUrl(0);
    }

    @Nullable
    public String getImageUrl2() {
        return imageUrl(1);
    }

    @Nullable
    public String getImageUrl3() {
        return imageUrl(2);
    }

    @Nullable
    private String imageUrl(int index) {
        return imageUrls != null && imageUrls.size() > index ? imageUrls.get(index) : null;
    }

    @Keep
    public static class Category {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "name")
        public String name;
    }

    @Keep
    public static class Stats {
        @JSONField(name = "view")
        public int view;
        @JSONField(name = "reply")
        public int reply;
        @JSONField(name = "like")
        public int like;
    }
}
