/*
 * Holds the extra settings of a goods ad: layout name, web and app store options, sales type,
 * landing page preload mode, special industry notice, show and click URL lists, whitelists, the
 * goods card itself and share data. Fields are filled from JSON by key, and the object travels
 * between Android components as a Parcelable. The parcel stores fifteen values without names, in a
 * fixed order that differs from the field declaration order. writeToParcel and the Parcel
 * constructor have to follow the same sequence.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.apkdownload.bean.WhiteApk;
import com.bilibili.adcommon.basic.model.ShareInfo;

import java.util.List;

@Keep
public class ExtraBean implements Parcelable {
    @JSONField(name = "layout")
    @Nullable
    private String layout;
    @JSONField(name = "use_ad_web_v2")
    private boolean useAdWebV2;
    @JSONField(name = "appstore_priority")
    private long appstorePriority;
    @JSONField(name = "special_industry")
    private boolean specialIndustry;
    @JSONField(name = "show_urls")
    @Nullable
    private List<String> showUrls;
    @JSONField(name = "click_urls")
    @Nullable
    private List<String> clickUrls;
    @JSONField(name = "open_whitelist")
    @Nullable
    private List<String> openWhitelist;
    @JSONField(name = "download_whitelist")
    @Nullable
    private List<WhiteApk> downloadWhitelist;
    /**
     * Unlike the other fields it has no JSONField annotation, so JSON parsing matches it by the
     * property name card.
     */
    @Nullable
    private GoodsCard card;


    @JSONField(name = "share_info")
    @Nullable
    private ShareInfo shareInfo;


    @Nullable
    public GoodsCard getCard() {
        return card;
    }

    public void setCard(GoodsCard card) {
        this.card = card;
    }


    @Nullable
    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public boolean isUseAdWebV2() {
        return useAdWebV2;
    }

    public void setUseAdWebV2(boolean useAdWebV2) {
        this.useAdWebV2 = useAdWebV2;
    }

    public long getAppstorePriority() {
        return appstorePriority;
    }

    public void setAppstorePriority(long appstorePriority) {
        this.appstorePriority = appstorePriority;
    }

    /**
     * Declared after the accessors above but parceled right after appstorePriority.
     */
    @JSONField(name = "sales_type")
    private long salesType;

    public long getSalesType() {
        return salesType;
    }

    public void setSalesType(long salesType) {
        this.salesType = salesType;
    }

    /**
     * landingpage预加载方式
     */
    @JSONField(name = "preload_landingpage")
    private int preloadLandingpage;

    public int getPreloadLandingpage() {
        return preloadLandingpage;
    }

    public void setPreloadLandingpage(int preloadLandingpage) {
        this.preloadLandingpage = preloadLandingpage;
    }

    @JSONField(name = "enable_download_dialog")
    private boolean enableDownloadDialog;

    public boolean isEnableDownloadDialog() {
        return enableDownloadDialog;
    }

    public void setEnableDownloadDialog(boolean enableDownloadDialog) {
        this.enableDownloadDialog = enableDownloadDialog;
    }


    @JSONField(name = "enable_share")
    private boolean enableShare;
    public boolean isEnableShare() {
        return enableShare;
    }

    public void setEnableShare(boolean enableShare) {
        this.enableShare = enableShare;
    }


    public boolean isSpecialIndustry() {
        return specialIndustry;
    }

    public void setSpecialIndustry(boolean specialIndustry) {
        this.specialIndustry = specialIndustry;
    }

    @JSONField(name = "special_industry_tips")
    @Nullable
    private String specialIndustryTips;

    @Nullable
    public String getSpecialIndustryTips() {
        return specialIndustryTips;
    }

    public void setSpecialIndustryTips(String specialIndustryTips) {
        this.specialIndustryTips = specialIndustryTips;
    }

    @Nullable
    public List<String> getShowUrls() {
        return showUrls;
    }

    public void setShowUrls(List<String> showUrls) {
        this.showUrls = showUrls;
    }

    @Nullable
    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    @Nullable
    public List<String> getOpenWhitelist() {
        return openWhitelist;
    }

    public void setOpenWhitelist(List<String> openWhitelist) {
        this.openWhitelist = openWhitelist;
    }

    @Nullable
    public List<WhiteApk> getDownloadWhitelist() {
        return downloadWhitelist;
    }

    public void setDownloadWhitelist(List<WhiteApk> downloadWhitelist) {
        this.downloadWhitelist = downloadWhitelist;
    }

    @Nullable
    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(@Nullable ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Used by Android to rebuild ExtraBean objects and arrays from a Parcel.
     */
    public static final Creator<ExtraBean> CREATOR = new Creator<ExtraBean>() {
        @Override
        public ExtraBean createFromParcel(Parcel source) {
            return new ExtraBean(source);
        }

        @Override
        public ExtraBean[] newArray(int size) {
            return new ExtraBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Reports no file descriptors in the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.layout);
        // Booleans are written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.useAdWebV2 ? (byte) 1 : (byte) 0);
        dest.writeLong(this.appstorePriority);
        dest.writeLong(this.salesType);
        dest.writeInt(this.preloadLandingpage);
        dest.writeByte(this.specialIndustry ? (byte) 1 : (byte) 0);
        dest.writeString(this.specialIndustryTips);
        // A null list is written so that createStringArrayList reads it back as null, which keeps
        // null distinct from an empty list.
        dest.writeStringList(this.showUrls);
        dest.writeStringList(this.clickUrls);
        dest.writeStringList(this.openWhitelist);
        // Each WhiteApk is written with its own writeToParcel, and the reader rebuilds them with
        // WhiteApk.CREATOR.
        dest.writeTypedList(this.downloadWhitelist);
        // card and shareInfo are written with their class names, so reading needs a class loader
        // that can find GoodsCard and ShareInfo.
        dest.writeParcelable(this.card, flags);
        // Written after card although declared much earlier; the reader follows the same order.
        dest.writeByte(this.enableDownloadDialog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableShare ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.shareInfo, flags);
    }

    public ExtraBean() {
        // Also serves as the no-argument constructor for JSON parsing, which is needed because the
        // Parcel constructor exists.
        this.enableShare = false;
    }

    protected ExtraBean(Parcel in) {
        // This false default is overwritten by the byte read for enableShare further down.
        this.enableShare = false;
        this.layout = in.readString();
        this.useAdWebV2 = in.readByte() != 0;
        this.appstorePriority = in.readLong();
        this.salesType = in.readLong();
        this.preloadLandingpage = in.readInt();
        this.specialIndustry = in.readByte() != 0;
        this.specialIndustryTips = in.readString();
        this.showUrls = in.createStringArrayList();
        this.clickUrls = in.createStringArrayList();
        this.openWhitelist = in.createStringArrayList();
        this.downloadWhitelist = in.createTypedArrayList(WhiteApk.CREATOR);
        // Uses the GoodsCard class loader to resolve the class name written by writeParcelable. A
        // card written as null comes back as null.
        this.card = in.readParcelable(GoodsCard.class.getClassLoader());
        this.enableDownloadDialog = in.readByte() != 0;
        this.enableShare = in.readByte() != 0;
        this.shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
    }
}
