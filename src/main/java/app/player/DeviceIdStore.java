/*
 * Keeps each device identifier in two places: the preferences behind PlayerManager2 and the
 * external PersistEnvCache. Most getters read the preference first. A non-empty value is copied
 * out to the external cache; otherwise the external value is copied back into preferences, so an
 * ID survives the loss of either copy. Setters write both places. initialize must run before use
 * to load the external cache and settle the first-start flag.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.biliid.internal.storage.external.PersistEnvCache;

import java.util.UUID;

public class DeviceIdStore {

    private static DeviceIdStore instance;

    /**
     * Created lazily under the class lock. The field is returned after the block, outside the
     * lock.
     */
    public static DeviceIdStore getInstance() {
        synchronized (DeviceIdStore.class) {
            if (instance == null) {
                instance = new DeviceIdStore();
            }
        }
        return instance;
    }

    public static void initialize() {
        PersistEnvCache.init();
        DeviceIdStore.getInstance().checkFirstStart();
    }

    public static void clearExternal() {
        PersistEnvCache.saveEnvAsync();
    }

    /**
     * Filled lazily by getPlayerManager, and every access goes through that method rather than the
     * field.
     */
    private PlayerManager2 storage;

    private DeviceIdStore() {
    }

    public long getTimestamp() {
        // First-run time in seconds. A 0 in both stores means it was never recorded, so the
        // current time is taken and written to both; a clock of 12345678 ms stores 12345.
        long fts = getPlayerManager().getFirstRunTime();
        if (fts != 0) {
            PersistEnvCache.setFts(fts);
        } else {
            fts = PersistEnvCache.getFts();
            if (fts != 0) {
                getPlayerManager().setFirstRunTime(fts);
            } else {
                fts = System.currentTimeMillis() / 1000; //秒为单位
                setTimestamp(fts);
            }
        }
        return fts;
    }

    public void setTimestamp(long timestamp) {
        getPlayerManager().setFirstRunTime(timestamp);
        PersistEnvCache.setFts(timestamp);
    }

    @Nullable
    public String getPrimaryId() {
        // Returns null or empty when neither store has a value. Unlike getUuid, nothing is
        // generated here.
        String buvid = getPlayerManager().getBuvid();
        if (!TextUtils.isEmpty(buvid)) {
            PersistEnvCache.setBuvid(buvid);
        } else {
            buvid = PersistEnvCache.getBuvid();
            if (!TextUtils.isEmpty(buvid)) {
                getPlayerManager().setBuvid(buvid);
            }
        }
        return buvid;
    }

    @Nullable
    public String getSecondaryId() {
        String buvid = getPlayerManager().getBuvid2();
        if (!TextUtils.isEmpty(buvid)) {
            PersistEnvCache.setBuvid2(buvid);
        } else {
            buvid = PersistEnvCache.getBuvid2();
            if (!TextUtils.isEmpty(buvid)) {
                getPlayerManager().setBuvid2(buvid);
            }
        }
        return buvid;
    }

    /**
     * Writes the local slot that getAuxId reads, not the slot getPrimaryId reads.
     */
    public void setPrimaryId(@NonNull String buvidLocal) {
        getPlayerManager().setBuvidLocal(buvidLocal);
        PersistEnvCache.setBuvidLocal(buvidLocal);
    }

    /**
     * Writes the server slot that getAuxToken reads.
     */
    public void setSecondaryId(@NonNull String buvidServer) {
        getPlayerManager().setBuvidServer(buvidServer);
        PersistEnvCache.setBuvidServer(buvidServer);
    }

    /**
     * Writes the slot getSecondaryId reads. IDs generated by BuvidGenerator and BuvidProvider are
     * saved here.
     */
    public void setBuvid(String buvid) {
        getPlayerManager().setBuvid2(buvid);
        PersistEnvCache.setBuvid2(buvid);
    }

    @NonNull
    public String getUuid() {
        String uuid = getPlayerManager().getGuid();
        if (!TextUtils.isEmpty(uuid)) {
            PersistEnvCache.setGuid(uuid);
        } else {
            uuid = PersistEnvCache.getGuid();
            if (!TextUtils.isEmpty(uuid)) {
                getPlayerManager().setGuid(uuid);
            } else {
                // Makes the result always non-empty: a random UUID is created and saved to both
                // stores when neither has one.
                uuid = UUID.randomUUID().toString();
                setUuid(uuid);
            }
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        getPlayerManager().setGuid(uuid);
        PersistEnvCache.setGuid(uuid);
    }

    /**
     * Backed by the first-install Android ID slot in both stores.
     */
    public String getSerialNumber() {
        String s = getPlayerManager().getFirstInstallAndroidId();
        if (!TextUtils.isEmpty(s)) {
            PersistEnvCache.setAndroidid(s);
        } else {
            s = PersistEnvCache.getAndroidid();
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().setFirstInstallAndroidId(s);
            }
        }
        return s;
    }

    public void setSerialNumber(String sn) {
        getPlayerManager().setFirstInstallAndroidId(sn);
        PersistEnvCache.setAndroidid(sn);
    }

    /**
     * Backed by the first-install IMEI slot in both stores.
     */
    public String getExtraId() {
        String s = getPlayerManager().getFirstInstallImei();
        if (!TextUtils.isEmpty(s)) {
            PersistEnvCache.setImei(s);
        } else {
            s = PersistEnvCache.getImei();
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().setFirstInstallImei(s);
            }
        }
        return s;
    }

    public void setExtraId(String extraId) {
        getPlayerManager().setFirstInstallImei(extraId);
        PersistEnvCache.setImei(extraId);
    }

    /**
     * Flag values are 0 for unset, 1 for a first start and 2 for not first; only 1 counts as a
     * first start.
     */
    public boolean isFirstStart() {
        return getPlayerManager().getPreferences().getInt("persist.is.first.start", 0) == 1;
    }

    public void markNotFirstStart() {
        setFirstStartState(2);
    }

    /**
     * buvid(local)
     */
    public String getAuxId() {
        String local = getPlayerManager().getBuvidLocal();
        if (!TextUtils.isEmpty(local)) {
            PersistEnvCache.setBuvidLocal(local);
        } else {
            local = PersistEnvCache.getBuvidLocal();
            if (!TextUtils.isEmpty(local)) {
                getPlayerManager().setBuvidLocal(local);
            }
        }
        return local;
    }

    /**
     * buvid(server)
     */
    public String getAuxToken() {
        String server = getPlayerManager().getBuvidServer();
        if (!TextUtils.isEmpty(server)) {
            PersistEnvCache.setBuvidServer(server);
        } else {
            server = PersistEnvCache.getBuvidServer();
            if (!TextUtils.isEmpty(server)) {
                getPlayerManager().setBuvidServer(server);
            }
        }
        return server;
    }

    private void checkFirstStart() {
        // With no flag yet, an already-recorded first-run time means the app ran before, so the
        // flag becomes 2; otherwise it becomes 1. A 1 lasts through that launch, and the next
        // initialize in the main process moves it to 2.
        int flag = getPlayerManager().getPreferences().getInt("persist.is.first.start", 0);

        if (flag == 0) {
            setFirstStartState(getPlayerManager().getFirstRunTime() != 0 ? 2 : 1);
        } else if (flag == 1 && BiliContext.isMainProcess2()) {
            markNotFirstStart();
        }
    }

    private void setFirstStartState(int state) {
        // apply writes to disk asynchronously, but the in-memory preferences see the new value
        // immediately.
        getPlayerManager().getPreferences().edit().putInt("persist.is.first.start", state).apply();
    }

    private PlayerManager2 getPlayerManager() {
        if (storage == null) {
            storage = PlayerManager2.getInstance();
        }
        return storage;
    }

    @Nullable
    public String getDid(Context ctx) {
        SharedPreferences sharedPreferences = getPlayerManager().getPreferences();
        // Stored directly in preferences under this key rather than through a PlayerManager2
        // accessor. The ctx parameter is not used.
        String s = sharedPreferences.getString("persist.c.bl.did", null);
        if (!TextUtils.isEmpty(s)) {
            PersistEnvCache.setDid(s);
        } else {
            s = PersistEnvCache.getDid();
            if (!TextUtils.isEmpty(s)) {
                sharedPreferences.edit().putString("persist.c.bl.did", s).apply();
            }
        }
        return s;
    }

    public void setDid(String did, Context ctx) {
        getPlayerManager().getPreferences().edit().putString("persist.c.bl.did", did).apply();
        PersistEnvCache.setDid(did);
    }

    public void setCustomValue(String key, String value) {
        getPlayerManager().putPref(key, value);
        PersistEnvCache.putMapValue(key, value);
    }

    public String getCustomValue(String key) {
        // Arbitrary keys follow the same two-store rule, with the external copy kept in
        // PersistEnvCache's map.
        String s = getPlayerManager().getPref(key);
        if (!TextUtils.isEmpty(s)) {
            PersistEnvCache.putMapValue(key, s);
        } else {
            s = PersistEnvCache.getMapValue(key);
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().putPref(key, s);
            }
        }
        return s;
    }
}
