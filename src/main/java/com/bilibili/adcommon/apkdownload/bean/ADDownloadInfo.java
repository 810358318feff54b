/*
 * Describes one APK download task: what is downloaded (url, pkgName, name, icon), integrity data
 * (md5, sign), progress counters, status and error codes, the per-block ADBlockInfo list, and
 * fields used for reporting and callbacks. It is stored as JSON through fastjson and passed
 * between components as a Parcelable. The nested block list goes through ADBlockInfo's own parcel
 * format. A task's identity is its url alone: equals and hashCode look at nothing else.
 */
package com.bilibili.adcommon.apkdownload.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ADDownloadInfo implements Parcelable {
    @JSONField(name = "type")
    public int type = 1;
    @Nullable
    @JSONField(name = "name")
    public String name;
    @Nullable
    @JSONField(name = "icon")
    public String icon;
    @Nullable
    @JSONField(name = "url")
    public String url;
    @Nullable
    @JSONField(name = "pkgName")
    public String pkgName;
    /**
     * 文件的版本信息
     */
    @JSONField(name = "fileVersion")
    public int fileVersion;
    @Nullable
    @JSONField(name = "sign")
    public String sign;
    @Nullable
    @JSONField(name = "md5")
    public String md5;
    @Nullable
    @JSONField(name = "finalFilePath")
    public String finalFilePath;
    @JSONField(name = "speed")
    public long speed;
    @JSONField(name = "averageBlockLength")
    public long averageBlockLength;
    @JSONField(name = "currentLength")
    public long currentLength;
    @JSONField(name = "totalLength")
    public long totalLength;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "netStat")
    public int netStat;
    @JSONField(name = "percent")
    public int percent;
    @JSONField(name = "errorCode")
    public int errorCode;
    @JSONField(name = "httpCode")
    public int httpCode;
    /**
     * A null list survives parceling. writeTypedList writes a length of -1 for null, and
     * createTypedArrayList then returns null instead of an empty list.
     */
    @Nullable
    @JSONField(name = "adBlockInfos")
    public List<ADBlockInfo> adBlockInfos;
    @Nullable
    @JSONField(name = "reportUrl")
    public String reportUrl;
    /**
     * 错误上报的内容
     */
    @Nullable
    @JSONField(name = "reportErrorLengthInfo")
    public String reportErrorLengthInfo;
    public boolean isWhiteList;
    /**
     * 下载来源
     */
    @JSONField(name = "from")
    public int downloadFrom;
    /**
     * 强制执行下载
     */
    public boolean forceDownload;
    /**
     * 上报回调参数
     */
    @Nullable
    @JSONField(name = "ab_cb")
    public String adcb;
    /**
     * 下载成功后的唤起链接
     */
    @Nullable
    @JSONField(name = "dlsuc_callup_url")
    public String dlsucCallupUrl;

    /**
     * 是否允许提示对话框，不参与json解析
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean enableDialog;

    /**
     * 下载详细来源
     */
    @JSONField(name = "detail_from")
    public String downloadDetailFrom;

    public ADDownloadInfo() {

    }

    @Override
    public int hashCode() {
        // This hash agrees with equals, because two infos with equal urls get equal hashes. A null
        // url hashes to 0.
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        // ret starts as false, so any object that is neither a String nor an ADDownloadInfo,
        // including null, is never equal.
        boolean ret = false;
        if (obj instanceof String) {
            // A bare String is compared with the url. An info whose url is null matches no string,
            // not even an empty one.
            ret = (url != null && url.equals(obj));
        } else if (obj instanceof ADDownloadInfo) {
            // TextUtils.equals treats two null urls as equal. So two infos with no url are equal
            // to each other, and both hash to 0.
            ret = TextUtils.equals(this.url, ((ADDownloadInfo) obj).url);
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every value must be written in the same order the Parcel constructor reads it. This
        // order is not the order in which the fields are declared: isWhiteList, for example, comes
        // near the end. Keep the two methods matched, not the declarations.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.url);
        dest.writeString(this.pkgName);
        dest.writeInt(this.fileVersion);
        dest.writeString(this.sign);
        dest.writeString(this.md5);
        dest.writeString(this.finalFilePath);
        dest.writeLong(this.speed);
        dest.writeLong(this.averageBlockLength);
        dest.writeLong(this.currentLength);
        dest.writeLong(this.totalLength);
        dest.writeInt(this.status);
        dest.writeInt(this.netStat);
        dest.writeInt(this.percent);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.httpCode);
        // Each block is written in ADBlockInfo's parcel format. The blockFile of each block is
        // therefore lost in the round trip.
        dest.writeTypedList(this.adBlockInfos);
        dest.writeString(this.reportUrl);
        dest.writeString(this.reportErrorLengthInfo);
        dest.writeInt(this.downloadFrom);
        // Booleans travel as a byte, 1 or 0, and are read back as true for any value other than 0.
        dest.writeByte(this.forceDownload ? (byte) 1 : (byte) 0);
        dest.writeString(this.adcb);
        // enableDialog is excluded from JSON but kept in the parcel. It survives being handed to
        // another component but not being saved as JSON and loaded again.
        dest.writeByte(this.enableDialog ? (byte) 1 : (byte) 0);
        dest.writeString(this.downloadDetailFrom);
        dest.writeByte(this.isWhiteList ? (byte) 1 : (byte) 0);
        dest.writeString(this.dlsucCallupUrl);
    }

    /**
     * This constructor mirrors writeToParcel read for read. A mismatch in one place shifts every
     * later field, for example a string being read where a byte was written.
     */
    protected ADDownloadInfo(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
        this.pkgName = in.readString();
        this.fileVersion = in.readInt();
        this.sign = in.readString();
        this.md5 = in.readString();
        this.finalFilePath = in.readString();
        this.speed = in.readLong();
        this.averageBlockLength = in.readLong();
        this.currentLength = in.readLong();
        this.totalLength = in.readLong();
        this.status = in.readInt();
        this.netStat = in.readInt();
        this.percent = in.readInt();
        this.errorCode = in.readInt();
        this.httpCode = in.readInt();
        this.adBlockInfos = in.createTypedArrayList(ADBlockInfo.CREATOR);
        this.reportUrl = in.readString();
        this.reportErrorLengthInfo = in.readString();
        this.downloadFrom = in.readInt();
        this.forceDownload = in.readByte() != 0;
        this.adcb = in.readString();
        this.enableDialog = in.readByte() != 0;
        this.downloadDetailFrom = in.readString();
        this.isWhiteList = in.readByte() != 0;
        this.dlsucCallupUrl = in.readString();
    }

    /**
     * Android needs this CREATOR to rebuild a download info from a Parcel.
     */
    public static final Parcelable.Creator<ADDownloadInfo> CREATOR = new Parcelable.Creator<ADDownloadInfo>() {
        @Override
        public ADDownloadInfo createFromParcel(Parcel source) {
            return new ADDownloadInfo(source);
        }

        @Override
        public ADDownloadInfo[] newArray(int size) {
            return new ADDownloadInfo[size];
        }
    };

    public String getNotificationTitle() {
        // A null or empty name falls back to a fixed generic label, so the notification title is
        // never empty.
        if (TextUtils.isEmpty(name)) {
            return "应用包";
        }
        return name;
    }
}
