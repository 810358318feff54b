/*
 * Keeps the emoticon packages in process-wide static state and refreshes that state one load at a
 * time. load fetches remotely and caches the result to a private file, or falls back to that file
 * on failure. It then rebuilds the package lists and the name index under the class lock. Lookups
 * through the singleton start a background preload when nothing usable is loaded and answer from
 * whatever is held now. startLoading and the volatile loading flag allow one load in flight at a
 * time.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bilibili.app.comm.emoticon.model.Emoticon;
import com.bilibili.app.comm.emoticon.model.EmoticonData;
import com.bilibili.app.comm.emoticon.model.EmoticonPkg;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.IoUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情包管理器
 */
@Deprecated
public class EmoticonManager implements EmoticonProvider {
    static {
        // Registers the three model classes with fastjson's global parser and serializer configs
        // when this class initializes, which is before any file read or write below.
        // registerIfNotExists leaves an existing registration in place.
        ParserConfig.getGlobalInstance().registerIfNotExists(EmoticonData.class, 1, true, false, true, true);
        SerializeConfig.getGlobalInstance().registerIfNotExists(EmoticonData.class, 1, true, false, true, true);
        ParserConfig.getGlobalInstance().registerIfNotExists(EmoticonPkg.class, 1, true, false, true, true);
        SerializeConfig.getGlobalInstance().registerIfNotExists(EmoticonPkg.class, 1, true, false, true, true);
        ParserConfig.getGlobalInstance().registerIfNotExists(Emoticon.class, 1, true, false, true, true);
        SerializeConfig.getGlobalInstance().registerIfNotExists(Emoticon.class, 1, true, false, true, true);
    }

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the published
     * instance fully visible to other threads.
     */
    public static volatile EmoticonManager instance;
    /**
     * These collections are refilled by applyData and read by findPackage, both under the
     * EmoticonManager.class lock.
     */
    protected static List<EmoticonPkg> vipPackages = new ArrayList<>();
    protected static List<EmoticonPkg> freePackages = new ArrayList<>();
    protected static Map<String, String> mapping = new HashMap<>();
    protected static Map<String, Emoticon> emoticonsByName = new HashMap<>();
    /**
     * True from a successful startLoading until the load continuation finishes.
     */
    private static volatile boolean loading = false;

    /**
     * Set on the singleton after data is applied; isLoaded also needs a non-empty package list.
     */
    private boolean ready = false;

    private EmoticonManager() {
    }

    public static EmoticonManager getInstance() {
        if (instance == null) {
            synchronized (EmoticonManager.class) {
                if (instance == null) {
                    instance = new EmoticonManager();
                }
            }
        }
        return instance;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    // 维护表情包数据
    public static void preload(final Context context) {
        load(context, null);
    }

    public static void load(final Context context, final EmoticonProvider.EmoticonCallback<EmoticonData> callback) {
        if (startLoading()) {
            EmoticonFetcher.fetchEmoticons().continueWith(task -> {
                EmoticonData data;
                // The fetched data is used only when the task completed without a fault and
                // its result is non-null. Anything else is treated as a failed fetch.
                if (!task.isFaulted() && task.isCompleted() && task.getResult() != null) {
                    data = task.getResult();
                    // Each successful fetch overwrites the cache file before the data is applied,
                    // so a later failed fetch reads the newest copy.
                    saveToFile(data, context);
                } else {
                    data = loadFromFile(context);
                }
                if (data != null) {
                    applyData(data);
                    getInstance().setReady(true);
                    notifySuccess(callback, data);
                } else {
                    notifyError(callback, -1, "获取表情包失败");
                }
                // Cleared only after the callbacks have run, so a load started from inside a
                // callback is skipped.
                loading = false;
                return null;
            });
        }
    }

    /**
     * synchronized makes the check and the set one step, so of two concurrent callers exactly one
     * gets true.
     */
    private static synchronized boolean startLoading() {
        if (loading) {
            return false;
        }
        loading = true;
        return true;
    }

    /**
     * Free packages are indexed after vip ones, so a name found in both ends up mapped to the free
     * emoticon with isVip false. A valid package marked deleted still adds its emoticons to
     * emoticonsByName but is left out of the package lists, so findPackage cannot return it.
     */
    private static void applyData(EmoticonData data) {
        synchronized (EmoticonManager.class) {
            emoticonsByName.clear();
            vipPackages.clear();
            freePackages.clear();
            mapping.clear();

            // From here mapping refers to the data's own map rather than to a copy.
            mapping = data.mapping;

            for (EmoticonPkg vipPkg : data.vip) {
                if (vipPkg.valid()) {
                    for (Emoticon emoticon : vipPkg.list) {
                        emoticon.setIsVip(true);
                        emoticonsByName.put(emoticon.name, emoticon);
                    }
                    if (!vipPkg.isDeleted()) {
                        vipPackages.add(vipPkg);
                    }
                }
            }
            for (EmoticonPkg freePkg : data.free) {
                if (freePkg.valid()) {
                    for (Emoticon emoticon : freePkg.list) {
                        emoticon.setIsVip(false);
                        emoticonsByName.put(emoticon.name, emoticon);
                    }
                    if (!freePkg.isDeleted()) {
                        freePackages.add(freePkg);
                    }
                }
            }
        }
    }

    @WorkerThread
    private static void saveToFile(EmoticonData data, Context context) {
        final Context applicationContext = context;
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier file. Write and JSON errors are only printed and
            // do not affect the in-memory load.
            fileOutputStream = applicationContext.openFileOutput("emoticon.data", Context.MODE_PRIVATE);
            IoUtils.write(JSON.toJSONString(data), fileOutputStream);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    @Nullable
    @WorkerThread
    private static EmoticonData loadFromFile(Context context) {
        final Context applicationContext = context;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = applicationContext.openFileInput("emoticon.data");
            // Returns null when the file is missing or cannot be parsed, and load reports that as
            // error -1.
            return JSON.parseObject(IoUtils.toString(fileInputStream), EmoticonData.class);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
        return null;
    }

    /**
     * Searches vip packages before free ones and returns the first name match; a null or empty
     * name gives null.
     */
    private EmoticonPkg findPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            synchronized (EmoticonManager.class) {
                for (EmoticonPkg pkg : vipPackages) {
                    if (pkg != null && packageName.equals(pkg.name)) {
                        return pkg;
                    }
                }
                for (EmoticonPkg pkg : freePackages) {
                    if (pkg != null && packageName.equals(pkg.name)) {
                        return pkg;
                    }
                }
            }
        }

        return null;
    }

    /**
     * When nothing is loaded, this starts an asynchronous preload and still searches the current
     * lists, so a call made before any load has applied data returns null. The list returned is
     * the package's own list.
     */
    public List<Emoticon> getEmoticons(String packageName) {
        if (!isLoaded()) {
            preload(BiliContext.getApplication());
        }
        EmoticonPkg pkg = findPackage(packageName);
        return pkg == null ? null : pkg.list;
    }

    public Map<String, String> getMapping() {
        if (!isLoaded()) {
            preload(BiliContext.getApplication());
        }

        return mapping;
    }

    private static <T> void notifySuccess(EmoticonCallback<T> callback, T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    private static void notifyError(EmoticonCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    /**
     * Example: a load whose packages are all deleted sets ready to true but leaves both lists
     * empty, so this stays false and each lookup starts another preload.
     */
    public boolean isLoaded() {
        return ready && (!vipPackages.isEmpty() || !freePackages.isEmpty());
    }
}
