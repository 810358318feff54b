/*
 * Saves player screenshots either as PNGs in the public pictures folder or as a temporary file in
 * the app cache that share flows reuse. Callers supply the current video ids and playback progress
 * through updateParams. saveScreenshot asks for a storage directory, then hands the path to
 * ImageSaver and reports each outcome as a player toast. The nested ScreenshotCache owns the temp
 * file: it remembers the saved path, passes one save's events to every registered SaveCallback
 * under a lock, and ignores late results once cancel has run. release resets ImageSaver and
 * discards the cache, which prepareAndSave rebuilds on demand.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.TaskExecutors2;
import app.player.TimeFormat2;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.share.ShareTracker;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public abstract class ScreenshotController {
    private ScreenshotCallback callback;
    /**
     * Every toast posted by saveToPictures uses this adapter, and the ShareTracker is built from
     * it.
     */
    protected PlayerAdapter adapter;
    /**
     * ImageSaver in saveToPictures works with this activity, not with the target passed in; the
     * target only decides which permission request is made.
     */
    FragmentActivity activity;

    protected String avId;
    protected long cid;
    protected int page;
    /**
     * Set by updateParams; it names public screenshot files, becomes the cache's page value and is
     * formatted into buildTitle.
     */
    private int progress;
    protected PlayerParams playerParams;
    /**
     * Set to null by release and recreated only by prepareAndSave; the other methods that touch it
     * skip their work while it is null.
     */
    ScreenshotCache tempCache;
    private ShareTracker shareHelper;

    public ScreenshotController(FragmentActivity activity, PlayerAdapter adapter) {

        this.activity = activity;
        this.adapter = adapter;
        if (tempCache == null) {
            this.tempCache = new ScreenshotCache(activity);
        }
        shareHelper = new ShareTracker(adapter);
    }

    public void setCallback(ScreenshotCallback callback) {
        this.callback = callback;
    }


    /**
     * Only progress reaches the cache, as its page, so the next temp file name reflects where
     * playback is.
     */
    void updateParams(String avId, long cid, int pid, int progress, String title, PlayerParams playerParams) {
        this.avId = avId;
        this.cid = cid;
        this.page = pid;
        this.progress = progress;
        this.playerParams = playerParams;
        if (tempCache != null) {
            tempCache.setPage(this.progress);
        }

    }

    /** Saves the current snapshot as the temp share file; the callback hears the save. */
    void bindCallback(FragmentActivity target, ImageSaver.SaveCallback callback) {
        if (tempCache != null) {
            tempCache.fetchTempFile(target, callback);
        }
    }

    /**
     * A non-empty path here makes getTempFile return that file and makes ScreenshotCache.acquire
     * run its action at once without saving.
     */
    void setCachePath(String path) {
        if (tempCache != null)
            tempCache.path = path;
    }

    protected void notifyResult(String path, boolean isSharePanel){
        if (callback != null) {
            callback.onResult(isSharePanel, path);
        }
    }


    void saveScreenshot(FragmentActivity target, boolean isSharePanel) {
        saveToPictures(target, isSharePanel);
    }

    /**
     * If target is none of BaseFragment, BaseAppCompatActivity or FragmentActivity, no request
     * starts and no toast appears.
     */
    private void saveToPictures(final Object target, final boolean isSharePanel) {
        final ImageSaver.SaveCallback callback = new ImageSaver.SaveCallback() {
            @Override
            public void onTaskStarted() {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_saving_text));
            }

            @Override
            public void onTaskFinished(String path) {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_saved_title));
            }

            @Override
            public void onTaskFailed() {
                PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_failed_title));
            }
        };

        // Runs on TaskExecutors2.executor() once the storage directory request settles.
        Continuation<File, Void> continuation = task -> {
            // task cancelled or failed
            if (task.isCancelled() || task.isFaulted()) {
                callback.onTaskFailed();
            } else {
                String suffix = isSharePanel ? "1" : "2";
                final String fileName = String.format(Locale.getDefault(), "%d@%d@" + suffix, progress, System.currentTimeMillis() / 1000);
                final String dest = String.format(Locale.getDefault(), "screenshot/%s.png", fileName);
                String path = task.getResult().getAbsolutePath() + "/" + dest;
                File f = new File(path);
                // Two saves at the same progress within one second get the same name; the second
                // only shows the already-exists toast and does not overwrite the file.
                if (f.exists()) {
                    PlayerToastFactory.postShow(adapter, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_save_to_local_exist));
                } else {
                    ImageSaver.getInstance(activity).saveScreenshot(activity, path, callback, true, true);
                }
            }
            return null;
        };

        // The checks run in this order and the first match picks the requestStorageDirectory
        // overload; each asks for a bili folder under the pictures directory.
        if (target instanceof BaseFragment)
            PermissionHelper.requestStorageDirectory((BaseFragment) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.executor());
        else if (target instanceof BaseAppCompatActivity)
            PermissionHelper.requestStorageDirectory((BaseAppCompatActivity) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.executor());
        else if (target instanceof FragmentActivity)
            PermissionHelper.requestStorageDirectory((FragmentActivity) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.executor());
    }

    abstract void onSaveTarget(Object target, String path);

    //只有Activity类型的Target
    <T extends FragmentActivity> void saveWithCallback(T target, ImageSaver.SaveCallback callback) {
        prepareAndSave(target, callback);
    }


    /**
     * A released cache is rebuilt from the Fragment's activity or from the target cast to
     * Activity; that cast throws ClassCastException for any other type.
     */
    private void prepareAndSave(final Object target, final ImageSaver.SaveCallback callback) {
        if (tempCache == null) {
            Activity activity = target instanceof Fragment ? ((Fragment) target).getActivity() : (Activity) target;
            tempCache = new ScreenshotCache(activity);
        }

        // Refreshed on every call so the temp name uses the latest progress, even if updateParams
        // ran before the cache was rebuilt.
        tempCache.setPage(progress);
        tempCache.fetchTempFile(target, callback);
    }


    String buildTitle() {
        return "av" + avId + " - " + TimeFormat2.formatDurationSimple(progress, true);
    }

    /**
     * Null when the cache is gone or no temp save has finished, so callers must check the result.
     */
    File getTempFile() {
        return tempCache != null && !TextUtils.isEmpty(tempCache.getPath()) ? new File(tempCache.getPath()) : null;
    }

    public void release() {
        ImageSaver.reset();
        if (tempCache != null) {
            tempCache.cancel();
            tempCache = null;
        }
    }

    /**
     * The first digit is always 1: the five platform names give 11 to 15 in case order, biliIm
     * gives 18, biliDynamic gives 17, and anything else gives an empty string. Matching is
     * case-sensitive, and a null target throws NullPointerException in the String switch.
     */
    String getShareCode(String target) {
        char first = '1';
        char second;
        switch (target) {
            case "SINA":
                second = '1'; //新浪微博
                return new StringBuilder().append(first).append(second).toString();
            case "WEIXIN":
                second = '2';
                return new StringBuilder().append(first).append(second).toString();

            case "WEIXIN_MONMENT":
                second = '3';
                return new StringBuilder().append(first).append(second).toString();

            case "QQ":
                second = '4';
                return new StringBuilder().append(first).append(second).toString();

            case "QZONE":
                second = '5';
                return new StringBuilder().append(first).append(second).toString();

            case "biliIm":
                first = '1';
                second = '8';
                return new StringBuilder().append(first).append(second).toString();//biliIm

            case "biliDynamic":
                first = '1';
                second = '7';
                return new StringBuilder().append(first).append(second).toString();//biliDynamic

            default:
                return "";//其他

        }
    }


    /**
     * Nothing is stored here; via goes straight to ShareTracker.reportShareEvent.
     */
    public void setShareTitle(String via) {

        shareHelper.reportShareEvent(via);
    }

    public void setShareContent(String shareContent) {

        shareHelper.reportShareResult(shareContent);
    }

    /**
     * Lets several waiters share one temp screenshot. listeners, cancelled and pendingAction
     * change under lock. After a successful save, path is kept, so later acquire calls run their
     * action without saving again.
     */
    static class ScreenshotCache {
        String path;
        private boolean saving;

        private List<ImageSaver.SaveCallback> listeners = new ArrayList<>();
        private final Object lock = new Object();
        private int page;
        private boolean cancelled;
        /**
         * There is one slot, so a later acquire overwrites an earlier waiting runnable and only
         * the latest one runs on success.
         */
        private Runnable pendingAction;
        private Context context;

        ScreenshotCache(Context context) {
            this.context = context;
        }


        /**
         * If a save is already in flight, the callback joins it and gets onTaskStarted at once,
         * because the shared start event has already fired.
         */
        void acquire(Object target, Runnable runnable, ImageSaver.SaveCallback callback) {
            if (TextUtils.isEmpty(path)) {
                pendingAction = runnable;
                if (!saving) {
                    fetchTempFile(target, callback);
                } else {
                    synchronized (lock) {
                        if (callback != null) {
                            callback.onTaskStarted();
                        }
                        listeners.add(callback);
                    }
                }
            } else {
                runnable.run();
            }
        }

        void fetchTempFile(final Object target, final ImageSaver.SaveCallback callback) {
            // Clearing cancelled lets a cache stopped by cancel accept results again. The callback
            // is registered before the save begins; null callbacks stay in the list but are
            // skipped on dispatch.
            synchronized (lock) {
                cancelled = false;
                listeners.add(callback);
            }
            final ImageSaver.SaveCallback innerCallback = new ImageSaver.SaveCallback() {
                @Override
                public void onTaskStarted() {
                    synchronized (lock) {
                        if (!cancelled) {
                            saving = true;
                            for (ImageSaver.SaveCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onTaskStarted();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTaskFinished(String path) {
                    synchronized (lock) {
                        if (!cancelled) {
                            // Stored before pendingAction and the listeners run, so any of them
                            // reading getPath sees the new file.
                            ScreenshotCache.this.path = path;
                            saving = false;
                            if (pendingAction != null) {
                                pendingAction.run();
                                pendingAction = null;
                            }
                            for (ImageSaver.SaveCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onTaskFinished(path);
                                }
                            }

                            // This fetch's own callback and callbacks joined through acquire
                            // all leave the list once the result is delivered.
                            listeners.clear();
                        }
                    }
                }

                @Override
                public void onTaskFailed() {
                    synchronized (lock) {
                        if (!cancelled) {
                            saving = false;
                            // A failed save drops the waiting action, so acquire's runnable never
                            // runs for that attempt.
                            pendingAction = null;
                            for (ImageSaver.SaveCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onTaskFailed();
                                }
                            }
                            listeners.clear();
                        }
                    }
                }
            };

            Continuation<File, Void> continuation = new Continuation<File, Void>() {
                @Override
                public Void then(Task<File> task) throws Exception {
                    // task cancelled or failed
                    if (task.isCancelled() || task.isFaulted()) {
                        innerCallback.onTaskFailed();
                    } else {
                        // This name has no extension, e.g. 5000@123 for page 5000 at 123 seconds.
                        String fileName = String.format(Locale.getDefault(), "%d@%d", page, System.currentTimeMillis() / 1000);
                        ImageSaver.getInstance(ScreenshotCache.this.context).saveScreenshot(ScreenshotCache.this.context, task.getResult().getAbsolutePath() + "/" + fileName, innerCallback, false, false);
                    }
                    return null;
                }
            };

            // The directory is requested from the part starting at Android, with a screenShotTemp
            // folder under it.
            String dir = getCacheDir();
            if (target instanceof BaseFragment)
                PermissionHelper.requestStorageDirectory((BaseFragment)target, trimToAndroidPath(dir), "screenShotTemp").continueWith(continuation, TaskExecutors2.executor());
            else if (target instanceof BaseAppCompatActivity)
                PermissionHelper.requestStorageDirectory((BaseAppCompatActivity)target, trimToAndroidPath(dir), "screenShotTemp").continueWith(continuation, TaskExecutors2.executor());
            else if (target instanceof FragmentActivity)
                PermissionHelper.requestStorageDirectory((FragmentActivity)target, trimToAndroidPath(dir), "screenShotTemp").continueWith(continuation, TaskExecutors2.executor());

        }

        @Nullable
        String getCacheDir() {
            String dir;
            File file = context.getExternalCacheDir();
            if (file == null) {
                file = context.getCacheDir();
            }
            dir = file.getAbsolutePath();
            return dir;
        }

        /**
         * Example: /storage/emulated/0/Android/data/app/cache becomes Android/data/app/cache, cut
         * at the first occurrence. A path without Android is returned unchanged, and null stays
         * null.
         */
        String trimToAndroidPath(String dir) {
            if (dir != null) {
                int index = dir.indexOf("Android");
                if (index >= 0)
                    dir = dir.substring(index, dir.length());
            }
            return dir;
        }

        String getPath() {
            return path;
        }

        void setPage(int page) {
            this.page = page;
        }

        boolean isSaving() {
            return saving;
        }

        /**
         * In-flight results are ignored from now on, and the saved path and all listeners are
         * forgotten; the next fetchTempFile clears the flag.
         */
        public void cancel() {
            synchronized (lock) {
                cancelled = true;
                pendingAction = null;
                saving = false;
                path = null;
                listeners.clear();
            }
        }
    }

    public interface ScreenshotCallback {
        void onResult(boolean isSharePanel, String path);
    }
}
