package com.bilibili.bangumi.data.page.oldmovie;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.common.PgcAdItem;

import java.util.List;

/**
 * The movie channel's home (MovieRecommendFragment): the banners, the hot movies, the related
 * videos, the weekend screenings ("falls"), the category recommendations and the ads that fill
 * the slots between the sections (by their index, 1 to 5).
 */
@Keep
public class BangumiMovieHome {
    public List<ADBanner> banners;
    public List<BangumiMovie> hots;
    public List<BangumiVideo> relates;
    public List<Fall> falls;
    public List<Recommend> recommends;
    public List<Banner> ads;

    /** A banner of the top row, an ad's when it comes from an ad location. */
    @Keep
    public static class ADBanner extends PgcAdItem {
        public long id;
        public String title;
        public String img;
        public String link;

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getCardType() {
            return "banner";
        }
    }

    /** An ad between two sections: its slot, picture, title and link. */
    @Keep
    public static class Banner {
        public int index;
        public String title;
        public String img;
        public String link;
    }

    /** A weekend screening: new until its id is seen. */
    @Keep
    public static class Fall {
        public String id;
        public String title;
        public String desc;
        public String cover;
        public String link;
        @JSONField(name = "is_new")
        public int isNew;
    }

    /** A category's four recommended movies. */
    @Keep
    public static class Recommend {
        public Category category;
        public List<RecommendItem> list;
    }

    @Keep
    public static class RecommendItem {
        public String title;
        public String cover;
        public int aid;
        @JSONField(name = "movie_id")
        public long movieId;
        @JSONField(name = "is_wide")
        public int isWide;
    }

    @Keep
    public static class Category {
        public int id;
        public String name;
    }
}
