/*
 * Parcelable description of one share channel: its name plus title string and icon drawable
 * resources. Static factories build fixed lists: the seven defaults, the defaults with two extra
 * entries put first, or a list filtered by installed packages. All of them go through ofName,
 * which maps a name string to its resources. Parceling writes title, icon, then name, and the
 * Parcel constructor reads them back in that same order.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.bilibili.lib.sharewrapper.SharePlatformResources;

import java.util.ArrayList;
import java.util.List;

public final class SharePlatform implements Parcelable {

    /**
     * String resource for the label shown under the icon.
     */
    @StringRes
    public int titleRes;

    @DrawableRes
    public int iconRes;

    /**
     * Channel key such as "QQ" or "COPY", matched by ofName and by the interceptors.
     */
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the read order in SharePlatform(Parcel): titleRes, iconRes, name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.titleRes);
        dest.writeInt(this.iconRes);
        dest.writeString(this.name);
    }

    public SharePlatform(String name, @StringRes int titleRes,
                         @DrawableRes int iconRes) {
        this.name = name;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    /**
     * Seven entries in a fixed order, with no install check, returned in a new mutable list on
     * each call.
     */
    public static List<SharePlatform> getDefaultPlatforms() {
        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(ofName("SINA"));
        platforms.add(ofName("WEIXIN"));
        platforms.add(ofName("WEIXIN_MONMENT"));
        platforms.add(ofName("QQ"));
        platforms.add(ofName("QZONE"));
        platforms.add(ofName("COPY"));
        platforms.add(ofName("GENERIC"));
        return platforms;
    }

    /**
     * Inserting at 0 and then at 1 puts biliDynamic first and biliIm second, followed by the seven
     * defaults, for nine entries in total.
     */
    public static List<SharePlatform> getPlatformsWithExtras() {
        List<SharePlatform> platforms = getDefaultPlatforms();
        platforms.add(0, new SharePlatform("biliDynamic", SharePlatformResources.string.bili_socialize_text_dynamic,
                SharePlatformResources.drawable.bili_socialize_dynamic));
        platforms.add(1, new SharePlatform("biliIm", SharePlatformResources.string.bili_socialize_text__im,
                SharePlatformResources.drawable.bili_socialize_im));
        return platforms;
    }

    /**
     * 根据安装的 APP 决定展示的分享渠道
     */
    public static List<SharePlatform> getAvailablePlatforms(Context context) {
        // The order is WEIXIN, WEIXIN_MONMENT, QQ, SINA, QZONE, keeping only channels whose
        // packages are installed. SINA is always included, while COPY and GENERIC never are. For
        // example, with only the QQ packages present the result is QQ, SINA, QZONE.
        List<SharePlatform> platforms = new ArrayList<>();
        if (isWeixinInstalled(context)) {
            platforms.add(ofName("WEIXIN"));
            platforms.add(ofName("WEIXIN_MONMENT"));
        }
        if (isQqInstalled(context)) {
            platforms.add(ofName("QQ"));
        }
        platforms.add(ofName("SINA"));
        if (isQqInstalled(context)) {
            platforms.add(ofName("QZONE"));
        }
        return platforms;
    }

    public static boolean isQqInstalled(Context context) {
        // True if either of the two package names is installed.
        return isPackageInstalled(context, "com.tencent.mobileqq") ||
                isPackageInstalled(context, "com.tencent.qqlite");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mm");
    }

    /**
     * Unknown names fall through to the default branch and yield a GENERIC platform, so the
     * returned name can differ from the argument.
     */
    public static SharePlatform ofName(String name) {
        SharePlatform platform;
        switch (name) {
            case "SINA":
                platform = new SharePlatform("SINA", SharePlatformResources.string.bili_socialize_text_sina_key,
                        SharePlatformResources.drawable.bili_socialize_sina);
                break;
            case "WEIXIN":
                platform = new SharePlatform("WEIXIN", SharePlatformResources.string.bili_socialize_text_weixin_key,
                        SharePlatformResources.drawable.bili_socialize_wx_chat);
                break;
            case "WEIXIN_MONMENT":
                platform = new SharePlatform("WEIXIN_MONMENT", SharePlatformResources.string.bili_socialize_text_weixin_circle_key,
                        SharePlatformResources.drawable.bili_socialize_wx_moment);
                break;
            case "QQ":
                platform = new SharePlatform("QQ", SharePlatformResources.string.bili_socialize_text_qq_key,
                        SharePlatformResources.drawable.bili_socialize_qq_chat);
                break;
            case "QZONE":
                platform = new SharePlatform("QZONE", SharePlatformResources.string.bili_socialize_text_qq_zone_key,
                        SharePlatformResources.drawable.bili_socialize_qq_zone);
                break;
            case "COPY":
                platform = new SharePlatform("COPY", SharePlatformResources.string.bili_socialize_text_copy_url,
                        SharePlatformResources.drawable.bili_socialize_copy);
                break;
            case "GENERIC":
            default:
                platform = new SharePlatform("GENERIC", SharePlatformResources.string.bili_socialize_text_others,
                        SharePlatformResources.drawable.bili_socialize_generic);
                break;
        }
        return platform;
    }

    public static final Creator<SharePlatform> CREATOR = new Creator<SharePlatform>() {
        @Override
        public SharePlatform createFromParcel(Parcel source) {
            return new SharePlatform(source);
        }

        @Override
        public SharePlatform[] newArray(int size) {
            return new SharePlatform[size];
        }
    };

    /**
     * Assumes the package is installed unless getApplicationInfo throws NameNotFoundException.
     */
    private static boolean isPackageInstalled(Context cx, String packageName) {
        boolean result = true;
        try {
            cx.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected SharePlatform(Parcel in) {
        this.titleRes = in.readInt();
        this.iconRes = in.readInt();
        this.name = in.readString();
    }

}
