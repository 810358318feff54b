/*
 * Describes one file download as a whole: its source URLs, package identity, progress counters,
 * status and error codes, the list of per-piece BlockInfo records, and tracking fields about where
 * the download was started. The same object is sent between processes as a Parcelable and stored
 * as JSON. The parcel constructor and writeToParcel must therefore list fields in matching order,
 * including the nested BlockInfo list. The tracking setters replace empty or non-positive input
 * with a "-1", -1 or empty-string placeholder, and hashing and equality depend on the package name
 * alone.
 */
package com.bilibili.game.service.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DownloadInfo implements Parcelable {
    @JSONField(name = "type")
    public int type = DownloadType.APK_GAME;  //类型
    @JSONField(name = "name")
    public String name;  //文件名
    @JSONField(name = "urls")
    public List<String> urls;  //下载链接列表
    @JSONField(name = "pkgName")
    public String pkgName;  //包名
    @JSONField(name = "fileVersion")
    public int fileVersion;  //文件版本号
    @JSONField(name = "sign")
    public String sign;  //签名
    @JSONField(name = "finalFilePath")
    public String finalFilePath;  //最终文件路径
    @JSONField(name = "speed")
    public long speed;  //下载速度
    @JSONField(name = "averageBlockLength")
    public long averageBlockLength;  //每块分离的长度
    @JSONField(name = "currentLength")
    public long currentLength;  //当前已下载的长度
    @JSONField(name = "totalLength")
    public long totalLength;  //文件总长度
    @JSONField(name = "status")
    public int status;  //下载状态
    @JSONField(name = "netStat")
    public int netStat;  //网络状态
    @JSONField(name = "percent")
    public int percent;  //进度
    @JSONField(name = "errorCode")
    public int errorCode;  //下载错误码
    @JSONField(name = "httpCode")
    public int httpCode;  //http请求状态码
    @JSONField(name = "blockInfos")
    public List<BlockInfo> blockInfos;  //分片信息
    @JSONField(name = "reportUrl")
    public String reportUrl;  //report Url
    @JSONField(name = "reportErrorLengthInfo")
    public String reportErrorLengthInfo;  //上报错误日志的长度信息

    /**
     * Fields from here down have no JSONField annotation. In the parcel they follow
     * reportErrorLengthInfo, in the order they are declared here.
     */
    public int gameId;
    public int index;
    public String pageId;  // 游戏来源页
    public String btnId;  //  游戏来源按钮id
    public int sourceFrom;  // 来源游戏id, 注意可能为小于0
    public String curHost;  // 下载host信息
    public int downloadFrom;  // 下载方式

    public boolean forceDownload;  // 强制下载
    public boolean isInstalled;  // 是否已安装
    public boolean isUpdate;  // 是否更新
    public int installedVersion;  // 已安装版本号
    @JSONField(name = "expandedName")
    public String expandedName;
    @JSONField(name = "downloaderVersion")
    public int downloaderVersion; // downloader version
    public int fileMode;

    public String bGameFrom;

    /**
     * Left out of JSON output but still parcelled as the final field, so it survives a hop between
     * processes but not storage as JSON.
     */
    @JSONField(serialize = false)
    public String errorMsg;


    public DownloadInfo() {

    }

    protected DownloadInfo(Parcel in) {
        type = in.readInt();
        name = in.readString();
        urls = in.createStringArrayList();
        pkgName = in.readString();
        fileVersion = in.readInt();
        sign = in.readString();
        finalFilePath = in.readString();
        speed = in.readLong();
        averageBlockLength = in.readLong();
        currentLength = in.readLong();
        totalLength = in.readLong();
        status = in.readInt();
        netStat = in.readInt();
        percent = in.readInt();
        errorCode = in.readInt();
        httpCode = in.readInt();
        blockInfos = in.createTypedArrayList(BlockInfo.CREATOR);
        reportUrl = in.readString();
        reportErrorLengthInfo = in.readString();

        gameId = in.readInt();
        index = in.readInt();
        pageId = in.readString();
        btnId = in.readString();
        sourceFrom = in.readInt();
        curHost = in.readString();
        downloadFrom = in.readInt();

        // Each boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        forceDownload = in.readByte() != 0;
        isInstalled = in.readByte() != 0;
        isUpdate = in.readByte() != 0;
        installedVersion = in.readInt();
        expandedName = in.readString();
        downloaderVersion = in.readInt();
        fileMode = in.readInt();
        bGameFrom = in.readString();
        errorMsg = in.readString();
    }

    /**
     * Only positive ids are kept; 0 or any negative value becomes -1, so setRpGameId(0) leaves
     * gameId at -1.
     */
    public void setRpGameId(int id) {
        if (id > 0) {
            this.gameId = id;
        } else {
            this.gameId = -1;
        }
    }

    /**
     * Both null and "" become the string "-1", so after this setter runs pageId is never empty.
     */
    public void setPageId(String pageId) {
        if (TextUtils.isEmpty(pageId)) {
            this.pageId = "-1";
        } else {
            this.pageId = pageId;
        }
    }

    public void setBtnId(String btnId) {
        if (TextUtils.isEmpty(btnId)) {
            this.btnId = "-1";
        } else {
            this.btnId = btnId;
        }
    }

    /**
     * Zero and negative sources both collapse to -1, so setSourceFrom(-5) stores -1 rather than
     * -5.
     */
    public void setSourceFrom(int sourceFrom) {
        if (sourceFrom > 0) {
            this.sourceFrom = sourceFrom;
        } else {
            this.sourceFrom = -1;
        }
    }

    /**
     * Only null is replaced, with an empty string. Unlike the other setters, an empty value is
     * kept as it is and no "-1" placeholder is used.
     */
    public void setBGameFrom(String gameFrom) {
        if (gameFrom == null) {
            gameFrom = "";
        }
        this.bGameFrom = gameFrom;
    }

    /**
     * Follows the same placeholder rule as setPageId: a null or empty host becomes "-1".
     */
    public void setCurrentHost(String host) {
        if (TextUtils.isEmpty(host)) {
            this.curHost = "-1";
        } else {
            this.curHost = host;
        }
    }

    /**
     * Hashes only the package name, consistent with equals, so two downloads of the same package
     * are treated as one HashSet entry or HashMap key.
     */
    @Override
    public int hashCode() {
        return pkgName.hashCode();
    }

    /**
     * Accepts either a package-name String or another DownloadInfo. In both cases only pkgName is
     * compared, so differing URLs, versions or status do not matter.
     */
    @Override
    public boolean equals(Object pkg) {
        if (pkg instanceof String) {
            return pkgName.equals(pkg);
        } else if (pkg instanceof DownloadInfo) {
            return TextUtils.equals(pkgName, ((DownloadInfo) pkg).pkgName);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write fields in the same order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeStringList(urls);
        dest.writeString(pkgName);
        dest.writeInt(fileVersion);
        dest.writeString(sign);
        dest.writeString(finalFilePath);
        dest.writeLong(speed);
        dest.writeLong(averageBlockLength);
        dest.writeLong(currentLength);
        dest.writeLong(totalLength);
        dest.writeInt(status);
        dest.writeInt(netStat);
        dest.writeInt(percent);
        dest.writeInt(errorCode);
        dest.writeInt(httpCode);
        dest.writeTypedList(blockInfos);
        dest.writeString(reportUrl);
        dest.writeString(reportErrorLengthInfo);

        dest.writeInt(gameId);
        dest.writeInt(index);
        dest.writeString(pageId);
        dest.writeString(btnId);
        dest.writeInt(sourceFrom);
        dest.writeString(curHost);
        dest.writeInt(downloadFrom);

        dest.writeByte((byte) (forceDownload ? 1 : 0));
        dest.writeByte((byte) (isInstalled ? 1 : 0));
        dest.writeByte((byte) (isUpdate ? 1 : 0));
        dest.writeInt(installedVersion);
        dest.writeString(expandedName);
        dest.writeInt(downloaderVersion);
        dest.writeInt(fileMode);
        dest.writeString(bGameFrom);
        dest.writeString(errorMsg);
    }

    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
}
