package com.bilibili.lib.fasthybrid.packages;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.fasthybrid.HybridEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A small app's configuration as the configs API ({@code api/miniapp/configs}) gives it: its ids, its
 * kind (0 an app, 1 a game, 2 an inner app, as {@code JumpParam.appType} counts), its name and logo,
 * its package, the hosts that its requests, downloads and web views may reach, and the abilities that
 * it may not call. The client id is the app id with the build type before it and the virtual app id
 * after it ({@code dev-appId_vAppId}).
 */
@Keep
public class AppInfo implements Parcelable {
    private String appId = "";
    private String vAppId = "";
    private String buildTypeString = "";
    private int type;
    private String name = "";
    /** The shop name of the app's owner, shown in the follow tip. */
    private String shopNickName = "";
    @Nullable private String logo;
    @Nullable private String nickName;
    @Nullable private String packageUrl;
    @Nullable private String groupName;
    @Nullable private String resName;
    private int engineType;
    private long totalFileSize;
    private long downloadFileSize;
    private boolean debugInfo;
    @Nullable private List<String> business;
    @Nullable private List<String> request;
    @Nullable private List<String> downloadFile;
    @Nullable private List<String> abilityBlockList;
    @Nullable private AppInfoErr appInfoErr;

    public AppInfo() {
    }

    protected AppInfo(Parcel in) {
        readFromParcel(in);
    }

    /** Reads the fields as writeToParcel writes them (an AIDL out parameter's answer). */
    public void readFromParcel(Parcel in) {
        appId = in.readString();
        vAppId = in.readString();
        buildTypeString = in.readString();
        type = in.readInt();
        name = in.readString();
        shopNickName = in.readString();
        logo = in.readString();
        nickName = in.readString();
        packageUrl = in.readString();
        groupName = in.readString();
        resName = in.readString();
        engineType = in.readInt();
        totalFileSize = in.readLong();
        downloadFileSize = in.readLong();
        debugInfo = in.readByte() != 0;
        business = in.createStringArrayList();
        request = in.createStringArrayList();
        downloadFile = in.createStringArrayList();
        abilityBlockList = in.createStringArrayList();
        if (in.readByte() != 0) {
            appInfoErr = new AppInfoErr(in.readInt(), in.readString(), in.readString());
        } else {
            appInfoErr = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(vAppId);
        dest.writeString(buildTypeString);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(shopNickName);
        dest.writeString(logo);
        dest.writeString(nickName);
        dest.writeString(packageUrl);
        dest.writeString(groupName);
        dest.writeString(resName);
        dest.writeInt(engineType);
        dest.writeLong(totalFileSize);
        dest.writeLong(downloadFileSize);
        dest.writeByte((byte) (debugInfo ? 1 : 0));
        dest.writeStringList(business);
        dest.writeStringList(request);
        dest.writeStringList(downloadFile);
        dest.writeStringList(abilityBlockList);
        dest.writeByte((byte) (appInfoErr != null ? 1 : 0));
        if (appInfoErr != null) {
            dest.writeInt(appInfoErr.getErrCode());
            dest.writeString(appInfoErr.getErrMsg());
            dest.writeString(appInfoErr.getErrSubTitle());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /** Whether the url matches one of the patterns (a null list or url matches none). */
    public static boolean matchesAnyRegex(@Nullable List<String> patterns, @Nullable String url) {
        if (patterns == null || url == null) {
            return false;
        }
        for (String p : patterns) {
            try {
                if (Pattern.compile(p).matcher(url).find()) {
                    return true;
                }
            } catch (RuntimeException ignored) {
                // a pattern that doesn't compile matches nothing
            }
        }
        return false;
    }

    @JSONField(serialize = false)
    public String getClientID() {
        return HybridEnv.AppIdUtils.INSTANCE.composeAppId(appId, vAppId, buildTypeString);
    }

    /** The app id with its build type before it: what the app's files and storage are kept under. */
    @JSONField(serialize = false)
    public String getTypedAppId() {
        return HybridEnv.AppIdUtils.INSTANCE.prefixAppId(appId, buildTypeString);
    }

    @JSONField(serialize = false)
    public boolean isGame() {
        return type == 1;
    }

    @JSONField(serialize = false)
    public boolean isInnerApp() {
        return type == 2;
    }

    public AppType appType() {
        return isGame() ? AppType.GameApp : isInnerApp() ? AppType.InnerApp : AppType.NormalApp;
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getVAppId() { return vAppId; }
    public void setVAppId(String vAppId) { this.vAppId = vAppId; }
    public String getBuildTypeString() { return buildTypeString; }
    public void setBuildTypeString(String buildTypeString) { this.buildTypeString = buildTypeString == null ? "" : buildTypeString; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getShopNickName() { return shopNickName; }
    public void setShopNickName(String shopNickName) { this.shopNickName = shopNickName; }
    @Nullable public String getLogo() { return logo; }
    public void setLogo(@Nullable String logo) { this.logo = logo; }
    @Nullable public String getNickName() { return nickName; }
    public void setNickName(@Nullable String nickName) { this.nickName = nickName; }
    @Nullable public String getPackageUrl() { return packageUrl; }
    public void setPackageUrl(@Nullable String packageUrl) { this.packageUrl = packageUrl; }
    public String getGroupName() { return groupName; }
    public void setGroupName(@Nullable String groupName) { this.groupName = groupName; }
    public String getResName() { return resName; }
    public void setResName(@Nullable String resName) { this.resName = resName; }
    public int getEngineType() { return engineType; }
    public void setEngineType(int engineType) { this.engineType = engineType; }
    public long getTotalFileSize() { return totalFileSize; }
    public void setTotalFileSize(long totalFileSize) { this.totalFileSize = totalFileSize; }
    public long getDownloadFileSize() { return downloadFileSize; }
    public void setDownloadFileSize(long downloadFileSize) { this.downloadFileSize = downloadFileSize; }
    public boolean isDebugInfo() { return debugInfo; }
    public void setDebugInfo(boolean debugInfo) { this.debugInfo = debugInfo; }
    @Nullable public List<String> getBusiness() { return business; }
    public void setBusiness(@Nullable List<String> business) { this.business = business; }
    @Nullable public List<String> getRequest() { return request; }
    public void setRequest(@Nullable List<String> request) { this.request = request; }
    @Nullable public List<String> getDownloadFile() { return downloadFile; }
    public void setDownloadFile(@Nullable List<String> downloadFile) { this.downloadFile = downloadFile; }
    @Nullable public List<String> getAbilityBlockList() { return abilityBlockList; }
    public void setAbilityBlockList(@Nullable List<String> abilityBlockList) { this.abilityBlockList = abilityBlockList; }
    @JSONField(serialize = false)
    @Nullable public AppInfoErr getAppInfoErr() { return appInfoErr; }
    public void setAppInfoErr(@Nullable AppInfoErr appInfoErr) { this.appInfoErr = appInfoErr; }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && ((AppInfo) o).getClientID().equals(getClientID());
    }

    @Override
    public int hashCode() {
        return getClientID().hashCode();
    }

    @Override
    public String toString() {
        return "AppInfo(" + getClientID() + ", " + name + ", type " + type + ")";
    }
}
