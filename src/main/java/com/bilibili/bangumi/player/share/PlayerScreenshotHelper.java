/*
 * Captures player screenshots and either saves them to the public Pictures directory or keeps a
 * temporary copy in the app cache for sharing, which concrete subclasses carry out through
 * doShare. setVideoInfo supplies the episodeId that names both kinds of file, so it should run
 * before saving or preparing. Each path first asks PermissionHelper for a storage directory. A
 * continuation on TaskExecutors2's default executor then builds a file path and hands it to
 * ImageSaver. The nested ScreenshotCache lets several callers share one capture: it holds their
 * callbacks and one pending action under a lock and fans the result out to them, and release
 * cancels and drops it.
 */
package com.bilibili.bangumi.player.share;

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

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.screenshot.ImageSaver;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public abstract class PlayerScreenshotHelper {
    protected PlayerParams playerParams;
    ScreenshotCache screenshotCache;
    protected PlayerAdapter playerHost;
    protected String videoAid;
    protected long cid;
    protected int page;
    private int episodeId;
    FragmentActivity activity;
    private ResultCallback callback;

    public PlayerScreenshotHelper(FragmentActivity activity, PlayerAdapter playerContainer) {
        this.activity = activity;
        playerHost = playerContainer;
        // No field initializer sets screenshotCache, so a new cache is always built here from the
        // activity.
        if (null == screenshotCache) {
            screenshotCache = new ScreenshotCache(activity);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    void setVideoInfo(String videoAid,
                      long cid, int seasonId, int episodeId, String title, PlayerParams playerParams) {
        this.videoAid = videoAid;
        this.cid = cid;
        // The seasonId argument is stored in page, while episodeId is passed on to the cache,
        // where it becomes the first part of cached file names.
        this.page = seasonId;
        this.episodeId = episodeId;
        this.playerParams = playerParams;
        if (null != screenshotCache) {
            screenshotCache.setPage(this.episodeId);
        }
    }

    void setCacheFilePath(String path) {
        if (null != screenshotCache) {
            screenshotCache.filePath = path;
        }
    }


    /**
     * The arguments are passed to ResultCallback in reverse order: state becomes isSuccess and
     * data becomes result.
     */
    protected void notifyCallback(String data, boolean state) {
        if (null != callback) {
            callback.onResult(state, data);
        }
    }

    void saveScreenshot(FragmentActivity activity, boolean isCover) {
        saveToPictures(activity, isCover);
    }

    private void saveToPictures(final Object target, final boolean isLogo) {
        ImageSaver.SaveCallback saveCallback = new ImageSaver.SaveCallback() {
            @Override
            public void onTaskStarted() {
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_saving_text));
            }

            @Override
            public void onTaskFinished(String path) {
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_saved_title));
            }

            @Override
            public void onTaskFailed() {
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_failed_title));
            }
        };
        // Runs after the storage request completes. A cancelled or faulted request, for example
        // one where permission was refused, is reported as a failed save toast.
        Continuation<File, Void> continuation = task -> {
            if (task.isCancelled() || task.isFaulted()) {
                saveCallback.onTaskFailed();
                return null;
            }
            String flag = isLogo ? "1" : "2";
            File dir = task.getResult();
            String filename = String.format(Locale.getDefault(), "%d@%d@" + flag,
                    episodeId,
                    System.currentTimeMillis() / 1000);
            String fullName = String.format(Locale.getDefault(), "screenshot/%s.png", filename);
            String fullPath = dir.getAbsolutePath() + "/" + fullName;
            // Two saves of the same kind in the same second produce the same name, so the second
            // one only shows the already-exists toast.
            if (new File(fullPath).exists()) {
                PlayerToastFactory.postShow(playerHost, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.snapshot_save_to_local_exist));
                return null;
            } else {
                // The save always uses the activity field, not the target this request was made
                // for.
                ImageSaver.getInstance(activity).saveScreenshot(activity, fullPath, saveCallback, true, true);
                return null;
            }

        };
        // The cast picks the matching requestStorageDirectory overload. A target of any other type
        // makes this method do nothing.
        if (target instanceof BaseFragment) {
            PermissionHelper.requestStorageDirectory((BaseFragment) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.defaultExecutor());
        } else if (target instanceof BaseAppCompatActivity) {
            PermissionHelper.requestStorageDirectory((BaseAppCompatActivity) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.defaultExecutor());
        } else if (target instanceof FragmentActivity) {
            PermissionHelper.requestStorageDirectory((FragmentActivity) target, Environment.DIRECTORY_PICTURES, "bili")
                    .continueWith(continuation, TaskExecutors2.defaultExecutor());
        }
    }

    <T extends FragmentActivity> void prepareScreenshot(T target, ImageSaver.SaveCallback callback) {
        // This calls generateScreenshot directly rather than requestScreenshot, so each call
        // starts a new capture even if a cached file already exists.
        prepareScreenshotFile(target, callback);
    }

    void prepareScreenshotFile(Object target, ImageSaver.SaveCallback callback) {
        if (null == screenshotCache) {
            // Rebuilds the cache after release has nulled it. A target that is neither a Fragment
            // nor an Activity fails the Activity cast here.
            screenshotCache = new ScreenshotCache(target instanceof Fragment ? ((Fragment) target).getActivity() : (Activity) target);
        }
        screenshotCache.setPage(episodeId);
        screenshotCache.generateScreenshot(target, callback);
    }

    String buildShareTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append("av");
        sb.append(videoAid);
        sb.append(" - ");
        // The episodeId is passed to formatDurationSimple, so the title reads "av", the aid, " -
        // ", and that formatted value.
        sb.append(TimeFormat2.formatDurationSimple(episodeId, true));
        return sb.toString();
    }

    abstract void doShare(Object object, String channel);

    File getScreenshotFile() {
        // A path is stored only when a capture finishes without cancellation, so this returns null
        // before the first capture, after a failure and after release.
        if (null == screenshotCache || TextUtils.isEmpty(screenshotCache.getFilePath())) {
            return null;
        }
        return new File(screenshotCache.getFilePath());
    }

    public void release() {
        // After the cache is reset and nulled, late ImageSaver callbacks for an old capture are
        // ignored because cancelled is set, and prepareScreenshotFile will create a new cache.
        ImageSaver.reset();
        if (null != screenshotCache) {
            screenshotCache.reset();
            screenshotCache = null;
        }
    }

    static class ScreenshotCache {
        String filePath;
        private Context context;
        /**
         * loading becomes true only when ImageSaver reports the start, not when generateScreenshot
         * is called.
         */
        private boolean loading;
        private boolean cancelled;
        private int page;
        private List<ImageSaver.SaveCallback> callbacks = new ArrayList<>();
        private final Object lock = new Object();
        /**
         * Holds at most one action. A newer request replaces an older one, and the action runs
         * once when a capture finishes.
         */
        private Runnable pendingAction;

        ScreenshotCache(Context context) {
            this.context = context;
        }

        void requestScreenshot(Object target, Runnable action, ImageSaver.SaveCallback callback) {
            // If a file is already cached, the action runs at once on the caller's thread and the
            // callback is never used.
            if (TextUtils.isEmpty(filePath)) {
                pendingAction = action;
                if (!loading) {
                    generateScreenshot(target, callback);
                } else {
                    synchronized (lock) {
                        if (null != callback) {
                            callback.onTaskStarted();
                        }
                        callbacks.add(callback);
                    }
                }
            } else {
                action.run();
            }
        }

        void generateScreenshot(Object target, final ImageSaver.SaveCallback callback) {
            // Clears any earlier reset so that this run's results are delivered. The callback may
            // be null, and null entries are skipped when notifying.
            cancelled = false;
            synchronized (lock) {
                callbacks.add(callback);
            }
            ImageSaver.SaveCallback saveCallback2 = new ImageSaver.SaveCallback() {
                @Override
                public void onTaskStarted() {
                    synchronized (lock) {
                        if (!cancelled) {
                            loading = true;
                            for (ImageSaver.SaveCallback cb : callbacks) {
                                if (null != cb) {
                                    cb.onTaskStarted();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onTaskFinished(String path) {
                    synchronized (lock) {
                        if (!cancelled) {
                            filePath = path;
                            loading = false;
                            // The pending action runs before the callbacks and after filePath is
                            // set, so it can read the new path.
                            if (null != pendingAction) {
                                pendingAction.run();
                                pendingAction = null;
                            }
                            for (ImageSaver.SaveCallback cb : callbacks) {
                                if (null != cb) {
                                    cb.onTaskFinished(path);
                                }
                            }
                            // All callbacks, including those that joined through
                            // requestScreenshot, are removed once notified.
                            callbacks.clear();
                        }
                    }
                }

                @Override
                public void onTaskFailed() {
                    synchronized (lock) {
                        if (!cancelled) {
                            loading = false;
                            // A failure drops the pending action, so a later requestScreenshot
                            // must supply it again.
                            pendingAction = null;
                            for (ImageSaver.SaveCallback cb : callbacks) {
                                if (null != cb) {
                                    cb.onTaskFailed();
                                }
                            }
                            callbacks.clear();
                        }
                    }
                }
            };
            // With page 7 and a current second of 1234, the cached file is dir + "/7@1234", with
            // no extension.
            Continuation<File, Void> generateTask = new Continuation<File, Void>() {
                @Override
                public Void then(Task<File> task) throws Exception {
                    if (task.isCancelled() || task.isFaulted()) {
                        saveCallback2.onTaskFailed();
                        return null;
                    }
                    File dir = task.getResult();
                    String filename = String.format(Locale.getDefault(), "%d@%d", page, System.currentTimeMillis() / 1000);
                    ImageSaver.getInstance(context).saveScreenshot(context, dir.getAbsolutePath() + "/" + filename, saveCallback2, false, false);
                    return null;
                }
            };
            // The absolute cache path is cut down to its Android-relative part before it is passed
            // as the directory argument.
            String directory = getCacheDirectory();
            if (target instanceof BaseFragment) {
                PermissionHelper.requestStorageDirectory((BaseFragment) target, trimToAndroidPath(directory), "screenShotTemp").continueWith(generateTask, TaskExecutors2.defaultExecutor());
            } else if (target instanceof BaseAppCompatActivity) {
                PermissionHelper.requestStorageDirectory((BaseAppCompatActivity) target, trimToAndroidPath(directory), "screenShotTemp").continueWith(generateTask, TaskExecutors2.defaultExecutor());
            } else if (target instanceof FragmentActivity) {
                PermissionHelper.requestStorageDirectory((FragmentActivity) target, trimToAndroidPath(directory), "screenShotTemp").continueWith(generateTask, TaskExecutors2.defaultExecutor());
            }
        }

        /**
         * Uses the external cache if the context has one and falls back to the internal cache
         * directory.
         */
        @Nullable
        String getCacheDirectory() {
            File external = context.getExternalCacheDir();
            File cacheDir = null != external ? external : context.getCacheDir();
            String directory = cacheDir.getAbsolutePath();
            return directory;
        }

        // Keeps only the part of the path that starts at the "Android" segment
        String trimToAndroidPath(String directory) {
            // For example, "/storage/emulated/0/Android/data/pkg/cache" becomes
            // "Android/data/pkg/cache". A path without "Android" is returned unchanged, and null
            // stays null.
            if (null == directory) {
                directory = null;
            } else {
                int i = directory.indexOf("Android");
                if (i >= 0) {
                    directory = directory.substring(i, directory.length());
                }
            }
            return directory;
        }

        String getFilePath() {
            return filePath;
        }

        void setPage(int page) {
            this.page = page;
        }

        boolean isLoading() {
            return loading;
        }

        public void reset() {
            synchronized (lock) {
                // Setting cancelled makes any callbacks still arriving from an in-flight capture
                // do nothing until generateScreenshot clears it again.
                cancelled = true;
                pendingAction = null;
                loading = false;
                filePath = null;
                callbacks.clear();
            }
        }
    }

    String getUserId(Context context) {
        // Returns the access key of the account for the given context.
        return BiliAccount.getInstance(context).getAccessKey();
    }

    String getShareChannelCode(String channel) {
        String channelCode = "";
        // Seven channel names map to fixed two-digit strings, and any other name yields the empty
        // string. A null channel throws NullPointerException because the switch is on a String.
        switch (channel) {
            case "SINA":
                channelCode = "11";
                break;
            case "WEIXIN":
                channelCode = "12";
                break;
            case "WEIXIN_MONMENT":
                channelCode = "13";
                break;
            case "QQ":
                channelCode = "14";
                break;
            case "QZONE":
                channelCode = "15";
                break;
            case "biliDynamic":
                channelCode = "17";
                break;
            case "biliIm":
                channelCode = "18";
                break;
        }
        return channelCode;
    }

    /**
     * Receives the outcome passed through notifyCallback. The success flag comes first and the
     * result string second.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess, String result);
    }
}
