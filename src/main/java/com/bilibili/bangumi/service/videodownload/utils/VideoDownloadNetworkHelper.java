/*
 * Decides whether a download must first show a network warning dialog, and keeps the list of wifi
 * networks the user has already accepted. getCurrentNetworkType sorts the connection into 2 (wifi,
 * carrying the network's extra info), 1 (any other connected type, carrying a fixed marker) or 3
 * (no usable connection). showNetworkWarning warns on wifi unless hasSavedNetwork finds a matching
 * entry saved within the last 24 hours. On type 1 it warns unless free data is active and the
 * overflow flag is false. saveSafeWifiNetwork and hasSavedNetwork share one JSON list in shared
 * preferences, capped at five timestamped entries. The dialog's title, content and promotion
 * strings are chosen from the type and the overflow flag.
 */
package com.bilibili.bangumi.service.videodownload.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import app.player.ResourceIds2;
import app.player.DownloadReporter;
import app.player.DownloadLog;
import app.player.NetworkUtils2;
import app.player.NetworkUtils5;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.ui.page.detail.download.NetworkWarningDialog;
import com.bilibili.xpref.XprefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoDownloadNetworkHelper {

    private static final String logTag = VideoDownloadNetworkHelper.class.getSimpleName();

    /**
     * 是否当前网络是wifi
     */
    public static boolean isWifi(NetWorkWarningType type) {
        // A null type is never wifi; 2 is the value getCurrentNetworkType assigns to wifi
        // connections.
        return type != null && type.getType() == 2;
    }

    /**
     * 是否是移动网络
     */
    public static boolean isMobile(NetWorkWarningType type) {
        return type != null && type.getType() == 1;
    }

    /**
     * 提醒用户当前网络是否允许下载
     * @return true 用户需要进行决策 false 已允许
     */
    public static boolean showNetworkWarning(Context context, FragmentManager fm, boolean isUnicomAllOverFlow, NetworkWarningDialog.NetworkWarningListener listener) {
        // getCurrentNetworkType always returns a new object, so type is never null here. A type of
        // 3 (not connected) matches neither branch and falls through to false.
        NetWorkWarningType type = getCurrentNetworkType(context);
        /*
           wifi提醒有两种场景。
           1. 第一次在某wifi下载的时候提醒。
           2. 切换wifi下载的时候提醒
         */
        // 2: wifi, 1: 移动网络
        if (type.getType() == 2) {
            // A wifi connection with empty extra info counts as saved in hasSavedNetwork, so no
            // dialog is shown for it.
            if (!hasSavedNetwork(context, type.getExtraInfo())) {
                showWarningFragment(fm, type, getTitleRes(type), getContentRes(isUnicomAllOverFlow, type), getPromotionTextRes(context, isUnicomAllOverFlow), listener);
                return true;
            }
        } else if (type.getType() == 1 && (!CarrierHelper.isFreeDataActive(context) || isUnicomAllOverFlow)) {
            showWarningFragment(fm, type, getTitleRes(type), getContentRes(isUnicomAllOverFlow, type), getPromotionTextRes(context, isUnicomAllOverFlow), listener);
            return true;
        }
        return false;
    }

    /**
     * Returns 0 (no promotion string) whenever free data is active or the overflow flag is set.
     */
    private static int getPromotionTextRes(Context context, boolean isUnicomAllOverFlow) {
        return !CarrierHelper.isFreeDataActive(context) && !isUnicomAllOverFlow ?
                ResourceIds2.Strings.unicom_download_data_warn_promotion_text : 0;
    }

    /**
     * Wifi always gets the wifi text. Otherwise the overflow flag picks between the two
     * mobile-data texts.
     */
    private static int getContentRes(boolean isUnicomAllOverFlow, NetWorkWarningType type) {
        return isWifi(type) ? ResourceIds2.Strings.network_warning_wifi_content :
                isUnicomAllOverFlow ? ResourceIds2.Strings.network_warning_data_content_unciom_third : ResourceIds2.Strings.network_warning_data_content_unicom;
    }

    private static int getTitleRes(NetWorkWarningType type) {
        return isWifi(type) ? ResourceIds2.Strings.network_warning_title_metered_wifi : ResourceIds2.Strings.network_warning_title_mobile_data;
    }

    private static void showWarningFragment(FragmentManager fm, NetWorkWarningType type,
            @StringRes int title, @StringRes int content, @StringRes int promotionText, NetworkWarningDialog.NetworkWarningListener listener) {
        // Does nothing if a dialog with this tag is already attached, so repeated calls do not
        // stack dialogs. The report below is sent only when a new dialog is shown. Because the
        // dialog is not cancelable, the user can leave it only through its listener.
        if (fm.findFragmentByTag(NetworkWarningDialog.TAG) == null) {
            NetworkWarningDialog fragment = new NetworkWarningDialog();
            fragment.setWarning(type,title,content,promotionText);
            fragment.setCancelable(false);
            fragment.setListener(listener);
            fragment.show(fm,NetworkWarningDialog.TAG);
            DownloadReporter.report(3, "", "", "");
        }
    }

    /**
     * Returns the stored name, or null when the input is empty and nothing is written. No
     * duplicate check is done, so saving the same network again appends a second entry with a
     * fresh time.
     */
    public static String saveSafeWifiNetwork(Context context, String network) {
        if(!TextUtils.isEmpty(network)){
            SharedPreferences sp = XprefManager.getSharedPreferences(context);
            String allNets = sp.getString("bili_safe_wifi_network", "");
            List<SafeWifiEntry> entries = null;
            if (TextUtils.isEmpty(allNets)) {
                entries = new ArrayList<>();
            } else {
                try {
                    // If the stored JSON cannot be parsed, the key is dropped and the list starts
                    // empty, so the new entry becomes the only one.
                    entries = JSON.parseArray(allNets, SafeWifiEntry.class);
                }catch (Exception ex){
                    sp.edit().remove("bili_safe_wifi_network").apply();
                    entries = new ArrayList<>();
                }
            }
            // 最多保留 5 个网络，满了丢弃最早的
            if (entries.size() == 5) {
                entries.remove(0);
            }
            entries.add(new SafeWifiEntry(network));
            // The list is written under the short JSON names declared on SafeWifiEntry, and
            // isRecent is excluded from the output.
            sp.edit().putString("bili_safe_wifi_network", JSON.toJSONString(entries)).apply();
            DownloadLog.info(logTag, "add save network:"+network);
        }else {
            network = null;
        }
        return network;
    }

    /**
     * Returns true if the name is empty, or if any stored entry has an equal name and is recent.
     * Unparseable stored data is removed and the result is false, so the next wifi download warns
     * again.
     */
    public static boolean hasSavedNetwork(Context context, String network) {
        boolean has = false;

        if(TextUtils.isEmpty(network)){
            has = true;
        }else {
            SharedPreferences sp = XprefManager.getSharedPreferences(context);
            String allNets = sp.getString("bili_safe_wifi_network", "");
            try {
                if(!TextUtils.isEmpty(allNets)){
                    List<SafeWifiEntry> entries = JSON.parseArray(allNets, SafeWifiEntry.class);
                    for(SafeWifiEntry entry: entries){
                        if(network.equals(entry.getNetwork())){
                            if(entry.isRecent()){
                                has = true;
                                break;
                            }
                        }
                    }
                }

            }catch (Exception ex){
                sp.edit().remove("bili_safe_wifi_network").apply();
                has = false;
            }
            DownloadLog.warn(logTag, "network helper find save network:" + has);
        }
        return has;
    }

    /**
     * 获取当前网络的状态
     */
    public static NetWorkWarningType getCurrentNetworkType(Context context) {
        // Starts as 3 with empty extra info. This value is returned when there is no connection or
        // no active network info.
        NetWorkWarningType type = new NetWorkWarningType(3);
        if (NetworkUtils5.isNetworkConnected(context)) {
            NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(context);
            if (info != null) {
                // Lowercasing with Locale.US keeps the "wifi" comparison independent of the device
                // locale; under a Turkish locale, for example, "WIFI" would not lowercase to
                // "wifi".
                String typeString = info.getTypeName().toLowerCase(Locale.US);
                if (!TextUtils.isEmpty(typeString) && typeString.equals("wifi"))/*判断当前是否是wifi*/{
                    // NetworkInfo extra info may be null; getExtraInfo turns that into "" for
                    // callers.
                    type.setExtraInfo(info.getExtraInfo());
                    type.setType(2);
                }else {
                    // Every connected non-wifi type gets the same non-empty marker, so its extra
                    // info is never empty.
                    type.setExtraInfo("bili_safe_mobile_network_0f26185990023e8b");
                    type.setType(1);
                }
            }
        }
        return type;
    }

    /**
     * A parcelable pair of the connection type and its extra info, handed to the warning dialog
     * through setWarning.
     */
    public static class NetWorkWarningType implements Parcelable {
        private int type;//网络状态

        private String extraInfo;//wifi名称

        public String getExtraInfo() {
            // Never returns null, so callers can test emptiness directly.
            return extraInfo == null ? "" : extraInfo;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public NetWorkWarningType(int type) {
            this.type = type;
            this.extraInfo = "";
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (int, then string) must match the read order in the Parcel
            // constructor below.
            dest.writeInt(this.type);
            dest.writeString(this.extraInfo);
        }

        protected NetWorkWarningType(Parcel in) {
            this.type = in.readInt();
            // readString can yield null here; getExtraInfo covers that.
            this.extraInfo = in.readString();
        }

        public static final Creator<NetWorkWarningType> CREATOR = new Creator<NetWorkWarningType>() {
            @Override
            public NetWorkWarningType createFromParcel(Parcel source) {
                return new NetWorkWarningType(source);
            }

            @Override
            public NetWorkWarningType[] newArray(int size) {
                return new NetWorkWarningType[size];
            }
    };
    }

    /**
     * One accepted wifi network plus the millisecond time it was saved, stored in the JSON list
     * shared by saveSafeWifiNetwork and hasSavedNetwork.
     */
    public static class SafeWifiEntry {
        // 存储的 JSON 键名沿用 "a" / "b"
        @JSONField(name = "a")
        public String network;

        @JSONField(name = "b")
        public long savedTime;

        public SafeWifiEntry(){

        }

        /**
         * Stamps the entry with the current wall-clock time, which isRecent measures against.
         */
        public SafeWifiEntry(String network) {
            this.network = network;
            this.savedTime = System.currentTimeMillis();
        }

        public String getNetwork() {
            return network;
        }

        /**
         * Kept out of serialized JSON. Recent means 0 < elapsed <= 86,400,000 ms (24*3600*1000,
         * which fits in an int). Saved 23 h ago gives 82,800,000, so it is recent. A savedTime
         * later than now, for example after the clock moved back, gives elapsed <= 0, so it is not
         * recent.
         */
        @JSONField(serialize = false)
        public boolean isRecent(){
            long elapsed = System.currentTimeMillis() - savedTime;
            return elapsed > 0
                    && elapsed <= 24*3600*1000;
        }
    }

}
