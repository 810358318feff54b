/*
 * Holds one entry of an author's space content list, filled by fastjson from the JSON keys named
 * on each field, with fields for videos, articles and albums side by side. toArticle turns the
 * same entry into a BiliSpaceArticle built on the first call and reused on later calls.
 */
package tv.danmaku.bili.ui.author.api;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SpaceArchiveItem {
    @JSONField(name = "category")
    public BiliSpaceArticle.Category category;
    @JSONField(name = "id")
    public long archiveId;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "description")
    public String description;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "ctime")
    public long createTime;
    @JSONField(name = "play")
    public int playCount;
    @JSONField(name = "reply")
    public int replyCount;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "danmaku")
    public int danmakuCount;
    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "comment")
    public int commentCount;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "param")
    public String param;
    @JSONField(name = "image_urls")
    public List<String> imageUrls;
    @JSONField(name = "stats")
    public BiliSpaceArticle.Stats stats;
    @JSONField(name = "banner")
    public String bannerUrl;
    @JSONField(name = "pictures")
    public List<BiliSpaceAlbum.Picture> pictures;
    @JSONField(name = "goto")
    public String gotoUri;
    @JSONField(name = "authType")
    public int authType;

    /**
     * May be absent from the JSON, so readers must handle null.
     */
    @JSONField(name = "badges")
    @Nullable
    public List<Badge> badges;


    /**
     * Set on the first toArticle call; later changes to this item's fields do not reach the
     * article already built.
     */
    private BiliSpaceArticle cachedArticle;

    /**
     * Copies category, uri, title, description as summary, image URLs, banner, creation time,
     * stats and id into the article; play, reply and other counts, pictures and badges are not
     * carried over. The imageUrls list and stats object are assigned by reference, so the article
     * shares them with this item.
     */
    public BiliSpaceArticle toArticle() {
        if (cachedArticle == null) {
            cachedArticle = new BiliSpaceArticle();
            cachedArticle.category = category;
            cachedArticle.uri = uri;
            cachedArticle.title = title;
            cachedArticle.summary = description;
            cachedArticle.imageUrls = imageUrls;
            cachedArticle.bannerUrl = bannerUrl;
            cachedArticle.cTime = createTime;
            cachedArticle.stats = stats;
            cachedArticle.id = archiveId;
        }
        return cachedArticle;
    }
}
