/*
 * Collects playback diagnostics for one live room, uploads them, and files a user feedback entry
 * that points at the uploaded log. run() calls uploadLog(), which fills the shared feedbackInfo
 * field (fillFeedbackInfo, then requestPlayUrl), serializes it to JSON, and zips it with today's
 * logs (saveReport, then zipFiles). It then uploads the zip and returns the URL parsed from the
 * server reply. run() turns that URL into a feedback submission and posts success or failure to a
 * main-looper handler, which shows a toast and notifies the weakly held callback. Every step up to
 * the handler message runs synchronously on the thread that calls run().
 */
package com.bilibili.bililive.videoliveplayer.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.player.LivePlayerApi;
import app.player.FreeDataUtils;
import app.player.PlayerSettings;
import app.player.DeviceIdentifiers;
import app.player.ResourceIds6;
import app.player.SystemProperties;
import app.player.ToastHelper;
import app.player.NetworkUtils4;
import app.player.ErrorReporter2;

import com.bilibili.base.BiliContext;
import com.bilibili.base.AppHolder;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;
import com.bilibili.commons.StringUtils;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.commons.time.FastDateFormat;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.GeneralResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * run() does its file I/O, the play URL request and the upload inline, then hands only the outcome
 * to the main looper through handler.
 */
public class PlayerFeedbackTask implements Runnable {
    /**
     * These values are captured at construction and copied into feedbackInfo by fillFeedbackInfo;
     * none of them are changed afterwards.
     */
    private String feedbackId;
    private String feedbackContent;
    private long roomId;
    private String currentQuality;
    /**
     * Mapped by fillFeedbackInfo: 1 becomes the online label, 2 the round label, and any other
     * value the offline label.
     */
    private int roomStatus;
    private String playUrl;
    /**
     * Passed to the play URL request when requestPlayUrl has to fetch a fresh URL.
     */
    private int qualityCode;

    /**
     * Held weakly so a pending task does not keep the caller reachable; get() may return null by
     * the time the result is posted.
     */
    private WeakReference<FeedbackCallback> callback;
    /**
     * Read on the worker thread before filling the report and again before the play URL request;
     * volatile so a write from another thread is seen there.
     */
    private volatile boolean cancelled;
    private Context context;
    /**
     * Stays null when cancelled is already set at fill time, in which case saveReport returns null
     * and run() reports failure.
     */
    private PlayerFeedbackInfo feedbackInfo;

    // what == 1: report succeeded, what == 2: report failed
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // callback is always non-null after construction, so the toast still appears when the
            // callback object has been collected; only the callback call is skipped then.
            if (callback != null) {
                FeedbackCallback feedbackCallback = callback.get();
                switch (msg.what) {
                    case 1:
                        ToastHelper.showShort(context, context
                                .getString(ResourceIds6.string.live_player_feedback_report_success));
                        if (feedbackCallback != null) {
                            feedbackCallback.onReportSuccess();
                        }
                        break;
                    case 2:
                        ToastHelper.showShort(context, context
                                .getString(ResourceIds6.string.live_player_feedback_report_failed));
                        if (feedbackCallback != null) {
                            feedbackCallback.onReportFailed();
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    public PlayerFeedbackTask(FeedbackCallback callback, String feedbackId, String feedbackContent,
                              long roomId, String currentQuality, int roomStatus, String playUrl, int qualityCode) {
        // The application context is used rather than a caller context, so toasts, resources and
        // the external files directory do not depend on any screen.
        this.context = AppHolder.getApplication();
        this.feedbackId = feedbackId;
        this.feedbackContent = feedbackContent;
        this.roomId = roomId;
        this.currentQuality = currentQuality;
        this.roomStatus = roomStatus;
        this.playUrl = playUrl;
        this.qualityCode = qualityCode;
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public void run() {
        // Any exception from uploadLog, such as a reply without a data object, is swallowed here
        // and leaves logUrl null, which takes the failure branch.
        String logUrl = null;
        try {
            logUrl = uploadLog();
        } catch (Exception e) {
        }
        // There are three outcomes: an empty or null result posts failure, a result of exactly "1"
        // posts success without submitting feedback, and any other string is submitted as the log
        // URL before success is posted; the return of submitFeedback is not checked.
        if (TextUtils.isEmpty(logUrl)) {
            handler.sendEmptyMessage(2);
        } else if (TextUtils.equals(logUrl, "1")) {
            handler.sendEmptyMessage(1);
        } else {
            submitFeedback(feedbackId, feedbackContent, logUrl);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns the uploaded log URL read from data.url in the upload reply, or null when saving
     * fails, the file is missing, or the reply is empty.
     */
    private String uploadLog() throws Exception {
        String logUrl = null;
        fillFeedbackInfo(roomId);

        String logPath = saveReport(feedbackInfo);
        if (TextUtils.isEmpty(logPath)) {
            BLog.e("PlayerFeedbackTask", "player feedback file save failed");
        } else {
            File file = new File(logPath);
            if (file.isFile() && file.exists()) {
                String result = UserFeedbackHelper.uploadFile(file.getAbsolutePath());
                // The local zip is deleted once the upload returns, whatever the result, so a
                // failed upload is not retried from disk.
                if (!file.delete()) {
                    file.getAbsoluteFile().delete();
                }
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    logUrl = (String) ((JSONObject) object.get("data")).get("url");
                }
            }
        }
        return logUrl;
    }

    /**
     * The parameter shadows the roomId field but is passed the same value by uploadLog.
     */
    private void fillFeedbackInfo(long roomId) {
        if (!cancelled) {
            feedbackInfo = new PlayerFeedbackInfo();
            feedbackInfo.appVersion = getAppVersion();
            // Stored as "manufacturer|model", joined by a pipe, since no other hardware identifier
            // is put in this field.
            feedbackInfo.deviceId = Build.MANUFACTURER + "|" + Build.MODEL;
            AccountInfo accountInfo = BiliAccount.getInstance(AppHolder.getApplication())
                    .getAccountInfo2();
            if (accountInfo != null) {
                feedbackInfo.userId = accountInfo.getMid();
            }

            feedbackInfo.currentQuality = currentQuality;
            feedbackInfo.roomId = roomId;
            feedbackInfo.feedbackId = feedbackId;
            feedbackInfo.feedbackContent = feedbackContent;
            feedbackInfo.type = "live";
            // Style 2 is the medium style from java.text.DateFormat for both date and time,
            // formatted in the default locale and time zone.
            feedbackInfo.time = FastDateFormat.getDateTimeInstance(2, 2)
                    .format(System.currentTimeMillis());
            feedbackInfo.localIp = getLocalIpAddress();
            feedbackInfo.bssId = getBssid(context);
            feedbackInfo.wifiMac = DeviceIdentifiers.getWifiMacAddress(context);
            feedbackInfo.roomStatus = roomStatus == 1 ?
                    AppHolder.getApplication().getString(ResourceIds6.string.live_status_online) :
                    (roomStatus == 2 ? AppHolder.getApplication()
                            .getString(ResourceIds6.string.live_status_round) :
                            AppHolder.getApplication().getString(ResourceIds6.string.live_status_offline));
            // Any network type other than Wi-Fi is labeled either with the free-data string, when
            // that mode is active, or with the literal "4G".
            if (NetworkUtils4.getNetworkType(AppHolder.getApplication()) ==
                    ConnectivityManager.TYPE_WIFI) {
                feedbackInfo.network = "WIFI";
            } else {
                if (FreeDataUtils.isFreeDataNetworkActive(AppHolder.getApplication())) {
                    feedbackInfo.network = AppHolder.getApplication()
                            .getString(ResourceIds6.string.live_free_data);
                } else {
                    feedbackInfo.network = "4G";
                }
            }
            // A failure while reading DNS properties leaves localDns unset rather than aborting
            // the report.
            try {
                feedbackInfo.localDns = getDnsServer();
            } catch (Exception e) {
            }
            if (!cancelled) {
                requestPlayUrl();
            }
        }
    }

    /**
     * A fresh URL is requested when the caller passed none or when free-data mode is active;
     * otherwise the caller's URL is recorded as is. playUrlError is attached before the request,
     * so the report carries the response code and message, or the exception message, even when the
     * call throws. On code 0 the first entry of the durl list is used; an empty list or a null
     * body throws and only the exception message is kept. The two free-data flags are sent as "1"
     * or null and the HTTPS setting as 1 or 0.
     */
    private void requestPlayUrl() {
        LivePlayerInfo livePlayerInfo;
        if (TextUtils.isEmpty(playUrl) || FreeDataUtils.isFreeDataNetworkActive(AppHolder
                .getApplication())) {
            PlayerFeedbackInfo.GetPlayUrlError getPlayUrlError =
                    new PlayerFeedbackInfo.GetPlayUrlError();
            feedbackInfo.playUrlError = getPlayUrlError;
            try {
                GeneralResponse<LivePlayerInfo> response =
                        LivePlayerApi.getInstance().getPlayUrlLegacy(roomId, qualityCode,
                                FreeDataUtils
                                        .isUnicomFreeData(BiliContext.getApplication()) ? "1" : null,
                                FreeDataUtils
                                        .isTelecomFreeData(BiliContext.getApplication()) ? "1" : null,
                                PlayerSettings.PlaybackSettings.isHttpsSafe(BiliContext.getApplication()) ? 1 : 0,
                                0).body();
                getPlayUrlError.responseCode = response.code;
                if (response.code != 0) {
                    getPlayUrlError.errorMsg = response.message;
                } else {
                    livePlayerInfo = response.data;
                    feedbackInfo.playUrl = livePlayerInfo.mDurlList.get(0).mPlayUrl;
                }
            } catch (Exception e) {
                getPlayUrlError.errorMsg = e.getMessage();
            }
        } else {
            feedbackInfo.playUrl = playUrl;
        }
    }

    public String saveReport(PlayerFeedbackInfo feedbackInfo) {

        if (feedbackInfo != null) {
            String logPath = getExternalDirPath(context, "log");
            if (logPath != null) {
                StringBuilder builder = new StringBuilder(logPath);
                // Avoids a doubled separator: "/x/log/" and "/x/log" both yield
                // "/x/log/player_report_<millis>.log".
                if (logPath.endsWith("/")) {
                    builder.append("player_report_" + System.currentTimeMillis());
                } else {
                    builder.append(File.separator).append("player_report_" + System
                            .currentTimeMillis());
                }
                builder.append(".log");
                String path = builder.toString();
                File file = new File(path);
                FileOutputStream output = null;
                File parent = file.getParentFile();
                try {
                    // mkdirs runs only when this condition holds; in every other case the
                    // directory made by getExternalDirPath is relied on.
                    if (!parent.exists() && parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    output = new FileOutputStream(file);
                    output.write(com.alibaba.fastjson.JSONObject.toJSONString(feedbackInfo)
                            .getBytes(Charset.forName("UTF-8")));
                    // The zip name takes a new currentTimeMillis reading, so its number can differ
                    // from the one in the .log name.
                    builder = new StringBuilder(logPath);
                    if (logPath.endsWith("/")) {
                        builder.append("player_report_" + System.currentTimeMillis());
                    } else {
                        builder.append(File.separator).append("player_report_" + System
                                .currentTimeMillis());
                    }
                    builder.append(".zip");

                    File zip = new File(builder.toString());
                    List<File> srcFiles = new ArrayList<>(1);
                    srcFiles.add(file);

                    // attach today's player service and main process logs
                    File[] files = BLog.getLogFilesByDate(1, new Date(System.currentTimeMillis()));
                    // When no log files are found, the zip holds only the JSON report.
                    if (files != null) {
                        for (File f : files) {
                            // A file whose name contains both markers is added once, because the
                            // else-if stops at the first match.
                            if (StringUtils.contains(f.getName(), "ijkservice")) {
                                srcFiles.add(f);
                            } else if (StringUtils.contains(f.getName(), "main")) {
                                srcFiles.add(f);
                            }
                        }
                    }
                    // On zip failure both files are removed and null is returned, which uploadLog
                    // logs before run() reports failure.
                    if (!zipFiles(srcFiles, zip)) {
                        zip.delete();
                        file.delete();
                        return null;
                    }
                    // Only the zip remains after this; the standalone .log exists only inside it.
                    if (!file.delete()) {
                        file.getAbsoluteFile().delete();
                    }

                    return zip.toString();

                } catch (FileNotFoundException e) {
                    BLog.d("PlayerFeedbackTask", "save : FileNotFoundException");
                } catch (IOException e) {
                    BLog.d("PlayerFeedbackTask", e.toString());
                } finally {
                    IoUtils.closeQuietly(output);
                }
            }
        }
        return null;

    }

    /**
     * Submits the uploaded log URL with the user's text and reason id under a fixed source tag;
     * the helper's return value is ignored.
     */
    private void submitFeedback(String feedbackId, String feedbackContent, String logUrl) {
        UserFeedbackHelper.addFeedback(logUrl, null, feedbackContent, feedbackId,
                "android-live-pink");
    }

    /**
     * Returns true only if every file was opened and added as an entry, and false for a null or
     * empty list. Entries are named by file name alone, so two files with the same name make
     * putNextEntry throw and the method returns false. Level 9 is the strongest Deflater
     * compression.
     */
    private static boolean zipFiles(List<File> srcFiles, File zipFile) {
        if (srcFiles == null || srcFiles.size() == 0) {
            return false;
        }

        boolean ret = false;
        ZipOutputStream zos = null;
        InputStream is = null;
        BufferedInputStream bufis = null;
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            zos.setLevel(9);
            ZipEntry entry = null;
            for (File file : srcFiles) {
                is = new FileInputStream(file);
                bufis = new BufferedInputStream(is, 2048);
                entry = new ZipEntry(file.getName());
                zos.putNextEntry(entry);
                copyStream(bufis, zos);
                // Closing each input stream before the next file is opened means finally only has
                // to close the one left open by an exception.
                bufis.close();
                bufis = null;
            }
            ret = true;
        } catch (Exception e) {
            ret = false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                }
            }
            if (bufis != null) {
                try {
                    bufis.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    /**
     * Copies until read() returns -1; IO errors go to ErrorReporter2 and are not rethrown, so the
     * caller continues with whatever was written.
     */
    private static void copyStream(final InputStream is, final OutputStream os) {
        byte[] bz = new byte[8196];
        try {
            int lencount = is.read(bz);
            while (lencount > 0) {
                os.write(bz, 0, lencount);
                lencount = is.read(bz);
            }
            os.flush();
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and that null is passed
     * on so saveReport skips writing.
     */
    private static String getExternalDirPath(Context context, String directory) {
        File dir = context.getExternalFilesDir(directory);
        if (null == dir) {
            return null;
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    /**
     * Both methods are called from handleMessage on the main thread.
     */
    public interface FeedbackCallback {
        void onReportSuccess();

        void onReportFailed();

    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "0" when none
     * is found or the enumeration throws.
     */
    public static String getLocalIpAddress() {
        String ipstr = "0";
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return ipstr;

    }

    /**
     * Returns "0" when there is no connection info or the lookup throws; otherwise it returns
     * whatever getBSSID gives, which may be null.
     */
    public String getBssid(Context context) {
        String bssid = "0";
        try {
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            bssid = info == null ? "0" : info.getBSSID();
        } catch (Exception e) {

        }
        return bssid;
    }

    public static String getAppVersion() {
        return getVersionName(AppHolder.getApplication()) + "." + getVersionCode(AppHolder
                .getApplication());
    }

    /**
     * Falls back to "Unknown" when the app's own package cannot be found.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "Unknown";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * Falls back to 1 when the app's own package cannot be found.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Checks net.dns1 through net.dns4 in order and returns the first non-empty value, or "" when
     * all four are empty.
     */
    private String getDnsServer() throws Exception {
        String[] dns = new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4"};

        String dnsServer = "";
        for (int i = 0; i < dns.length; i++) {

            dnsServer = SystemProperties.getProperty(dns[i]);

            if (!TextUtils.isEmpty(dnsServer)) {
                return dnsServer;
            }

        }
        return "";
    }
}
