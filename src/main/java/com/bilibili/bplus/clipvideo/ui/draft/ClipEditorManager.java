/*
 * Entry points for the short-video clip flow: they open the shared video editor on raw files, on a
 * recorded capture task or on a saved draft session, and route the edited result onward. Each
 * publish or edit entry first checks channel support through rejectIfUnavailable, then hands the
 * editor an EditCallback subclass. When editing finishes, that callback saves a
 * VideoClipEditSession and calls handleEditResult, which opens either the following publish page
 * or the editor launcher. startVideoMux later exports a saved session through the Muxer2
 * singleton. It returns an ExportController and reports progress, the exported file and a cover
 * thumbnail through an ExportCallback.
 */
package com.bilibili.bplus.clipvideo.ui.draft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.SchedulerProvider;
import app.player.ClipActionReporter;
import app.player.ToastUtils;
import app.player.RemoteConfig;
import app.player.CaptureRecordTask;
import app.player.DurationLimits;
import common.ClipPreferences;

import bolts.Task;

import com.bilibili.api.BiliConfig;
import com.bilibili.bplus.followingcard.api.entity.PublishMission;
import com.bilibili.bplus.clipvideo.ui.draft.event.EventFinishThis;
import com.bilibili.bplus.clipvideo.ui.edit.VideoCoverThumbnailActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.EditCallback;
import com.bilibili.studio.videoeditor.EditManager;
import com.bilibili.studio.videoeditor.VideoEditManager;
import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.capture.data.VideoClipRecordInfo;
import com.bilibili.studio.videoeditor.editor.EditLauncher;
import com.bilibili.studio.videoeditor.editor.editdata.EditDataConverter;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxListener;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

import tv.danmaku.android.log.BLog;

/**
 * Stateless holder of static helpers. All session state lives in VideoClipEditSession objects and
 * DraftStorage, not in this class.
 */
public class ClipEditorManager {
    /**
     * Fallback publish length in seconds, used only when the remote limit reads 0.
     * getPublishTimeLimit converts it to 120,000,000 microseconds.
     */
    private static final long DEFAULT_MAX_DURATION = 120L;
    /**
     * Minimum clip length in seconds. buildEditConfig and buildTimeLimit both turn it into 3 *
     * 1000 * 1000 = 3,000,000 microseconds.
     */
    private static final long VIDEO_MIN_DURATION = 3L;

    /**
     * Returns false only when the configured app secret equals that exact literal. Every publish
     * and edit entry point consults it through rejectIfUnavailable; startVideoMux does not.
     */
    public static boolean isChannelSupported() {
        return !BiliConfig.getAppSecret().equals("android_b");
    }

    public static void openSession(Activity activity, Bundle bundle, VideoClipEditSession session) {
        openEditSession(activity, bundle, session, false);
    }

    /**
     * A session with no edit info holds only an exported file, so it is republished as a single
     * raw file with an empty editData. Otherwise editing resumes from the saved edit info.
     * isRegenerate is later inverted and forwarded as the route's "extra_regenerate" flag.
     */
    public static void openEditSession(Activity activity, Bundle bundle, VideoClipEditSession session, boolean isRegenerate) {
        if (rejectIfUnavailable(activity)) {
            return;
        }

        if (session.getEditVideoInfo() == null) {
            publishSingleFile(activity, bundle, session.getTopics(), "", session.getVideoPath());
        } else {
            SessionEditCallback callback = new SessionEditCallback(
                    activity,
                    bundle,
                    session,
                    session.getTopics(),
                    isRegenerate);
            VideoEditManager.getInstance().startEdit(activity, session.getEditVideoInfo(), callback);
        }
    }

    /**
     * Any parse failure yields the default because every Exception is caught. For example, "42"
     * gives 42, while null, "abc" or "3000000000" (beyond int range) give defValue.
     */
    public static int parseIntOrDefault(String source, int defValue) {
        int result;
        try {
            result = Integer.parseInt(source);
        } catch (Exception e) {
            result = defValue;
        }
        return result;
    }

    public static void storeString(Context context, String value) {
        ClipPreferences.store(context, value);
    }

    /**
     * New sessions start with from set to 0. PublishEditCallback fills in everything else before
     * saving.
     */
    private static VideoClipEditSession createSession() {
        VideoClipEditSession session = new VideoClipEditSession();
        session.setFrom(0);
        return session;
    }

    public static long loadLong(Context context, String value) {
        return ClipPreferences.load(context, value);
    }

    /**
     * Two routes are possible. Contribute type 9297 re-inits the editor, posts EventFinishThis,
     * reports a "vc" click and opens the publish route by session key. Any other type reports a
     * "video" click and reopens the editor, but only if the session has edit info.
     */
    private static void handleEditResult(Context context, Bundle extras, VideoClipEditSession session, int videoType, long videoDuration, boolean isNew) {
        // contribute type 9297 goes to the following publish page
        if (videoType == 9297) {
            VideoEditManager.getInstance().init(context);
            EventBus.getDefault().post(new EventFinishThis());
            ClipActionReporter.reportNextClick("vc", videoDuration);
            // A null extras is replaced with an empty Bundle, so the router always receives a
            // bundle.
            Bundle args = extras == null ? new Bundle() : extras;
            Router.getGlobal()
                    .withContext(context)
                    .withExtras(args)
                    .withExtra("extra_session_key", session.getSessionKey())
                    .withExtra("extra_regenerate", isNew)
                    .getInstance("activity://following/publish");
        } else {
            EditVideoInfo info = session.getEditVideoInfo();
            if (info != null) {
                ClipActionReporter.reportNextClick("video", videoDuration);
                // When the edit needs a rendered video, the editor is opened and Muxer2 is started
                // right away with that info's mux settings. Otherwise the editor reads the
                // existing file.
                if (info.needMakeVideo()) {
                    EditLauncher.startEdit(context, info);
                    Muxer2.getInstance(context).setMuxInfo(info.getMuxInfo(context)).start();
                } else {
                    EditLauncher.startEditFromFile(context, info);
                }
            }
        }
    }

    /**
     * Builds fresh edit input from plain file paths, using the remote publish limit as the
     * per-clip maximum. ids become the topics that PublishEditCallback later stores on the new
     * session.
     */
    public static void publishClips(Activity activity, Bundle extras, ArrayList<String> ids, String editData, List<String> files) {
        if (rejectIfUnavailable(activity)) {
            return;
        }
        EditVideoInfo videoInfo = buildEditVideoInfo(files, getPublishTimeLimit());
        PublishEditCallback callback = new PublishEditCallback(activity, extras, ids);
        VideoEditManager.getInstance().startEdit(activity, videoInfo, callback);
    }

    public static void publishFromRequest(Activity activity, Bundle extras, ArrayList<String> ids, CaptureRecordTask request) {
        // A null request returns silently. Only the channel check shows a toast.
        if (rejectIfUnavailable(activity) || request == null) {
            return;
        }

        PublishMission.Sticker sticker = null;
        PublishMission.Bgm bgm = null;

        VideoClipRecordInfo clipRecordInfo = request.getClipRecordInfo();
        if (clipRecordInfo != null) {
            List<VideoClipRecordInfo.VideoClip> clips = clipRecordInfo.getVideoClips();
            if (clips != null && clips.size() > 0) {
                List<String> stickerIds = new ArrayList<>();
                List<String> bgmIds = new ArrayList<>();

                // Null clips and clips without usage info are skipped. Ids of 0 or below are
                // dropped, and duplicates are kept. For example, sticker ids 5, 0, 5 give ["5",
                // "5"].
                for (VideoClipRecordInfo.VideoClip clip : clips) {
                    if (clip != null) {
                        CaptureUsageInfo usageInfo = clip.getCaptureUsageInfo();
                        if (usageInfo != null) {
                            if (usageInfo.stickerId > 0) {
                                stickerIds.add("" + usageInfo.stickerId);
                            }
                            if (usageInfo.musicId > 0) {
                                bgmIds.add("" + usageInfo.musicId);
                            }
                        }
                    }
                }

                // An array is built only when at least one id was found. Otherwise sticker and bgm
                // stay null for the callback.
                if (stickerIds.size() > 0) {
                    sticker = new PublishMission.Sticker();
                    sticker.stickerIds = new String[stickerIds.size()];
                    stickerIds.toArray(sticker.stickerIds);
                }

                if (bgmIds.size() > 0) {
                    bgm = new PublishMission.Bgm();
                    bgm.bgmIds = new String[bgmIds.size()];
                    bgmIds.toArray(bgm.bgmIds);
                }
            }
        }
        PublishEditCallback callback = new PublishEditCallback(activity, extras, ids, sticker, bgm);
        // Limits are set on the request before startEditFromData, so the editor sees the publish
        // maximum and the 3-second minimum.
        request.setDurationLimits(buildEditConfig(request, getPublishTimeLimit()));
        VideoEditManager.getInstance().startEditFromData(activity, request, callback);
    }

    /**
     * Reuses and mutates the request's own DurationLimits when present, creating one only if it is
     * null. Only the small-video max and min are overwritten.
     */
    private static DurationLimits buildEditConfig(CaptureRecordTask request, long maxDuration) {
        DurationLimits editConfig = request.getDurationLimits();
        if (editConfig == null) {
            editConfig = new DurationLimits();
        }
        editConfig.setSmallVideoMax(maxDuration);
        editConfig.setSmallVideoMin(VIDEO_MIN_DURATION * 1000 * 1000);
        return editConfig;
    }

    // remote limit is given in seconds, the result is in microseconds
    private static long getPublishTimeLimit() {
        // The remote value is an int in seconds.
        int timeLimit = RemoteConfig.getInstance().getInt("vc_publish_timelimit");

        BLog.e("ClipEditorManager", timeLimit == 0 ? "maxDur = default " + DEFAULT_MAX_DURATION + "s" : "remote config dur = " + timeLimit + "s");

        // The long literal keeps the multiplication in long arithmetic, so large remote values do
        // not overflow int. For example, 60 gives 60,000,000, and 0 gives 120 * 1000 * 1000 =
        // 120,000,000.
        return timeLimit == 0 ? DEFAULT_MAX_DURATION * 1000 * 1000 : timeLimit * 1000L * 1000;
    }

    /**
     * Edit input for the plain-file path: source "small_video", the filtered file list, the time
     * limits, and caption, filter and record enabled.
     */
    private static EditVideoInfo buildEditVideoInfo(List<String> files, long maxDuration) {
        EditManager.EnterInfo inputInfo = new EditManager.EnterInfo();
        inputInfo.from = "small_video";
        inputInfo.files = buildFileInfos(files);
        inputInfo.timeLimit = buildTimeLimit(maxDuration);
        inputInfo.modelShow = buildModelShow();
        EditVideoInfo videoInfo = new EditVideoInfo(inputInfo);
        return videoInfo;
    }

    /**
     * Sets only min and clipMax. min is always 3,000,000, and clipMax is the microsecond value
     * passed in.
     */
    private static EditManager.TimeLimit buildTimeLimit(long maxDuration) {
        EditManager.TimeLimit timeLimit = new EditManager.TimeLimit();
        timeLimit.min = VIDEO_MIN_DURATION * 1000 * 1000;
        timeLimit.clipMax = maxDuration;
        return timeLimit;
    }

    private static EditManager.ModelShow buildModelShow() {
        EditManager.ModelShow modelShow = new EditManager.ModelShow();
        modelShow.caption = true;
        modelShow.filter = true;
        modelShow.record = true;
        return modelShow;
    }

    /**
     * Null or empty lists give an empty list, and null or empty paths are skipped. For example,
     * ["a.mp4", "", null] produces one FileInfo, for "a.mp4".
     */
    private static List<EditManager.FileInfo> buildFileInfos(List<String> files) {
        List<EditManager.FileInfo> fileInfos = files == null || files.size() == 0
                ? new ArrayList<>()
                : new ArrayList<>();
        if (files != null && files.size() != 0) {
            for (String path : files) {
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                EditManager.FileInfo fileInfo = new EditManager.FileInfo();
                fileInfo.filePath = path;
                fileInfo.bizFrom = 3;
                fileInfos.add(fileInfo);
            }
        }
        return fileInfos;
    }

    /**
     * Returns true after showing a short toast, and each caller then stops immediately.
     */
    private static boolean rejectIfUnavailable(Context context) {
        if (!isChannelSupported()) {
            ToastUtils.showShort(context, "该功能暂时无法使用");
            return true;
        }
        return false;
    }

    /**
     * Returns null, without calling the callback, when the key is empty, the callback is null, the
     * activity is finishing, no session is stored under the key, or the edit info cannot be
     * converted to mux settings.
     */
    public static ExportController startVideoMux(Activity activity, String sessionKey, ExportCallback callback) {
        if (TextUtils.isEmpty(sessionKey)) return null;
        if (callback == null) return null;
        if (activity.isFinishing()) return null;

        // The application context, not the activity, is used for DraftStorage and for the record
        // saves made later from the listener and the thumbnail task.
        Context context = activity.getApplicationContext();
        VideoClipEditSession session = DraftStorage.getSession(context, sessionKey);
        if (session == null) return null;

        MuxInfo muxInfo = EditDataConverter.convertToMuxInfo(activity, session.getEditVideoInfo());
        if (muxInfo == null) return null;

        ExportController controller;

        // Fixed export settings of 30 fps and 2,000,000 bps replace whatever the converter
        // produced.
        muxInfo.videoFps = 30;
        muxInfo.videoBitrate = 2000000;

        Muxer2.getInstance(activity).setMuxInfo(muxInfo).start();

        // Forwards muxer events to the caller's ExportCallback, with extra handling on success.
        MuxListener listener = new MuxListener() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onSuccess(String filePath) {
                // An empty path and a missing file are reported the same way, and in both cases
                // the session is left unchanged.
                if (TextUtils.isEmpty(filePath)) {
                    callback.onError("dest file not found");
                    return;
                }

                File dest = new File(filePath);
                if (!dest.exists()) {
                    callback.onError("dest file not found");
                    return;
                }

                // The exported path is saved on the session before the thumbnail step, so a draft
                // keeps the video even if thumbnail creation fails.
                session.setVideoPath(filePath);
                session.saveRecord(context);

                // With no stored thumbnail, ThumbnailTask builds one in the background and reports
                // success itself. Otherwise the stored cover is reported first, then the video.
                if (TextUtils.isEmpty(session.getThumbPath())) {
                    Task.callInBackground(new ThumbnailTask(context, session, dest, callback));
                } else {
                    callback.onThumbnailReady(new File(session.getThumbPath()));
                    callback.onSuccess(dest);
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onFailure(String msg) {
                callback.onError(msg);
            }
        };
        Muxer2.getInstance(activity).addListener(listener);

        // Every controller action goes through the same Muxer2 singleton obtained from the
        // activity, not through a captured instance.
        controller = new ExportController() {
            @Override
            public void start() {
                Muxer2.getInstance(activity).start();
            }

            @Override
            public void cancel() {
                Muxer2.getInstance(activity).cancel();
            }

            // This parameter shadows the outer ExportCallback. onReady runs synchronously, right
            // after the session is written to drafts.
            @Override
            public void saveDraft(MuxReadyCallback callback) {
                session.saveToDraft(context);
                callback.onReady();
            }

            @Override
            public void openCover() {
                Intent intent = VideoCoverThumbnailActivity.createIntent(activity, session.getSessionKey());
                activity.startActivity(intent);
            }

            // Detaches the listener added above, then removes stale drafts on a background thread.
            // After release the caller stops receiving mux events.
            @Override
            public void release() {
                Muxer2.getInstance(activity).removeListener(listener);
                Task.callInBackground(() -> {
                    DraftStorage.cleanupStaleDrafts(activity.getApplicationContext());
                    return null;
                });
            }
        };

        return controller;
    }

    /**
     * Wraps one path in a list. A null or empty path is added here but later skipped by
     * buildFileInfos, leaving the editor with no files.
     */
    public static void publishSingleFile(Activity activity, Bundle bundle, ArrayList<String> tpoics, String editData, String path) {
        ArrayList<String> files = new ArrayList<>();
        files.add(path);
        publishClips(activity, bundle, tpoics, editData, files);
    }

    /**
     * Publishes several paths with no topics.
     */
    public static void publishPaths(Activity activity, Bundle bundle, String editData, List<String> paths) {
        publishClips(activity, bundle, new ArrayList<>(), editData, paths);
    }

    /**
     * Passes null ids, which PublishEditCallback replaces with an empty topic list.
     */
    public static void publishRequest(Activity activity, Bundle bundle, CaptureRecordTask request) {
        publishFromRequest(activity, bundle, null, request);
    }

    /**
     * Signal that saveDraft has finished writing the session.
     */
    public interface MuxReadyCallback {
        void onReady();
    }

    /**
     * Handle returned by startVideoMux. release should be called to remove the mux listener
     * registered for this export.
     */
    public interface ExportController {
        void start();

        void cancel();

        void saveDraft(MuxReadyCallback callback);

        void openCover();

        void release();
    }

    /**
     * Callback for new content from files or a capture task. Each finished edit creates and saves
     * a brand-new session, optionally tagged with sticker and bgm usage.
     */
    private static class PublishEditCallback extends EditCallback {
        private ArrayList<String> topics;
        private PublishMission.Sticker sticker;
        private PublishMission.Bgm bgm;
        private Bundle extras;

        PublishEditCallback(Context context, Bundle extras, ArrayList<String> topics) {
            super(context);
            this.extras = extras;
            this.topics = topics;
            if (this.topics == null) {
                this.topics = new ArrayList<>();
            }
            this.sticker = null;
            this.bgm = null;
        }

        PublishEditCallback(Context context, Bundle extras, ArrayList<String> topics, PublishMission.Sticker sticker, PublishMission.Bgm bgm) {
            super(context);
            this.extras = extras;
            this.topics = topics;
            if (this.topics == null) {
                this.topics = new ArrayList<>();
            }
            this.sticker = sticker;
            this.bgm = bgm;
        }

        /**
         * The clip duration is divided by 1000 before it is stored, and divided by 1000 again for
         * reporting. For example, 15,000,000 is stored as 15,000 and reported as 15. Returning
         * true tells the editor the result was handled.
         */
        @Override
        public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {
            final long videoDuration = editVideoInfo.getEditVideoClip().getVideoDuration();
            VideoClipEditSession session = createSession();
            session.setEditVideoInfo(editVideoInfo, sticker, bgm);
            session.setTopics(topics);
            session.setLastEditTimestamp(System.currentTimeMillis());
            session.setVideoDuration(videoDuration / 1000);
            session.saveRecord(getContext());
            // isNew is always false on this path.
            handleEditResult(getContext(), extras, session, editVideoInfo.getContributeType(), session.getVideoDuration() / 1000, false);
            return true;
        }
    }

    /**
     * Callable run by Task.callInBackground. thumbFile holds the exported video: it is the
     * thumbnail source and the file passed to onSuccess.
     */
    private static class ThumbnailTask implements Callable<Void> {

        private File thumbFile;
        private ExportCallback callback;
        private Context context;
        private VideoClipEditSession session;

        public ThumbnailTask(Context context, VideoClipEditSession session, File file, ExportCallback callback) {
            this.context = context;
            this.thumbFile = file;
            this.callback = callback;
            this.session = session;
        }

        @Override
        public Void call() throws Exception {
            return generateThumbnail();
        }

        /**
         * Loads a frame from the exported video, writes it as a PNG into the session's draft
         * folder on the I/O scheduler, and delivers the result on the main scheduler.
         */
        public Void generateThumbnail() throws Exception {
            ThumbnailLoader.ThumbnailCallback thumbnailCallback = new ThumbnailLoader.ThumbnailCallback() {

                @Override
                public void onLoaded(Bitmap thumbnail) {
                    Observable.create(new Observable.OnSubscribe<File>() {

                        @Override
                        public void call(Subscriber<? super File> subscriber) {
                            writeThumbnail(subscriber);
                        }

                        void writeThumbnail(Subscriber<? super File> subscriber) {
                            try {
                                // The file name comes from DraftStorage, so each cover is placed
                                // in this session's own draft directory.
                                File thumb = new File(DraftStorage.getDraftDir(context, session.getSessionKey()), DraftStorage.generateCoverFileName());
                                try {
                                    thumb.createNewFile();
                                    try (FileOutputStream out = new FileOutputStream(thumb)) {
                                        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
                                        out.flush();
                                    }
                                } catch (IOException e) {
                                    // The early return keeps onNext and onCompleted from following
                                    // an error.
                                    subscriber.onError(e);
                                    return;
                                }

                                subscriber.onNext(thumb);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }

                    }).subscribeOn(SchedulerProvider.ioScheduler()).observeOn(SchedulerProvider.mainScheduler()).subscribe(new Subscriber<File>() {
                        @Override
                        public void onNext(File thumb) {
                            onSaved(thumb);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onComplete();
                            callback.onError("Error getting video thumbnail");
                        }

                        // Saving the thumbnail path lets a later startVideoMux on this session
                        // skip thumbnail generation. The thumbnail is reported before the video
                        // file.
                        void onSaved(File thumb) {
                            session.setThumbPath(thumb.getPath());
                            session.saveRecord(context);
                            callback.onThumbnailReady(thumb);
                            callback.onSuccess(thumbFile);
                        }
                    });
                }

                @Override
                public void onLoadFailed() {
                    callback.onComplete();
                }
            };
            ThumbnailLoader.loadThumbnail(thumbFile.getPath(), thumbnailCallback);
            return null;
        }
    }

    /**
     * Callback for resuming a saved session. It updates that same session rather than creating a
     * new one.
     */
    private static class SessionEditCallback extends EditCallback {

        private Bundle extras;
        private ArrayList<String> topics;
        private VideoClipEditSession session;
        private boolean regenerate;

        public SessionEditCallback(
                Context context,
                Bundle extras,
                VideoClipEditSession session,
                ArrayList<String> topics,
                boolean regenerate) {
            super(context);
            this.extras = extras;
            this.session = session;
            this.topics = topics;
            if (topics == null) {
                this.topics = new ArrayList<>();
            }
            this.regenerate = regenerate;
        }

        @Override
        public boolean onEditVideoFinish(EditVideoInfo editVideoInfo) {
            final long videoDuration = editVideoInfo.getEditVideoClip().getVideoDuration();
            // Unlike PublishEditCallback, this path sets the edit info without sticker or bgm
            // data.
            session.setEditVideoInfo(editVideoInfo);
            session.setTopics(topics);
            session.setLastEditTimestamp(System.currentTimeMillis());
            session.setVideoDuration(videoDuration / 1000);
            // Clearing the thumbnail, video path and cover time means the next startVideoMux
            // re-exports the video and generates a new thumbnail for the edited content.
            session.setThumbPath("");
            session.setVideoPath("");
            session.setCoverTime(0);
            session.saveRecord(getContext());
            // isNew is the inverse of regenerate, so a regenerate request reaches the publish
            // route as false.
            handleEditResult(getContext(), extras, session, editVideoInfo.getContributeType(), session.getVideoDuration() / 1000, !regenerate);
            return true;
        }
    }

    /**
     * On a successful export, onThumbnailReady is called before onSuccess. On the
     * thumbnail-generation path, failures report onComplete, sometimes followed by onError.
     */
    public interface ExportCallback {
        void onStart();

        void onProgress(int progress);

        void onSuccess(File file);

        void onError(String err);

        void onThumbnailReady(File thumb);

        void onCancel();

        void onComplete();
    }
}
