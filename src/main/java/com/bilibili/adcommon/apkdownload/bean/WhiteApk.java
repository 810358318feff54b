package com.bilibili.adcommon.apkdownload.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An apk that an ad may download: its link (url, or the app's own mirror biliURL), name, icon,
 * size and md5.
 */
@Keep
public class WhiteApk implements Parcelable {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "bili_url")
    public String biliURL;
    @JSONField(name = "apk_name")
    public String apkName;
    @JSONField(name = "display_name")
    public String displayName;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "md5")
    public String md5;
    @JSONField(name = "size")
    public long size;
    @JSONField(deserialize = false, serialize = false)
    public String downloadURL;

    public WhiteApk() {
    }

    /** The link to download: the one set, else the mirror, else the ad's own url. */
    public String getDownloadURL() {
        if (!TextUtils.isEmpty(downloadURL)) {
            return downloadURL;
        }
        return TextUtils.isEmpty(biliURL) ? url : biliURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public String getUrlSchemeSpecificPart() {
        return schemeSpecificPart(url);
    }

    public String getBiliUrlSchemeSpecificPart() {
        return schemeSpecificPart(biliURL);
    }

    private static String schemeSpecificPart(String link) {
        return TextUtils.isEmpty(link) ? null : Uri.parse(link).getSchemeSpecificPart();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(biliURL);
        dest.writeString(apkName);
        dest.writeString(displayName);
        dest.writeString(icon);
        dest.writeString(md5);
        dest.writeLong(size);
        dest.writeString(downloadURL);
    }

    protected WhiteApk(Parcel in) {
        url = in.readString();
        biliURL = in.readString();
        apkName = in.readString();
        displayName = in.readString();
        icon = in.readString();
        md5 = in.readString();
        size = in.readLong();
        downloadURL = in.readString();
    }

    public static final Creator<WhiteApk> CREATOR = new Creator<WhiteApk>() {
        @Override
        public WhiteApk createFromParcel(Parcel source) {
            return new WhiteApk(source);
        }

        @Override
        public WhiteApk[] newArray(int size) {
            return new WhiteApk[size];
        }
    };
}
