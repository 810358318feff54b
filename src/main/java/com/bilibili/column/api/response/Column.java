package com.bilibili.column.api.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A column article as the lists show it: title, summary, covers, author, categories and counts. */
@Keep
public class Column {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "summary")
    public String summary;
    @JSONField(name = "image_urls")
    public List<String> imageUrls;
    @JSONField(name = "template_id")
    public int templateId;
    @JSONField(name = "rec_image_url")
    public String recImage;
    @JSONField(name = "rec_text")
    public String rectText;
    @JSONField(name = "ctime")
    public long cTime;
    @JSONField(name = "publish_time")
    public long publicTime;
    @JSONField(name = "favorite_time")
    public long favoriteTime;
    @JSONField(name = "author")
    public Author author;
    @JSONField(name = "categories")
    public List<Category> categories;
    @JSONField(name = "stats")
    public Stats stats;
    /** 1 when the account likes the article. */
    @JSONField(name = "like_state")
    public int likeState;
    /** The read list the article belongs to, if any. */
    @JSONField(name = "list")
    public ArticleList list;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl1() {
        return imageUrl(0);
    }

    public String getImageUrl2() {
        return imageUrl(1);
    }

    public String getImageUrl3() {
        return imageUrl(2);
    }

    private String imageUrl(int index) {
        return imageUrls != null && imageUrls.size() > index ? imageUrls.get(index) : null;
    }

    public long getAuthorMid() {
        return author == null ? 0 : author.mid;
    }

    public String getAuthorName() {
        return author == null ? null : author.name;
    }

    public String getFaceUrl() {
        return author == null ? null : author.face;
    }

    public boolean getAuthorVip() {
        return author != null && author.isVip();
    }

    /** The last (most specific) category's name. */
    public String getCategoryName() {
        return categories == null || categories.isEmpty() ? null : categories.get(categories.size() - 1).name;
    }

    public long getListId() {
        return list == null ? 0 : list.id;
    }

    public int getLikeCount() {
        return stats == null ? 0 : stats.like;
    }

    public int getViewCount() {
        return stats == null ? 0 : stats.view;
    }

    public int getReplyCount() {
        return stats == null ? 0 : stats.reply;
    }

    public boolean isMyLike() {
        return likeState == 1;
    }

    /** The account's like is added or taken back: the like count follows. */
    public void changeMyLikeState(boolean liked) {
        if (stats == null) {
            stats = new Stats();
        }
        stats.like = liked ? stats.like + 1 : Math.max(0, stats.like - 1);
    }

    /** A category of the column home (a tab), with its sub-categories (the tab's tags). */
    @Keep
    public static class Category implements Parcelable {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "parent_id")
        public long parentId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "children")
        public List<Category> children;
        /** The tag to select when the category's tab opens (set by the home screen, not the server). */
        @JSONField(serialize = false, deserialize = false)
        public long selectedTagId;

        public Category() {
        }

        protected Category(Parcel in) {
            id = in.readLong();
            parentId = in.readLong();
            name = in.readString();
            children = in.createTypedArrayList(CREATOR);
            selectedTagId = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(parentId);
            dest.writeString(name);
            dest.writeTypedList(children);
            dest.writeLong(selectedTagId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Category> CREATOR = new Creator<Category>() {
            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
        };
    }

    @Keep
    public static class Author extends com.bilibili.column.api.response.Author {
    }

    /** -1 none, 0 a person, 1 an organisation. */
    @Keep
    public static class OfficialVerify {
        @JSONField(name = "type")
        public int type = -1;
        @JSONField(name = "desc")
        public String desc;
    }

    @Keep
    public static class Stats {
        @JSONField(name = "view")
        public int view;
        @JSONField(name = "favorite")
        public int favorite;
        @JSONField(name = "like")
        public int like;
        @JSONField(name = "dislike")
        public int dislike;
        @JSONField(name = "reply")
        public int reply;
        @JSONField(name = "share")
        public int share;
        @JSONField(name = "coin")
        public int coin;
    }
}
