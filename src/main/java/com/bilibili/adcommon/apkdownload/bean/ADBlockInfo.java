/*
 * Holds the state of one block of a split download: its byte range, how much of it has been
 * downloaded, its local file path and the HTTP status of its request. It is stored as JSON under
 * the names in its JSONField annotations and passed between Android components as a Parcelable.
 * compareTo orders blocks by position, so sorting a list of blocks restores their sequence.
 */
package com.bilibili.adcommon.apkdownload.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;

/**
 * 封装下载分块信息
 */

@Keep
public class ADBlockInfo implements Parcelable, Comparable<ADBlockInfo> {

    //下载类型
    @JSONField(name = "type")
    public int type = 1;
    //应用包名
    @Nullable
    @JSONField(name = "pkgName")
    public String pkgName;
    //下载链接
    @Nullable
    @JSONField(name = "downloadUrl")
    public String url;
    //ETag
    @Nullable
    @JSONField(name = "eTag")
    public String eTag;
    //域名
    @Nullable
    @JSONField(name = "host")
    public String host;
    //分块的本地保存文件
    @Nullable
    @JSONField(name = "blockPath")
    public String blockPath;
    /**
     * 分块顺序编号
     */
    @JSONField(name = "position")
    public int position;
    /**
     * 当前分块已下载大小
     */
    @JSONField(name = "currentBlockLength")
    public long currentBlockLength;
    /**
     * 分块单独下载完成大小
     */
    @JSONField(name = "finishBlockLength")
    public long finishBlockLength;
    /**
     * 分块的起始位置
     */
    @JSONField(name = "startRange")
    public long startRange;
    /**
     * 分块结束位置
     */
    @JSONField(name = "endRange")
    public long endRange;
    /**
     * 下载请求Http状态码
     */
    @JSONField(name = "httpCode")
    public int httpCode;
    /**
     * 上报错误单个分块已下载大小
     */
    @JSONField(name = "reportErrorLength")
    public long reportErrorLength;
    /**
     * Neither writeToParcel nor the Parcel constructor handles this field, so an instance rebuilt
     * from a Parcel has blockFile set to null until a caller assigns it again.
     */
    public transient File blockFile;

    public ADBlockInfo() {

    }

    @Override
    public int compareTo(@NonNull ADBlockInfo blockInfo) {
        // Integer.compare is used instead of subtraction, so very large or very small positions
        // cannot overflow. For example, position 2 compared with 5 gives a negative result, so
        // block 2 sorts before block 5. Two blocks with the same position compare as equal.
        return Integer.compare(this.position, blockInfo.position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field.
        // Parcel values carry no names, so adding or moving a field on only one side shifts every
        // later value.
        dest.writeInt(this.type);
        dest.writeString(this.pkgName);
        dest.writeString(this.url);
        dest.writeString(this.eTag);
        dest.writeString(this.host);
        dest.writeString(this.blockPath);
        dest.writeInt(this.position);
        dest.writeLong(this.currentBlockLength);
        dest.writeLong(this.finishBlockLength);
        dest.writeLong(this.startRange);
        dest.writeLong(this.endRange);
        dest.writeInt(this.httpCode);
        dest.writeLong(this.reportErrorLength);
    }

    /**
     * This constructor reads the values back in the order writeToParcel wrote them. The parceled
     * type replaces the default value of 1.
     */
    protected ADBlockInfo(Parcel in) {
        this.type = in.readInt();
        this.pkgName = in.readString();
        this.url = in.readString();
        this.eTag = in.readString();
        this.host = in.readString();
        this.blockPath = in.readString();
        this.position = in.readInt();
        this.currentBlockLength = in.readLong();
        this.finishBlockLength = in.readLong();
        this.startRange = in.readLong();
        this.endRange = in.readLong();
        this.httpCode = in.readInt();
        this.reportErrorLength = in.readLong();
    }

    /**
     * Android needs this CREATOR to unparcel the class. ADDownloadInfo also passes it to
     * createTypedArrayList to rebuild its block list.
     */
    public static final Parcelable.Creator<ADBlockInfo> CREATOR = new Parcelable.Creator<ADBlockInfo>() {
        @Override
        public ADBlockInfo createFromParcel(Parcel source) {
            return new ADBlockInfo(source);
        }

        @Override
        public ADBlockInfo[] newArray(int size) {
            return new ADBlockInfo[size];
        }
    };
}
