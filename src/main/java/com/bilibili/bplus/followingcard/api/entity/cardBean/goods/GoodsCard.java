/*
 * Holds one goods card as fastjson fills it from snake_case keys, and carries it across Android
 * Parcels. writeToParcel and the Parcel constructor must stay in lockstep: they handle the same
 * fields in the same order, so adding, removing or moving a field in one needs the same change in
 * the other. pictureItem is skipped by JSON in both directions but is still parcelled, so it only
 * has a value when code sets it. Android rebuilds instances through CREATOR, which calls the
 * protected Parcel constructor.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.ButtonBean;
import com.bilibili.adcommon.basic.model.ImageBean;
import com.bilibili.adcommon.basic.model.MarkInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

import java.util.List;

@Keep
public class GoodsCard implements Parcelable {

    @JSONField(name = "card_type")
    private int cardType;
    @JSONField(name = "dynamic_text")
    @Nullable
    private String dynamicText;
    @Nullable
    private String title;
    @JSONField(name = "jump_url")
    @Nullable
    private String jumpUrl;
    @JSONField(name = "callup_url")
    @Nullable
    private String callupUrl;
    @Nullable
    private ButtonBean button;
    @JSONField(name = "ad_tag_style")
    @Nullable
    private MarkInfo adTagStyle;
    @JSONField(name = "forward_state")
    private int forwardState;
    @JSONField(name = "agree_num")
    private long agreeNum;
    @JSONField(name = "comment_num")
    private long commentNum;
    @Nullable
    private List<ImageBean> covers;
    /**
     * Excluded from JSON parsing and output, so it stays null after deserialisation until
     * setPictureItem is called; unlike the JSON path, the Parcel path writes and restores it.
     */
    @JSONField(serialize = false, deserialize = false)
    @Nullable
    private PictureItem pictureItem;
    /**
     * Parcelled as a single byte, 1 for true and 0 for false, because writeToParcel writes no
     * booleans directly.
     */
    @JSONField(name = "agree_status")
    private boolean agreeStatus;
    @JSONField(name = "adver")
    @Nullable
    private Adver adver;

    @Nullable
    public PictureItem getPictureItem() {
        return pictureItem;
    }

    public void setPictureItem(@Nullable PictureItem pictureItem) {
        this.pictureItem = pictureItem;
    }

    @Nullable
    public Adver getAdver() {
        return adver;
    }

    public void setAdver(@Nullable Adver adver) {
        this.adver = adver;
    }

    @Nullable
    public String getDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(String dynamicText) {
        this.dynamicText = dynamicText;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    @Nullable
    public String getCallupUrl() {
        return callupUrl;
    }

    public void setCallupUrl(String callupUrl) {
        this.callupUrl = callupUrl;
    }

    @Nullable
    public ButtonBean getButton() {
        return button;
    }

    public void setButton(ButtonBean button) {
        this.button = button;
    }

    @Nullable
    public MarkInfo getAdTagStyle() {
        return adTagStyle;
    }

    public void setAdTagStyle(@Nullable MarkInfo adTagStyle) {
        this.adTagStyle = adTagStyle;
    }

    public int getForwardState() {
        return forwardState;
    }

    public void setForwardState(int forwardState) {
        this.forwardState = forwardState;
    }

    public long getAgreeNum() {
        return agreeNum;
    }

    public void setAgreeNum(long agreeNum) {
        this.agreeNum = agreeNum;
    }

    public long getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(long commentNum) {
        this.commentNum = commentNum;
    }

    @Nullable
    public List<ImageBean> getCovers() {
        return covers;
    }

    public void setCovers(List<ImageBean> covers) {
        this.covers = covers;
    }

    public boolean isAgreeStatus() {
        return agreeStatus;
    }

    public void setAgreeStatus(boolean agreeStatus) {
        this.agreeStatus = agreeStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout: the constructor reads in exactly this
        // sequence, e.g. cardType as an int first, then title, so swapping two writes shifts every
        // later read onto the wrong field.
        dest.writeInt(this.cardType);
        dest.writeString(this.title);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.callupUrl);
        dest.writeInt(this.forwardState);
        dest.writeLong(this.agreeNum);
        dest.writeLong(this.commentNum);
        dest.writeString(this.dynamicText);
        dest.writeParcelable(this.button, flags);
        dest.writeParcelable(this.adTagStyle, flags);
        // Android's writeTypedList also accepts a null list, and createTypedArrayList then reads
        // it back as null, so an absent covers list stays absent.
        dest.writeTypedList(this.covers);
        dest.writeParcelable(this.pictureItem, flags);
        dest.writeByte(this.agreeStatus ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.adver, flags);
    }

    public GoodsCard() {
    }

    /**
     * Reads fields back in writeToParcel's order; each nested Parcelable is read with its own
     * class's loader so its CREATOR can be found.
     */
    protected GoodsCard(Parcel in) {
        this.cardType = in.readInt();
        this.title = in.readString();
        this.jumpUrl = in.readString();
        this.callupUrl = in.readString();
        this.forwardState = in.readInt();
        this.agreeNum = in.readLong();
        this.commentNum = in.readLong();
        this.dynamicText = in.readString();
        this.button = in.readParcelable(ButtonBean.class.getClassLoader());
        this.adTagStyle = in.readParcelable(MarkInfo.class.getClassLoader());
        this.covers = in.createTypedArrayList(ImageBean.CREATOR);
        this.pictureItem = in.readParcelable(PictureItem.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for agreeStatus.
        this.agreeStatus = in.readByte() != 0;
        this.adver = in.readParcelable(Adver.class.getClassLoader());
    }

    /**
     * Entry point Android uses to recreate cards from a Parcel or to size arrays of them.
     */
    public static final Creator<GoodsCard> CREATOR = new Creator<GoodsCard>() {
        @Override
        public GoodsCard createFromParcel(Parcel source) {
            return new GoodsCard(source);
        }

        @Override
        public GoodsCard[] newArray(int size) {
            return new GoodsCard[size];
        }
    };
}
