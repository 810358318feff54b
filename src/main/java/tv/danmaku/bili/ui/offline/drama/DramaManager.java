/*
 * Keeps every offline drama in memory, keyed by drama id, and mirrors each one to a JSON file
 * named by its id under the app's files directory. A single worker HandlerThread first loads all
 * files, then saves or deletes files as messages arrive, in queue order. The loaded map is handed
 * back on the main thread, which then releases waiting listeners with a DramaService. The map
 * stays null until loading finishes, so the mutating methods expect to run only after onReady.
 */
package tv.danmaku.bili.ui.offline.drama;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import android.support.v4.util.ArrayMap;
import app.player.Pair2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public class DramaManager {
    private static DramaManager instance;
    private static String bundleKey = "drama_info";

    static String getBundleKey() {
        return bundleKey;
    }

    public static DramaManager getInstance() {
        if (instance == null) {
            synchronized (DramaManager.class) {
                if (instance == null) {
                    instance = new DramaManager();
                }
            }
        }
        return instance;
    }

    private Context context;
    /**
     * Listeners waiting for the load; the list is emptied once they are notified, so each is told
     * only once.
     */
    private List<DramaListener> listeners;
    /**
     * Null until onDramaLoaded assigns the loaded map on the main thread; volatile makes that
     * assignment visible to readers on other threads.
     */
    private volatile Map<Long, DramaInfo> dramas;

    private Handler mainHandler;
    private HandlerThread workerThread;
    private Handler workerHandler;

    private DramaManager() {
        init(BiliContext.getApplication());
    }

    /**
     * When a context is already set, the old worker is quit and all state is dropped before
     * rebuilding.
     */
    private void init(Context context) {
        if (this.context != null) {
            BLog.w("DramaManager", "un-expect init again!!!");
            this.context = null;
            this.mainHandler = null;
            this.workerThread.quit();
            this.workerHandler = null;
            this.dramas = null;
            this.listeners = null;
        }
        this.context = context.getApplicationContext();
        listeners = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new HandlerThread("DramaManager");
        workerThread.start();
        workerHandler = new DramaHandler(workerThread.getLooper());
        // Message 0 is queued before any save or delete, so the single looper always runs the load
        // first.
        workerHandler.sendEmptyMessage(0);
    }

    /**
     * A new id stores the caller's list itself as videoList; a known id takes the new title and
     * appends the videos. Calling this before the load finishes would throw, because dramas is
     * still null.
     */
    void putDrama(long dramaId, String title, ArrayList<DramaVideo> videos) {
        DramaInfo info = dramas.get(dramaId);
        if (info == null) {
            info = new DramaInfo();
            info.id = dramaId;
            info.title = title;
            info.videoList = videos;
            dramas.put(dramaId, info);
        } else {
            info.title = title;
            info.videoList.addAll(videos);
        }
        postMessage(1, info);
    }

    void removeVideo(long dramaId, long videoId) {
        DramaInfo info = dramas.get(dramaId);
        if (info == null) {
            BLog.w("DramaManager", "drama not exists: " + dramaId);
        } else {
            // Matches by avid alone, because DramaVideo.equals compares only avid.
            info.videoList.remove(new DramaVideo(videoId));
            // An emptied drama leaves the map and its file is deleted (2); otherwise the file is
            // rewritten (1).
            if (info.videoList.isEmpty()) {
                dramas.remove(dramaId);
                postMessage(2, info);
            } else {
                postMessage(1, info);
            }
        }
    }

    @Nullable
    Pair2<DramaInfo, DramaVideo> findVideo(long avid) {
        if (dramas == null) return null;
        // Linear scan that returns the first drama and video whose avid matches; null when nothing
        // matches or nothing is loaded yet.
        for (DramaInfo dramaInfo : dramas.values()) {
            for (DramaVideo dramaVideo : dramaInfo.videoList) {
                if (dramaVideo.avid == avid) {
                    return new Pair2<>(dramaInfo, dramaVideo);
                }
            }
        }
        return null;
    }

    @NonNull
    ArrayList<Long> getVideoIds(long dramaId) {
        ArrayList<Long> ids = new ArrayList<>();
        // Returns a fresh list, empty when nothing is loaded, when the id is unknown, or when the
        // drama has no videos.
        if (dramas == null) return ids;
        DramaInfo info = dramas.get(dramaId);
        if (info != null && info.videoList != null && !info.videoList.isEmpty()) {
            for (DramaVideo video : info.videoList) {
                ids.add(video.avid);
            }
        }
        return ids;
    }

    private void postMessage(int what, DramaInfo info) {
        Message msg = Message.obtain();
        msg.what = what;
        // The worker gets its own copy, so later changes on the main thread don't touch it.
        msg.getData().putParcelable(bundleKey, JSON.parseObject(JSON.toJSONString(info), DramaInfo.class));
        workerHandler.sendMessage(msg);
    }

    /**
     * Runs on the main thread; the map is set before the listeners run, so their service calls
     * already see the data.
     */
    private void onDramaLoaded(ArrayMap<Long, DramaInfo> dramas) {
        this.dramas = dramas;
        for (DramaListener listener : listeners) {
            listener.onReady(new DramaService.DramaServiceAdapter(this));
        }
        listeners.clear();
    }

    /**
     * A null listener is ignored. After load it is called at once on the caller's thread; before
     * load it is queued unless it is already present.
     */
    public void addListener(@Nullable DramaListener listener) {
        if (listener == null) return;
        if (dramas != null) {
            listener.onReady(new DramaService.DramaServiceAdapter(this));
        } else {
            if (listeners != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Only affects listeners still waiting, since the list is cleared after the load.
     */
    public void removeListener(@Nullable DramaListener listener) {
        if (listener == null) return;
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface DramaListener {
        void onReady(DramaService service);
    }

    // Worker-thread handler: 0 = load all, 1 = save one drama, 2 = delete one drama.
    private class DramaHandler extends Handler {

        public DramaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadDramas();
                    break;
                case 1:
                    saveDrama(msg.getData());
                    break;
                case 2:
                    deleteDrama(msg.getData());
                    break;
            }
        }


        /**
         * Skips files that fail to read or parse, and keys entries by the id inside the JSON, not
         * by the file name, so a later file with the same id replaces an earlier one. A missing
         * directory is created for later saves.
         */
        private void loadDramas() {
            ArrayMap<Long, DramaInfo> infos = new ArrayMap<>();
            File parentFile = new File(context.getFilesDir(), "drama");
            if (parentFile.exists()) {
                File[] files = parentFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        DramaInfo info = readDrama(file);
                        if (info != null) {
                            infos.put(info.id, info);
                        }
                    }
                }
            } else {
                parentFile.mkdir();
            }

            // Hands the result to the main thread, where dramas is assigned and the listeners are
            // called.
            mainHandler.post(() -> {
                onDramaLoaded(infos);
            });
        }

        @NonNull
        private DramaInfo readDrama(@NonNull File file) {
            String json = null;
            try {
                json = FileIo.readText(file);
            } catch (IOException e) {
                BLog.w("DramaManager", "fail to read: " + file.getName(), e);
            }
            DramaInfo info = null;
            if (TextUtils.isEmpty(json)) {
                BLog.w("DramaManager", "file is empty: " + file.getName());
            } else {
                try {
                    info = JSON.parseObject(json, DramaInfo.class);
                } catch (JSONException e) {
                    BLog.w("DramaManager", "fail to parse: " + file.getName(), e);
                }
            }
            return info;
        }

        private void saveDrama(Bundle data) {
            DramaInfo info = data.getParcelable(getBundleKey());
            if (info != null) {
                File parent = new File(context.getFilesDir(), "drama");
                // Each save overwrites the file named by the decimal id; a write failure is only
                // logged and leaves the in-memory copy unchanged.
                File file = new File(parent, String.valueOf(info.id));
                String json = JSON.toJSONString(info);
                try {
                    FileIo.writeText(file, json);
                } catch (IOException e) {
                    BLog.e("DramaManager", "fail to save drama meta: " + info.id, e);
                }
            }
        }

        private void deleteDrama(Bundle data) {
            DramaInfo info = data.getParcelable(getBundleKey());
            if (info != null) {
                File parent = new File(context.getFilesDir(), "drama");
                File file = new File(parent, String.valueOf(info.id));
                file.delete();
            }
        }
    }
}
