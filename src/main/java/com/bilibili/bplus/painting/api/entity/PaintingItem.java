/*
 * Holds the posted work itself: ids, category and biz codes, text, tags, pictures, counters,
 * verify and collect state, at_control entries and an extension. Most of these are bound by
 * fastjson through @JSONField names. Two setters take raw JSON strings for ctrl and extension,
 * parse them with fastjson and report parse errors instead of throwing. Predicates turn the
 * numeric biz and type codes and the category string into booleans. Share helpers build the title,
 * link and image that Painting forwards. All twenty-seven fields are parceled in one shared order.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class PaintingItem implements Parcelable {

    /**
     * Strings compared with category. isDrawCategory here accepts draw, comic and illustration,
     * while Painting and PaintingCard compare only the plain draw, cos and daily literals.
     */
    public static final String CATEGORY_DAILY = "daily";
    public static final String CATEGORY_DRAW = "draw";
    public static final String CATEGORY_COS = "cos";
    public static final String CATEGORY_SPECIAL_DAILY = "specialDaily";
    public static final String CATEGORY_DRAW_COMIC = "comic";
    public static final String CATEGORY_DRAW_ILLUSTRATION = "illustration";
    public static final String CATEGORY_SIFU = "sifu";

    public static final Creator<PaintingItem> CREATOR = new Creator<PaintingItem>() {

        @Override
        public PaintingItem createFromParcel(Parcel source) {
            return new PaintingItem(source);
        }

        @Override
        public PaintingItem[] newArray(int size) {
            return new PaintingItem[size];
        }
    };

    /**
     * Last fallback for share text when both title and description are empty.
     */
    public static final String SHARE_CONTENT = "分享图片";
    /**
     * Put before the share title only when getShareTitle is called with needTopic false.
     */
    public static final String SHARE_TITLE = "#哔哩哔哩相簿#";
    /**
     * hasCollected holds 1 after resetCollected and 0 after resetUnCollect.
     */
    public static final int FLAG_HAS_COLLECTED = 1;
    /**
     * Values of verifyStatus; VERIFY_REFUSED and FLAG_VERIFY_STATUS_NOT_PASS share -2.
     */
    public static final int VERIFY_ING = -1;
    public static final int VERIFY_REFUSED = -2;
    public static final int FLAG_VERIFY_STATUS_NOT_PASS = -2;

    public int biz;
    @JSONField(name = "doc_id")
    public long docId;
    @JSONField(name = "poster_uid")
    public long posterUid;
    public String category;
    public int type;
    public String title;
    public List<PaintingTag> tags;
    public List<PaintingPicture> pictures;
    public List<String> source;
    @JSONField(name = "upload_time")
    public String uploadTime;
    @JSONField(name = "upload_timestamp")
    public long uploadTimeStamp;
    @JSONField(name = "upload_time_text")
    public String uploadTimeDesc;
    public String description;
    public List<String> role;
    public PaintingSetting settings;
    @JSONField(name = "view_count")
    public int viewCount;
    @JSONField(name = "like_count")
    public int likeCount;
    @JSONField(name = "oper_push_pos")
    public int operPushPos;
    @JSONField(name = "already_collected")
    public int hasCollected;
    @JSONField(name = "comment_count")
    public int commentCount;
    @JSONField(name = "verify_status")
    public int verifyStatus;
    @JSONField(name = "refuse_message")
    public String refuseMessage;
    @JSONField(name = "collect_count")
    public int collectCount;

    /**
     * already_voted and vote_count feed like and likeSumTotal, a separate pair from the like_count
     * value held in likeCount.
     */
    @JSONField(name = "already_voted")
    public int like;

    @JSONField(name = "vote_count")
    public int likeSumTotal;

    /**
     * Can also be filled from a raw JSON array string through setCtrl.
     */
    @JSONField(name = "at_control")
    public List<ControlIndex> ctrl;

    @JSONField(name = "extension")
    public PublishExtension extension;

    /**
     * Leaves ctrl unchanged for a null or empty string. When fastjson rejects the JSON, ctrl also
     * stays unchanged and the JSONException goes to ErrorReporter2 instead of the caller.
     */
    public void setCtrl(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                ctrl = JSON.parseArray(json, ControlIndex.class);
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    /**
     * Parses a JSON object string into PublishExtension. Empty input, or input that raises a
     * JSONException, leaves extension as it was; the exception is reported, not rethrown.
     */
    public void setExtension(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                extension = JSON.parseObject(json, PublishExtension.class);
            } catch (JSONException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    /**
     * Must read in writeToParcel's order. settings and extension load through their own class
     * loaders. Lists written as null come back as null.
     */
    protected PaintingItem(Parcel in) {
        biz = in.readInt();
        docId = in.readLong();
        posterUid = in.readLong();
        category = in.readString();
        type = in.readInt();
        title = in.readString();
        tags = in.createTypedArrayList(PaintingTag.CREATOR);
        pictures = in.createTypedArrayList(PaintingPicture.CREATOR);
        source = in.createStringArrayList();
        uploadTime = in.readString();
        uploadTimeStamp = in.readLong();
        uploadTimeDesc = in.readString();
        description = in.readString();
        role = in.createStringArrayList();
        settings = in.readParcelable(PaintingSetting.class.getClassLoader());
        viewCount = in.readInt();
        likeCount = in.readInt();
        operPushPos = in.readInt();
        hasCollected = in.readInt();
        commentCount = in.readInt();
        verifyStatus = in.readInt();
        refuseMessage = in.readString();
        collectCount = in.readInt();
        like = in.readInt();
        likeSumTotal = in.readInt();
        ctrl = in.createTypedArrayList(ControlIndex.CREATOR);
        extension = in.readParcelable(PublishExtension.class.getClassLoader());
    }

    /**
     * Both ids must be positive, so a work missing doc_id or poster_uid keeps the default 0 and
     * fails.
     */
    public boolean checkValid() {
        return docId > 0 && posterUid > 0;
    }

    public boolean isDailyCategory() {
        return category != null && category.equals("daily");
    }

    /**
     * Wider than Painting.isDrawCategory: an item with category comic counts as draw here but not
     * there.
     */
    public boolean isDrawCategory() {
        return category != null && (category.equals("draw") || category.equals(CATEGORY_DRAW_COMIC)
                || category.equals(CATEGORY_DRAW_ILLUSTRATION));
    }

    /**
     * Biz codes tested here: 2 photography, 3 daily, 1 draw. Any other value makes all three
     * predicates false.
     */
    public boolean isPhotographyBiz() {
        return biz == 2;
    }

    public boolean isDailyBiz() {
        return biz == 3;
    }

    public boolean isDrawBiz() {
        return biz == 1;
    }

    /**
     * Only type 1 and type 0 are tested; any other value makes both isDonjin and isOriginal false.
     */
    public boolean isDonjin() {
        return type == 1;
    }

    public boolean isOriginal() {
        return type == 0;
    }

    /**
     * Changes only the local flag. Counters such as collectCount stay as they were.
     */
    public void resetCollected() {
        hasCollected = FLAG_HAS_COLLECTED;
    }

    public void resetUnCollect() {
        hasCollected = 0;
    }

    /**
     * Picks the first non-empty of title, description and SHARE_CONTENT, then puts SHARE_TITLE in
     * front only when needTopic is false. E.g. with an empty title and description "sunset",
     * needTopic false gives SHARE_TITLE + "sunset" and needTopic true gives "sunset".
     */
    public String getShareTitle(boolean needTopic) {
        String shareTextPrefix = "";
        if (!needTopic) {
            shareTextPrefix = SHARE_TITLE;
        }
        if (!TextUtils.isEmpty(title)) {
            return shareTextPrefix + title;
        } else if (!TextUtils.isEmpty(description)) {
            return shareTextPrefix + description;
        } else {
            return shareTextPrefix + SHARE_CONTENT;
        }
    }

    /**
     * Appends docId to a fixed web path, so docId 0 still yields a link.
     */
    public String getShareUrl() {
        return "http://h.bilibili.com/ywh/h5/" + docId;
    }

    public String getShareImage() {
        // Returns an empty string when there are no pictures, otherwise the first picture's src as
        // stored. Unlike Painting.getFirstPicture, it does not skip a null src.
        if (pictures == null || pictures.isEmpty()) return "";
        return pictures.get(0).src;
    }

    /**
     * Makes the same title-then-description choice as getShareTitle, but with no prefix and an
     * empty string as the last fallback.
     */
    public String getDynamicShareContent() {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(description)) {
            return description;
        }
        return "";
    }

    public PaintingItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order defines the Parcel layout that the constructor reads back. Object lists are
     * written as typed lists, and source and role as string lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(biz);
        dest.writeLong(docId);
        dest.writeLong(posterUid);
        dest.writeString(category);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeTypedList(tags);
        dest.writeTypedList(pictures);
        dest.writeStringList(source);
        dest.writeString(uploadTime);
        dest.writeLong(uploadTimeStamp);
        dest.writeString(uploadTimeDesc);
        dest.writeString(description);
        dest.writeStringList(role);
        dest.writeParcelable(settings, flags);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeInt(operPushPos);
        dest.writeInt(hasCollected);
        dest.writeInt(commentCount);
        dest.writeInt(verifyStatus);
        dest.writeString(refuseMessage);
        dest.writeInt(collectCount);
        dest.writeInt(like);
        dest.writeInt(likeSumTotal);
        dest.writeTypedList(ctrl);
        dest.writeParcelable(extension, flags);
    }
}
