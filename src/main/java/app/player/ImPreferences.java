/*
 * Keeps per-user settings for the messaging connection in one process-wide instance. The
 * constructor reads the signed-in user's id and loads the session key, server address, token and
 * device id from a preference file named after that id; setters write back to the same file. The
 * stored sequence numbers only move forward. The must-login flag lives in a shared file not keyed
 * by user. getClientType packs an app-dependent business id together with the platform value.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bplus.im.protobuf.DeviceType;
import com.bilibili.lib.account.BiliAccount;

import java.util.UUID;

public class ImPreferences {
    /**
     * Cleared by reset(), so the next getInstance builds a fresh instance for whichever account is
     * signed in then.
     */
    static ImPreferences instance;
    private final String mainPackageName = "tv.danmaku.bili";
    private final String bluePackageName = "com.bilibili.app.blue";
    private Context context;
    private long userId;
    /**
     * Static, so the value is shared across instances and survives reset(). The constructor
     * replaces it from the new user's file, falling back to the current value.
     */
    private static String skey = "";
    private String serverIp = "";
    private int serverPort = 0;
    private String token;
    private String deviceId = "";
    private String channel = "unknown";
    private PreferenceStore prefs;

    private ImPreferences(Context context) {
        this.context = context;
        userId = BiliAccount.getInstance(context).getMid();
        // The file name is the prefix plus the user id; for example, id 42 gives
        // "IMFieldsManager42". This keeps each user's values apart.
        prefs = new PreferenceStore(context, prefsName() + userId);
        skey = prefs.getString("key_skey", skey);
        serverIp = prefs.getString("key_mip", serverIp);
        serverPort = prefs.getInt("key_server_port", serverPort);
        token = prefs.getString("key_token", token);
        deviceId = prefs.getString("key_device_id", "");
        channel = ChannelReader.getChannel(context);
    }

    /**
     * Assigns a device id only when none is stored. With neither a key nor an id, a random UUID is
     * used. With a key but no id, the platform device id is used. The id is written back on every
     * call, even when unchanged.
     */
    public void ensureDeviceId() {
        if (TextUtils.isEmpty(skey) && TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        } else if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIds.getDeviceId(context);
        }
        prefs.putString("key_device_id", deviceId);
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static ImPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (ImPreferences.class) {
                if (instance == null) {
                    instance = new ImPreferences(context);
                }
            }
        }
        return instance;
    }

    public static String getSkey() {
        // Prefixing "" returns the text "null" rather than null if skey was set to null.
        return "" + skey;
    }

    public void setSkey(String skey) {
        ImPreferences.skey = skey;
        prefs.putString("key_skey", ImPreferences.skey);
    }

    public String getAccountName() {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    public boolean isCurrentUser(long toUid) {
        return toUid == getUserId();
    }

    public long getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setToken(String token) {
        this.token = token;
        prefs.putString("key_token", this.token);
    }

    public String getToken() {
        return token;
    }

    public long getLastSeqNo() {
        long result = prefs.getLong("key_last_seq_no", 0L);
        ImLogger.getLogger(this).info("get seqno:" + result);
        return result;
    }

    /**
     * Only a larger value is stored, so an older or repeated number never moves it back. For
     * example, with 100 stored, setLastSeqNo(90) keeps 100.
     */
    public void setLastSeqNo(long seqNo) {
        final long localSeqno = getLastSeqNo();
        ImLogger.getLogger(this).debug("set seqno:" + seqNo + ",local:" + localSeqno);
        if (seqNo > localSeqno) {
            prefs.putLong("key_last_seq_no", seqNo);
        }
    }

    public long getRelationSyncSeqNo() {
        long result = prefs.getLong("key_relation_sync_seqno", 0L);
        ImLogger.getLogger(this).info("get relationseqno:" + result);
        return result;
    }

    /**
     * Same forward-only rule as setLastSeqNo, applied to the relation sync number.
     */
    public void setRelationSyncSeqNo(long tag) {
        final long localTag = getRelationSyncSeqNo();
        ImLogger.getLogger(this).debug("set relationseqno:" + tag + ",local:" + localTag);
        if (tag > localTag) {
            ImLogger.getLogger(this).debug("set seqno:" + tag);
            prefs.putLong("key_relation_sync_seqno", tag);
        }
    }

    public static void reset() {
        instance = null;
    }

    /**
     * A failed read is treated as kicked.
     */
    public boolean isKicked() {
        try {
            return prefs.getBoolean("key_kicked_state", false);
        } catch (Exception e) {
            return true;
        }
    }

    private String prefsName() {
        return "IMFieldsManager";
    }

    public void setKicked(boolean kicked) {
        ImLogger.getLogger("setKicked").debug("" + kicked);
        prefs.putBoolean("key_kicked_state", kicked);
    }

    /**
     * When the flag is unset or unreadable, the default is false in the live app and true
     * otherwise. It is read from the file without the user id suffix, so the flag is shared by all
     * accounts.
     */
    public boolean isMustLogin() {
        boolean def = isLiveApp() ? false : true;
        try {
            return new PreferenceStore(context, prefsName()).getBoolean("key_must_login", def);
        } catch (Exception e) {
            return def;
        }
    }

    public boolean isLiveApp() {
        return "com.bilibili.bilibililive".equals(context.getPackageName());
    }

    public void setMustLogin(boolean mustLogin) {
        new PreferenceStore(context, prefsName()).putBoolean("key_must_login", mustLogin);
    }

    /**
     * The business id sits in the upper 16 bits. For the main package it is 3, giving (3 << 16) +
     * platform = 196608 + platform. Packages other than the main and blue ones get 1, giving 65536
     * + platform.
     */
    public int getClientType() {
        int platform = DeviceType.EN_DEV_TYPE_ANDROID.getValue();
        int businessId = 1;
        if (context.getPackageName().equals(bluePackageName)) {
            businessId = 2;
        } else if (context.getPackageName().equals(mainPackageName)) {
            businessId = 3;
        }
        return (businessId << 16) + platform;
    }
}
