package com.bilibili.bangumi.data.page.review;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The review home's sections: its banners, the work that the user may review next, the hot works,
 * and the editors' topics and picked reviews.
 */
public class ReviewIndex {
    @JSONField(name = "banners")
    public List<ReviewBanner> banners;

    @JSONField(name = "unreviewed")
    public UnreviewedMedia unreviewedMedia;

    @JSONField(name = "hot_medias")
    public List<IndexMedia> indexMedia;

    @JSONField(name = "topics")
    public List<ReviewEditorTopic> editorTopics;

    @JSONField(name = "editor_reviews")
    public List<RecommendReview> editorRecommend;

    public static class ReviewBanner {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "img")
        public String imageUrl;

        @JSONField(name = "link")
        public String link;
    }

    /** The works that the user watched and hasn't reviewed, under the card's own title. */
    public static class UnreviewedMedia {
        @JSONField(name = "title")
        public String guessTitle;

        @JSONField(name = "list")
        public List<ReviewMediaBase> mediaList;
    }

    public static class IndexMedia {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "media_id")
        public int mediaId;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cover")
        public String coverUrl;

        @JSONField(name = "score")
        public float score;
    }

    public static class ReviewEditorTopic {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cover")
        public String cover;

        @JSONField(name = "link")
        public String link;

        public String desc;

        /** Where the next page of topics starts. */
        public String cursor;

        public String getCoverUrl() {
            return cover;
        }
    }
}
