/*
 * Builds a Meicam NvsTimeline from the current MuxInfo and compiles it into the output file,
 * reporting start, progress, success, failure and cancel to registered MuxListeners on the main
 * thread. One shared instance holds the mux data, the timeline and the status flags. Callers set
 * the MuxInfo and then call start, which runs startReal on the main looper after a 600 ms delay.
 * startReal assembles the video track, effects, music, recordings, captions, stickers, transitions
 * and scene effects, then starts compilation, and the compile callback routes to
 * onCompileFinished2 or onCompileFailed2. A failed first attempt (a compile failure or an invalid
 * output file) retries once with the soft encoder flag forced; a second failure is reported as
 * final and the output file is deleted.
 */
package com.bilibili.studio.videoeditor.help.mux;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import common.EncoderSelector;
import app.player.ErrorReporter2;
import app.player.CommonReportParams;
import app.player.EditUtils;
import app.player.Transform2DFxHelper;
import app.player.VideoUtils;
import app.player.VisualEffectTrackDelegate;

import com.alibaba.fastjson.JSON;
import com.bilibili.studio.videoeditor.EditManager;
import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.capture.draft.DraftManager;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectsInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.ms.MeicamSdkLoader;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 视频后台合成
 * 1、通知失败、成功、进度更新
 * 2、MuxInfo做数据的对象的唯一存储
 */
public class Muxer2 {

    private static final String TAG = "MuxerImpl";
    /**
     * Listeners are notified by iterating this list, mostly inside Runnables posted to
     * mainHandler. addListener removes a listener before adding it, so each listener appears at
     * most once.
     */
    private List<MuxListener> listeners = new ArrayList<>();

    /**
     * Created anew by each startReal attempt and dropped by releaseTimeline after success, failure
     * or cancel.
     */
    private NvsTimeline timeline;

    private MuxInfo muxInfo;
    /**
     * Guards start and startForSoftEncoder against starting twice. Every failure path,
     * onCompileFinished2, onCompileFailed2 and cancel clear it.
     */
    private boolean mIsProcessing;
    /**
     * Set by any build or compile failure and cleared at the top of startReal. While it is set,
     * progress updates are dropped and addListener replays a failure.
     */
    private boolean mCompileError = false;
    /**
     * Set by cancel and cleared by startReal, so a finish callback that arrives after a cancel
     * skips result checking and notification.
     */
    private boolean mIsCanceled = false;
    /**
     * Set only after a verified successful compile, so listeners added later still receive
     * onSuccess.
     */
    private boolean mIsSucceeded = false;

    /**
     * Zero for the first attempt launched by start and one after startForSoftEncoder. Once it is
     * nonzero, startReal skips encoder selection and the next failure is final.
     */
    private int softEncoderAttempts;

    /**
     * Stays null if SDK initialization throws in the constructor, in which case startReal reports
     * a compile failure.
     */
    private NvsStreamingContext streamingContext;
    private Context appContext;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that cancel can remove a start that is still waiting out its delay.
     */
    private Runnable pendingStart;


    /**
     * Initializes the SDK only when no streaming context exists yet. If initialization throws
     * NullPointerException or UnsatisfiedLinkError, the error is reported and the constructor
     * returns early with both context fields left null.
     */
    private Muxer2(Context context) {
        if (NvsStreamingContext.getInstance() == null) {
            try {
                MeicamSdkLoader.initSdk(context.getApplicationContext());
            } catch (NullPointerException e) {
                BLog.e(TAG, e.getMessage());
                ErrorReporter2.report(e);
                return;
            } catch (UnsatisfiedLinkError e) {
                BLog.e(TAG, e.getMessage());
                ErrorReporter2.report(e);
                return;
            }
        }

        streamingContext = NvsStreamingContext.getInstance();
        appContext = context.getApplicationContext();
    }


    /**
     * Lazily created and shared by both getInstance overloads, so the context passed on the first
     * call decides the setup.
     */
    private static Muxer2 instance;

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore their
     * argument.
     */
    public static synchronized Muxer2 getInstance(Context context) {
        if (instance == null) {
            instance = new Muxer2(context);
        }
        return instance;
    }

    /**
     * The constructor keeps only the application context, so the passed Activity is not stored.
     */
    public static synchronized Muxer2 getInstance(Activity activity) {
        if (instance == null) {
            instance = new Muxer2(activity);
        }
        return instance;
    }


    /**
     * If no compile is running, the last outcome is replayed. The replay goes to every registered
     * listener, not just the new one, and it also releases the timeline.
     */
    public void addListener(@NonNull MuxListener listener) {
        removeListener(listener);
        listeners.add(listener);
        if (!mIsProcessing) {
            if (mCompileError) {
                notifyCompileFailed();
            }
            if (mIsSucceeded) {
                notifySucceeded();
            }
        }
    }

    /**
     * Null is ignored, and removing a listener that was never added changes nothing.
     */
    public void removeListener(@NonNull MuxListener listener) {
        if (listener == null) {
            return;
        }
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 每次都调用start就可以开始了
     */
    public Muxer2 setMuxInfo(MuxInfo muxerInfo) {
        // Also records the data in EditManager; the returned this lets callers chain start().
        this.muxInfo = muxerInfo;
        EditManager.getInstance().recordMuxerData(muxInfo);
        return this;
    }


    public void cancel() {
        BLog.e(TAG, "start cancel");
        // Removing pendingStart stops a delayed startReal from running after the cancel. The flag
        // makes a later finish callback do nothing.
        mIsCanceled = true;
        if (pendingStart != null) {
            mainHandler.removeCallbacks(pendingStart);
        }
        streamingContext.stop(2);
        mIsProcessing = false;
        releaseTimeline();
        // onCancel is called directly on the caller's thread, not posted to mainHandler like the
        // other notifications.
        for (MuxListener listener : listeners) {
            listener.onCancel();
        }
    }


    /**
     * 开始编译
     */
    public void start() {
        BLog.e(TAG, "start mIsProcessing: " + mIsProcessing);
        // Calls made while a compile or a pending start is active are ignored.
        if (mIsProcessing) {
            return;
        }
        // Set before the delay, so a second start during the 600 ms wait is a no-op.
        mIsProcessing = true;
        // Resetting to zero makes the first attempt ask EncoderSelector and allows one
        // soft-encoder retry.
        softEncoderAttempts = 0;
        pendingStart = new Runnable() {
            @Override
            public void run() {
                startReal();
            }
        };
        // startReal is marked UiThread, so it is posted to the main looper and not run inline.
        mainHandler.postDelayed(pendingStart, 600);
    }

    /**
     * 是否编码中
     */
    public boolean isProcessing() {
        return mIsProcessing;
    }


    /**
     * Uses the current SDK instance rather than the field. Because timeline is nulled, a repeated
     * call only clears the cached resources again.
     */
    public void releaseTimeline() {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext != null) {
            if (timeline != null) {
                streamingContext.removeTimeline(timeline);
                timeline = null;
            }
            streamingContext.clearCachedResources(false);
        }
    }

    /**
     * The timeline is released at once, and the failure message is delivered to all listeners
     * later on the main thread.
     */
    private void notifyCompileFailed() {
        releaseTimeline();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MuxListener listener : listeners) {
                    listener.onFailure("onCompileFailed");
                }
            }
        });
    }

    /**
     * dstMediaPath is read when the Runnable runs, so it reflects the MuxInfo held at delivery
     * time.
     */
    private void notifySucceeded() {
        releaseTimeline();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MuxListener listener : listeners) {
                    listener.onSuccess(muxInfo.dstMediaPath);
                }
            }
        });
    }

    public MuxInfo getMuxInfo() {
        return muxInfo;
    }

    /**
     * Progress is posted to the main thread unless a compile error is already flagged.
     */
    private void notifyProgress(final int progress) {
        BLog.e(TAG, "onCompileProgress: " + progress + " mCompileError: " + mCompileError);
        if (mCompileError) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MuxListener listener : listeners) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /**
     * Runs only while no compile is marked in progress. onCompileFinished2 and onCompileFailed
     * clear the flag before calling here.
     */
    private void startForSoftEncoder() {
        // Both callers clear mIsProcessing first, so this guard only stops a retry when another
        // start has already taken over.
        if (mIsProcessing) {
            return;
        }

        mIsProcessing = true;

        // Raising the count from 0 to 1 makes startReal pass the soft-encoder flag and makes the
        // next failure final.
        softEncoderAttempts++;
        BLog.e(TAG, "startForSoftEncoder");
        // Posted rather than called directly, so the new attempt starts after the current compile
        // callback has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startReal();
            }
        });
    }

    @UiThread
    private void startReal() {
        BLog.e(TAG, "startReal start");
        // Resets every per-attempt flag, so an earlier error, cancel or success does not leak into
        // this attempt.
        mIsProcessing = true;
        mIsCanceled = false;
        mIsSucceeded = false;
        mCompileError = false;

        EditManager.getInstance().recordMuxerData(muxInfo);
        BLog.e(TAG, "mMuxInfo: " + JSON.toJSONString(muxInfo));

        // Saves the recording paths under the destination path before building. onCompileFinished2
        // removes them once compilation finishes.
        if (muxInfo != null && muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0) {
            List<String> audioRecordFxPathList = new ArrayList<>();
            for (RecordInfo recordInfo : muxInfo.recordInfoList) {
                audioRecordFxPathList.add(recordInfo.getPath());
            }
            VideoUtils.saveVideoRecord(appContext, muxInfo.dstMediaPath, audioRecordFxPathList);
        }

        BLog.e(TAG, "mNvsStreamingContext: " + streamingContext);
        // Each build check below follows the same pattern: clear the processing flag, mark the
        // error, notify failure (which releases any partly built timeline) and return.
        if (null == streamingContext) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        // Requires at least one clip and a non-empty destination path. Clip list, size and frame
        // rate come only from MuxInfo.
        if (muxInfo == null || muxInfo.bClipList == null || muxInfo.bClipList.size() == 0 || TextUtils.isEmpty(muxInfo.dstMediaPath)) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        BLog.e(TAG, "mMuxInfo.videoWidth" + muxInfo.videoWidth + " height:" + muxInfo.videoHeight);

        timeline = EditUtil.createTimeline(streamingContext, muxInfo.videoWidth, muxInfo.videoHeight, muxInfo.videoFps);
        BLog.e(TAG, "build timeline, nvsTimeline: " + timeline);

        if (null == timeline) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        // All clip, transform, volume, filter, effect, transition and scene-effect work targets
        // this single video track.
        NvsVideoTrack nvsVideoTrack = timeline.appendVideoTrack();

        BLog.e(TAG, "append video track, nvsVideoTrack: " + nvsVideoTrack);
        if (nvsVideoTrack == null) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        boolean buildOk = EditUtil.setBClipListToVideoTrack(nvsVideoTrack, muxInfo.bClipList);
        BLog.e(TAG, "set clip to video track, buildOk: " + buildOk);
        if (!buildOk) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        if (EditUtils.isListNotEmpty(muxInfo.transform2DFxInfoList)) {
            // The transform list is normalized in place before it is applied to the clips.
            Transform2DFxHelper.normalize(muxInfo.transform2DFxInfoList);
            buildOk = EditUtil.updateTrackTransform2D(nvsVideoTrack, muxInfo.transform2DFxInfoList);
            BLog.e(TAG, "set transform2dfx to video clips, buildOk: " + buildOk);
            if (!buildOk) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        //调整视频音量
        nvsVideoTrack.setVolumeGain(muxInfo.nativeVolumn, muxInfo.nativeVolumn);

        // 主题
        EditThemeClip editThemeClip = muxInfo.editInfoTheme.getEditThemeClip();
        // A theme is optional; the theme clip is applied only when MuxInfo carries one.
        if (editThemeClip != null) {
            buildOk = EditUtil.setEditThemeToTimeline(timeline, editThemeClip);
            BLog.e(TAG, "set theme to timeline, buildOk: " + buildOk);
            if (!buildOk) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        // 视觉特效
        if (null != muxInfo.editVisualEffectsInfo && !VisualEffectTrackDelegate.bindByTimeline(nvsVideoTrack, muxInfo.editVisualEffectsInfo)) {
            mIsProcessing = false;
            mCompileError = true;
            notifyCompileFailed();
            return;
        }

        // 滤镜
       EditFxFilterInfo filterInfo = muxInfo.editFxFilterInfo;
       if (filterInfo != null) {
           buildOk = EditUtil.setFilterInfoToTimeline(nvsVideoTrack, filterInfo);
           BLog.e(TAG, "set filter to video clip, buildOk: " + buildOk);
           if (!buildOk) {
               mIsProcessing = false;
               mCompileError = true;
               notifyCompileFailed();
               return;
           }
       }
        
        // 音乐
        EditorMusicInfo editorMusicInfo = muxInfo.editorMusicInfo;
        // Music gets its own audio track, appended before any recording track. The inner braces
        // only create a scope.
        if (editorMusicInfo != null && editorMusicInfo.bMusicList != null && editorMusicInfo.bMusicList.size() > 0) {
            {
                NvsAudioTrack nvsAudioTrack = timeline.appendAudioTrack();
                BLog.e(TAG, "[music] append audio track nvsAudioTrack: " + nvsAudioTrack);

                if (nvsAudioTrack == null) {
                    mIsProcessing = false;
                    mCompileError = true;
                    notifyCompileFailed();
                    return;
                }

                // The native volume is passed along so the music setup can balance against the
                // clips' original audio.
                buildOk = EditUtil.setMusicInfoToTimeline(streamingContext, nvsVideoTrack, nvsAudioTrack, muxInfo.editorMusicInfo, muxInfo.nativeVolumn);
                BLog.e(TAG, "set music to audiotrack, buildOk: " + buildOk);
                if (!buildOk) {
                    BLog.e(TAG, "set music to audiotrack failed  editorMusicInfo =" + editorMusicInfo);
                    //检查音频文件
                    for (BMusic bMusic : editorMusicInfo.bMusicList) {
                        // On failure, each music path is logged with its existence and AV file
                        // info to help diagnosis before the attempt is failed.
                        if (TextUtils.isEmpty(bMusic.localPath)) {
                            BLog.e(TAG, "check music file : file path = " + bMusic.localPath);
                        } else {
                            BLog.e(TAG, "check music file : file path =  " + bMusic.localPath + " , exist = " + new File(bMusic.localPath).exists() + " , avFileInfo = " + streamingContext.getAVFileInfo(bMusic.localPath));
                        }
                    }
                    mIsProcessing = false;
                    mCompileError = true;
                    notifyCompileFailed();
                    return;
                }
            }
        }

        // 配音
        List<RecordInfo> recordInfoList = muxInfo.recordInfoList;
        // Recordings get a second audio track, appended after the music track when music is
        // present.
        if (recordInfoList != null && recordInfoList.size() > 0) {
            NvsAudioTrack nvsAudioTrack = timeline.appendAudioTrack();
            BLog.e(TAG, "[record] append audio track nvsAudioTrack: " + nvsAudioTrack);

            if (nvsAudioTrack == null) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }

            buildOk = EditUtil.setRecordInfoToAudioTrack(recordInfoList, nvsAudioTrack, nvsVideoTrack, muxInfo.nativeVolumn);
            BLog.e(TAG, "set record to timeline, buildOk: " + buildOk);
            if (!buildOk) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        // 字幕
        List<CaptionInfo> captionInfoList = muxInfo.captionInfoList;
        // Captions supplied in MuxInfo are applied. Otherwise the else branch strips theme
        // captions from the timeline.
        if (captionInfoList != null && captionInfoList.size() > 0) {
            buildOk = EditUtil.setCaptionInfoToTimeline(captionInfoList, timeline);
            BLog.e(TAG, "set caption to timeline, buildOK: " + buildOk);
            if(!buildOk){
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        } else {
            NvsTimelineCaption nvsTimelineCaption = timeline.getFirstCaption();
            // removeCaption returns the next caption. The loop stops at the first caption whose
            // theme role is not valid, so later theme captions stay in place.
            while (nvsTimelineCaption != null && ThemeUtils.isValidThemeRole(nvsTimelineCaption.getRoleInTheme())) {
                nvsTimelineCaption = timeline.removeCaption(nvsTimelineCaption);
            }
        }
        
        // 贴纸
        List<EditFxStickerClip> fxStickerClips = muxInfo.editFxStickerClips;
        if (!EditUtils.isListEmpty(fxStickerClips)) {
            buildOk = EditUtil.setFxStickerToTimeline(timeline, fxStickerClips);
            if (!buildOk) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        // 转场
        List<TransitionInfo> transitionInfoList = muxInfo.transitionInfoList;
        if (!EditUtils.isListEmpty(transitionInfoList)) {
            // bClipList is passed so each transition can be placed against the clip sequence
            // already on the track.
            buildOk = EditUtil.setTransitionsToTrack(nvsVideoTrack, transitionInfoList, muxInfo.bClipList);
            BLog.e(TAG, "set transition to timeline, buildOK: " + buildOk);
            if(!buildOk){
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        if (EditUtils.isListNotEmpty(muxInfo.sceneFxInfoList)) {
            buildOk = EditUtil.setSceneFxToTimeline(appContext, nvsVideoTrack, muxInfo.sceneFxInfoList, null);
            BLog.e(TAG, "set scenFxInfo to video clips, buildOk: " + buildOk);
            if (!buildOk) {
                mIsProcessing = false;
                mCompileError = true;
                notifyCompileFailed();
                return;
            }
        }

        BLog.e(TAG, "onMediaStart");
        // The same report call receives 1 here, 2 in onCompileFinished2 and 3 in onCompileFailed2.
        CommonReportParams.reportReturnStartTime(1);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MuxListener listener : listeners) {
                    listener.onStart();
                }
            }
        });

        // Installed on every attempt, replacing the callback of any earlier attempt.
        streamingContext.setCompileCallback(new NvsStreamingContext.CompileCallback() {
            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                onCompileFinished2();
            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                // On the first attempt the processing flag is cleared so startForSoftEncoder's
                // guard lets the retry through; on the retry the failure becomes final.
                int count = softEncoderAttempts;
                if (count == 0) {
                    mIsProcessing = false;
                    startForSoftEncoder();
                } else {
                    onCompileFailed2();
                }
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int i) {
                notifyProgress(i);

            }
        });


        // A nonzero bitrate replaces the whole configuration. Otherwise the existing configuration
        // is kept, the audio bitrate is set and any bitrate left from an earlier compile is
        // removed.
        if (muxInfo.videoBitrate != 0) {
            Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
            hashtable.put("bitrate", muxInfo.videoBitrate);
            hashtable.put("audio bitrate", 320000);
            streamingContext.setCompileConfigurations(hashtable);
        } else {
            Hashtable<String, Object> hashtable = streamingContext.getCompileConfigurations();
            if (hashtable != null) {
                hashtable.put("audio bitrate", 320000);
                hashtable.remove("bitrate");
                streamingContext.setCompileConfigurations(hashtable);
            }
        }

        streamingContext.setCustomCompileVideoHeight(muxInfo.videoHeight);

        // One means soft. Example: on the first attempt, if selectEncoder returns 0 the value
        // becomes 0 (hardware); on a retry it stays 1 regardless.
        int isSoft = 1;
        if (softEncoderAttempts != 0) {
            BLog.e(TAG, "soft encoder");
        } else {
            int errorCode = EncoderSelector.selectEncoder(muxInfo.videoWidth, muxInfo.videoHeight);
            if (errorCode != 0) {
                BLog.e(TAG, "soft encoder:" + errorCode);
            } else {
                BLog.e(TAG, "hardware encoder:" + errorCode);
                isSoft = 0;
            }
        }

        // Compiles from 0 to the full timeline duration into dstMediaPath. The call returns before
        // compilation ends, and results arrive through the callback above.
        streamingContext.compileTimeline(timeline, 0, timeline.getDuration(), muxInfo.dstMediaPath,
                256, 2, isSoft);

        BLog.e(TAG, "startReal end");
    }

    private void onCompileFinished2() {
        BLog.e(TAG, "onCompileFinished mIsCanceled: " + mIsCanceled);

        // Cleared before any result handling, so the retry through startForSoftEncoder below
        // passes its guard.
        mIsProcessing = false;
        CommonReportParams.reportReturnStartTime(2);
        releaseTimeline();
        EditManager.getInstance().recordMuxerData(muxInfo);
        // Removes the recording paths saved for this destination in startReal.
        if (muxInfo != null && muxInfo.recordInfoList != null && muxInfo.recordInfoList.size() > 0) {
            VideoUtils.removeVideoRecord(appContext, muxInfo.dstMediaPath);
        }

        // When the compile was cancelled, cleanup still runs but no listener is told of a result.
        if (!mIsCanceled) {
            boolean result = true;
            // The output counts as good only if the path is non-empty, the file exists, its length
            // is nonzero and no compile error is flagged.
            if (TextUtils.isEmpty(muxInfo.dstMediaPath)) {
                result = false;
                BLog.e(TAG, "mux fail : mMuxInfo.dstMediaPath is empty");
            } else {
                File file = new File(muxInfo.dstMediaPath);
                if (!file.exists()) {
                    result = false;
                    BLog.e(TAG, "mux fail : file not exist");
                } else if (file.length() == 0) {
                    result = false;
                    BLog.e(TAG, "mux fail : file length=0");
                }
            }
            if (mCompileError) {
                result = false;
                BLog.e(TAG, "mux fail : mCompileError");
            }

            // On success the draft is cleared, the output path is saved and onSuccess is posted to
            // every listener.
            if (result) {
                mIsSucceeded = true;
                DraftManager.getInstance().clearDraft(appContext);
                VideoUtils.saveGeneratedVideoPath(appContext, muxInfo.dstMediaPath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (MuxListener listener : listeners) {
                            listener.onSuccess(muxInfo.dstMediaPath);
                        }
                    }
                });
            } else {
                // A bad output on the first attempt retries with the soft encoder; after the retry
                // it is a final failure.
                if (softEncoderAttempts == 0) {
                    startForSoftEncoder();
                } else {
                    onCompileFailed2();
                }
            }
        }
    }

    /**
     * Handles the final failure: flags the error so late listeners get a replay, notifies
     * listeners and deletes any partial output file.
     */
    private void onCompileFailed2() {
        mIsProcessing = false;
        mCompileError = true;
        CommonReportParams.reportReturnStartTime(3);
        BLog.e(TAG, "onCompileFailed");
        releaseTimeline();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MuxListener listener : listeners) {
                    listener.onFailure("onCompileFailed");
                }
            }
        });

        if (!TextUtils.isEmpty(muxInfo.dstMediaPath)) {
            File file = new File(muxInfo.dstMediaPath);
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    // An exception from deleting the file is reported but not rethrown, so the
                    // failure notification already posted still stands.
                    ErrorReporter2.report(e);
                }
            }
        }
    }

}
