package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.biliid.internal.storage.external.PersistEnvManager;

import java.util.UUID;

public class DeviceIdStore {

    private static DeviceIdStore instance;

    public static DeviceIdStore getInstance() {
        synchronized (DeviceIdStore.class) {
            if (instance == null) {
                instance = new DeviceIdStore();
            }
        }
        return instance;
    }

    public static void initialize() {
        PersistEnvManager.init();
        DeviceIdStore.getInstance().checkFirstStart();
    }

    public static void clearExternal() {
        PersistEnvManager.saveEnvAsync();
    }

    private PlayerManager2 storage;

    private DeviceIdStore() {
    }

    public long getTimestamp() {
        long fts = getPlayerManager().getFirstRunTime();
        if (fts != 0) {
            PersistEnvManager.setFts(fts);
        } else {
            fts = PersistEnvManager.getFts();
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
        PersistEnvManager.setFts(timestamp);
    }

    @Nullable
    public String getPrimaryId() {
        String buvid = getPlayerManager().getBuvid();
        if (!TextUtils.isEmpty(buvid)) {
            PersistEnvManager.setBuvid(buvid);
        } else {
            buvid = PersistEnvManager.getBuvid();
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
            PersistEnvManager.setBuvid2(buvid);
        } else {
            buvid = PersistEnvManager.getBuvid2();
            if (!TextUtils.isEmpty(buvid)) {
                getPlayerManager().setBuvid2(buvid);
            }
        }
        return buvid;
    }

    public void setPrimaryId(@NonNull String buvidLocal) {
        getPlayerManager().setBuvidLocal(buvidLocal);
        PersistEnvManager.setBuvidLocal(buvidLocal);
    }

    public void setSecondaryId(@NonNull String buvidServer) {
        getPlayerManager().setBuvidServer(buvidServer);
        PersistEnvManager.setBuvidServer(buvidServer);
    }

    public void setBuvid(String buvid) {
        getPlayerManager().setBuvid2(buvid);
        PersistEnvManager.setBuvid2(buvid);
    }

    @NonNull
    public String getUuid() {
        String uuid = getPlayerManager().getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            PersistEnvManager.setUuid(uuid);
        } else {
            uuid = PersistEnvManager.getUuid();
            if (!TextUtils.isEmpty(uuid)) {
                getPlayerManager().setUuid(uuid);
            } else {
                uuid = UUID.randomUUID().toString();
                setUuid(uuid);
            }
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        getPlayerManager().setUuid(uuid);
        PersistEnvManager.setUuid(uuid);
    }

    public String getSerialNumber() {
        String s = getPlayerManager().getFirstInstallAndroidId();
        if (!TextUtils.isEmpty(s)) {
            PersistEnvManager.setAndroidid(s);
        } else {
            s = PersistEnvManager.getAndroidid();
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().setFirstInstallAndroidId(s);
            }
        }
        return s;
    }

    public void setSerialNumber(String sn) {
        getPlayerManager().setFirstInstallAndroidId(sn);
        PersistEnvManager.setAndroidid(sn);
    }

    public String getExtraId() {
        String s = getPlayerManager().getFirstInstallImei();
        if (!TextUtils.isEmpty(s)) {
            PersistEnvManager.setImei(s);
        } else {
            s = PersistEnvManager.getImei();
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().setFirstInstallImei(s);
            }
        }
        return s;
    }

    public void setExtraId(String extraId) {
        getPlayerManager().setFirstInstallImei(extraId);
        PersistEnvManager.setImei(extraId);
    }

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
            PersistEnvManager.setBuvidLocal(local);
        } else {
            local = PersistEnvManager.getBuvidLocal();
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
            PersistEnvManager.setBuvidServer(server);
        } else {
            server = PersistEnvManager.getBuvidServer();
            if (!TextUtils.isEmpty(server)) {
                getPlayerManager().setBuvidServer(server);
            }
        }
        return server;
    }

    private void checkFirstStart() {
        int flag = getPlayerManager().getPreferences().getInt("persist.is.first.start", 0);

        if (flag == 0) {
            setFirstStartState(getPlayerManager().getFirstRunTime() != 0 ? 2 : 1);
        } else if (flag == 1 && BiliContext.isMainProcess2()) {
            markNotFirstStart();
        }
    }

    private void setFirstStartState(int state) {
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
        String s = sharedPreferences.getString("persist.c.bl.did", null);
        if (!TextUtils.isEmpty(s)) {
            PersistEnvManager.setDid(s);
        } else {
            s = PersistEnvManager.getDid();
            if (!TextUtils.isEmpty(s)) {
                sharedPreferences.edit().putString("persist.c.bl.did", s).apply();
            }
        }
        return s;
    }

    public void setDid(String did, Context ctx) {
        getPlayerManager().getPreferences().edit().putString("persist.c.bl.did", did).apply();
        PersistEnvManager.setDid(did);
    }

    public void setCustomValue(String key, String value) {
        getPlayerManager().putPref(key, value);
        PersistEnvManager.putMapValue(key, value);
    }

    public String getCustomValue(String key) {
        String s = getPlayerManager().getPref(key);
        if (!TextUtils.isEmpty(s)) {
            PersistEnvManager.putMapValue(key, s);
        } else {
            s = PersistEnvManager.getMapValue(key);
            if (!TextUtils.isEmpty(s)) {
                getPlayerManager().putPref(key, s);
            }
        }
        return s;
    }
}
