/*
 * Holds the state of one piece of a segmented download: where it sits in the file, the byte range
 * it covers, how much of it has arrived, and the request and reporting details for it. It is
 * passed between processes as a Parcelable, whose constructor reads fields in exactly the order
 * writeToParcel writes them, and it is stored as JSON under the fastjson field names. compareTo
 * orders pieces by position, so a list of them can be sorted.
 */
package com.bilibili.game.service.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.File;
import java.util.List;

@Keep
public class BlockInfo implements Parcelable, Comparable<BlockInfo> {
    @JSONField(name = "type")
    public int type = DownloadType.APK_GAME;  //类型
    @JSONField(name = "pkgName")
    public String pkgName;  //包名
    @JSONField(name = "downloadUrl")
    public List<String> urls;  //下载链接列表
    @JSONField(name = "eTag")
    public String eTag;  //eTag
    @JSONField(name = "host")
    public String host;  // host信息
    @JSONField(name = "blockPath")
    public String blockPath;  //blockPath
    /**
     * This is the only field compareTo looks at, so two blocks with the same position compare as 0
     * even if their byte ranges differ.
     */
    @JSONField(name = "position")
    public int position;  //当前位置
    @JSONField(name = "currentBlockLength")
    public long currentBlockLength;  //当前分片下载的长度
    @JSONField(name = "finishBlockLength")
    public long finishBlockLength;  //下载完成后，分片文件的大小
    @JSONField(name = "startRange")
    public long startRange;  //开始下载的位置
    @JSONField(name = "endRange")
    public long endRange;  //结束下载的位置
    @JSONField(name = "httpCode")
    public int httpCode;  //http请求状态码
    @JSONField(name = "reportUrl")
    public String reportUrl;  //download url上报地址
    @JSONField(name = "reportErrorLength")
    public long reportErrorLength;  //单块下载错误时上报的长度

    /**
     * 1: 联通免流, 2: 电信免流, 3: unknown, 0: 不免流
     */
    @JSONField(name = "freeDataType")
    public int freeDataType;

    /**
     * Left out of JSON output and not written to the parcel, so its value is lost after either
     * round trip.
     */
    @JSONField(serialize = false)
    public String errorMsg;

    /**
     * Transient and absent from the parcel, so a block rebuilt from a parcel or from JSON has null
     * here.
     */
    public transient File blockFile;

    public BlockInfo() {

    }

    /**
     * Reads fields in the same sequence writeToParcel writes them. Adding a field to one method at
     * a different spot shifts every later read.
     */
    protected BlockInfo(Parcel in) {
        type = in.readInt();
        pkgName = in.readString();
        urls = in.createStringArrayList();
        eTag = in.readString();
        host = in.readString();
        blockPath = in.readString();
        position = in.readInt();
        currentBlockLength = in.readLong();
        finishBlockLength = in.readLong();
        startRange = in.readLong();
        endRange = in.readLong();
        httpCode = in.readInt();
        reportUrl = in.readString();
        reportErrorLength = in.readLong();
        freeDataType = in.readInt();
    }

    /**
     * Sorts ascending by position: blocks at positions 2, 0 and 1 sort to 0, 1, 2.
     */
    @Override
    public int compareTo(@NonNull BlockInfo blockInfo) {
        if (position < blockInfo.position) {  //比较2个block的位置
            return -1;
        } else if (position == blockInfo.position) {
            return 0;
        }
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(pkgName);
        dest.writeStringList(urls);
        dest.writeString(eTag);
        dest.writeString(host);
        dest.writeString(blockPath);
        dest.writeInt(position);
        dest.writeLong(currentBlockLength);
        dest.writeLong(finishBlockLength);
        dest.writeLong(startRange);
        dest.writeLong(endRange);
        dest.writeInt(httpCode);
        dest.writeString(reportUrl);
        dest.writeLong(reportErrorLength);
        dest.writeInt(freeDataType);
    }

    public static final Creator<BlockInfo> CREATOR = new Creator<BlockInfo>() {
        @Override
        public BlockInfo createFromParcel(Parcel in) {
            return new BlockInfo(in);
        }

        @Override
        public BlockInfo[] newArray(int size) {
            return new BlockInfo[size];
        }
    };
}
