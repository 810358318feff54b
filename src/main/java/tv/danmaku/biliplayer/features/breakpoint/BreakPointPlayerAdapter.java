/*
 * Tracks where the viewer is in a video and acts on it. Player events for page changes,
 * play/pause, seeks and the first start after prepare drive the logic. The adapter offers a toast
 * to resume from a saved point. It saves progress locally through the av or bangumi stores and
 * reports it through HistoryReporter. The nested PlayedTimer measures playing time without pauses,
 * which feeds both the stored entity and the reported seconds. handleOnPrepared records the cid
 * now shown, seeks or shows a tip, and arms message 20202, which saves again every period while
 * playing. On activity stop and finish, the position is reported and also handed back as the
 * activity result.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AppResources14;
import app.player.DanmakuCache;
import app.player.EventHub;
import app.player.PlayerRouting;
import app.player.PlayerContext2;
import app.player.TimeFormat2;

import com.bilibili.playerdb.basic.PlayerDBEntity;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.InteractParams;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.toast2.PlayerToast;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class BreakPointPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    /**
     * The first save is posted this long after prepare; each later one from message 20202 waits
     * one extra second.
     */
    private static final long BREAK_POINT_SAVE_PERIOD_MS = 30000L;
    private static final String TAG = "BreakPointPlayerAdapter";
    /**
     * Cid last seen by handleOnPrepared; 0 before the first prepare, which makes PlayerMethodsSeek
     * defer its target instead of seeking.
     */
    private long mCidShowing;
    private HistoryReporter mCloudStorage;
    /**
     * Cached duration in milliseconds; 0 means unknown, and message 10001 clears it so the next
     * reader fetches it again.
     */
    private int mDuration;
    private PlayedTimer mPlayedTimer;
    /**
     * Position taken in onActivityPause, used by getBreakPointPosition when the live position
     * reads 0 or less while the activity is finishing.
     */
    private int mPositionBeforeDestroy;
    /**
     * Seek target received before any cid was shown; handleOnPrepared applies it once and resets
     * it to 0.
     */
    private int mSeekOnPrepared;
    /**
     * Set from whether player params existed at activity creation; both tip methods return early
     * when it is false.
     */
    private boolean mIsBreakPointSupported;
    /**
     * Becomes true on the first play toggle, letting a position of 0 still be reported once
     * playback has started.
     */
    private boolean mEverStart = false;
    /**
     * The resume toast currently posted; the next handleOnPrepared dismisses and clears it.
     */
    private PlayerToast mLastBreakPointToast = null;

    /**
     * Measures real playing time as elapsed time since start minus all pauses. A field value of 0
     * means "not set", so start, pause and resume only act on that state.
     */
    private static class PlayedTimer {

        private long startTime = 0; // 当前视频第一次开始播放的时间
        private long pauseTime = 0; // 在播放过程中，暂停时记录；
        private long pausedTotal = 0; // 在播放过程中，累计暂停的时长

        /**
         * 调用此函数表示视频播放开始
         */
        public void start() {
            // Clearing first keeps pause time from an earlier run from being subtracted after a
            // restart.
            reset();
            startTime = getElapsedRealtime();
        }

        public void reset() {
            pausedTotal = 0;
            startTime = 0;
            pauseTime = 0;
        }

        /**
         * 视频暂停时调用。
         * 此方法可以被多次调用，只有第一次调用有效。
         */
        public void pause() {
            if (pauseTime == 0) {
                pauseTime = getElapsedRealtime();
            }
        }

        /**
         * 暂停后继续播放时调用此函数
         */
        public void resume() {
            if (pauseTime > 0) {
                // Folds the finished pause into the total. For example, a pause at 5000 ms resumed
                // at 7000 ms adds 2000 ms.
                pausedTotal += (getElapsedRealtime() - pauseTime);
                pauseTime = 0;
            }
        }

        public boolean isStarted() {
            return startTime > 0;
        }

        /**
         * 计算播放了的视频时长，排除了暂停的时长
         *
         * @return 实际播放的视频时长，单位毫秒
         */
        public long getPlayedTime() {
            if (startTime <= 0) {
                BLog.e("PlayedTimer", "start() not called.");
                return 0;
            }

            long playTime;
            final long now = getElapsedRealtime();
            playTime = now - startTime;
            // Example: start 1000, an earlier pause total of 2000, paused again at 8000, now 9000
            // gives 8000 minus 1000 minus 2000, which is 5000 ms.
            if (pauseTime > 0) {
                playTime -= (now - pauseTime);
            }
            playTime -= pausedTotal;

            return playTime;
        }

        /**
         * 开机到现在的时间（包括休眠时间）
         */
        private long getElapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    }

    public BreakPointPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // onEvent dispatches by comparing the event name against these strings.
        registerEvent(
                this,
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventPlayPauseToggle",
                "BasePlayerEventMusicServiceUnbind",
                "DemandPlayerEventBreakPointSeek",
                "PlayerMethodsSeek",
                "DemandPlayerEventFirstStartAfterPrepared");
    }

    @Override
    public void onActivityCreate(final Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        PlayerParams playerParams = getPlayerParams();
        mIsBreakPointSupported = playerParams != null;
        // A new reporter is created each time the activity is created; feedCurrentPosition reports
        // through it.
        mCloudStorage = new HistoryReporter();
    }

    @Override
    public boolean onHandleMessage(final Message msg) {
        boolean result;
        switch (msg.what) {
            case 10001:
                // The message still goes to super; only the cached duration is dropped here.
                mDuration = 0; // Reset the cached duration
                result = super.onHandleMessage(msg);
                break;
            case 20202:
                savePlayHistory();
                // Removing queued copies before re-arming keeps at most one 20202 pending. The
                // chain stops the first time it fires while not playing.
                removeMessages(20202);
                if (isPlaying()) {
                    getHandler().sendEmptyMessageDelayed(20202, BREAK_POINT_SAVE_PERIOD_MS + 1000);
                }
                result = true;
                break;
            default:
                result = super.onHandleMessage(msg);
        }
        return result;
    }

    @Override
    public void onEvent(final String event, final Object... args) {
        if (event.equals("BasePlayerEventPlayingPageChanged")) {
            // Expects the new page index as an Integer in args[0]; anything else is ignored.
            if (args == null || args.length < 1 || !(args[0] instanceof Integer)) {
                return;
            }
            final int newPageIndex = (Integer) args[0];
            PlayerParams playerParams = getPlayerParams();
            if (playerParams == null || playerParams.videoParams == null
                    || playerParams.videoParams.getResolveParamsArray() == null || newPageIndex < 0
                    || newPageIndex >= playerParams.videoParams.getResolveParamsArray().length) {
                return;
            }
            ResolveResourceParams resolveResourceParams = playerParams.videoParams
                    .getResolveParamsArray()[newPageIndex];
            if (resolveResourceParams == null) {
                return;
            }
            // Saves and reports with the resolve params at the new index, then resets the timer.
            // The next play toggle then restarts timing for that page.
            savePlayHistory(playerParams, resolveResourceParams);
            feedCurrentPosition(resolveResourceParams);
            if (mPlayedTimer != null) {
                mPlayedTimer.reset();
            }
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            if (args == null || args.length < 1 || !(args[0] instanceof Boolean)) {
                return;
            }

            boolean state = (Boolean) args[0];
            // The timer is created and started on the first toggle of either state. If that first
            // toggle is a pause, it starts and is paused at once.
            if (mPlayedTimer == null) {
                mPlayedTimer = new PlayedTimer();
            }
            if (!mPlayedTimer.isStarted()) {
                mPlayedTimer.start();
            }
            if (state) {
                // 播放
                mPlayedTimer.resume();
                mEverStart = true;
            } else {
                // 暂停
                mPlayedTimer.pause();
            }
        } else if ("BasePlayerEventMusicServiceUnbind".equals(event)) {
            // Reports only when the app is in the background.
            if (PlayerAdapterHelper.isAppBackground(this)) {
                feedCurrentPosition();
            }
        } else if ("PlayerMethodsSeek".equals(event)) {
            int position =
                    (args.length > 0 && args[0] instanceof Integer) ? ((Integer) args[0]) : -1;
            if (position >= 0) {
                if (mCidShowing > 0) {
                    seek(position);
                } else {
                    mSeekOnPrepared = position;
                }
            }
        } else if ("DemandPlayerEventFirstStartAfterPrepared".equals(event)) {
            handleOnPrepared();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Fills the cached duration only if it is still unknown.
        if (mDuration == 0) {
            mDuration = getDuration();
        }
    }

    @Override
    public void beforeActivityFinish() {
        super.beforeActivityFinish();
        // The result is set before finishing so the caller receives cid, progress, episode id and
        // played time.
        setResult();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Both values are cached here because later readers such as getBreakPointPosition may run
        // after playback state is gone.
        mPositionBeforeDestroy = getCurrentPosition();
        mDuration = getDuration();
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        Activity activity = getActivity();
        // With an activity, the position is both reported and saved. Without one, it is only
        // reported, and only when background music playback is off, which is the default.
        if (activity != null) {
            feedCurrentPosition();
            savePlayHistory();
        } else {
            PlayerParams playerParams = getPlayerParams();
            if (playerParams == null) {
                return;
            }
            ParamsBundle paramsBundle = ParamsBundle.fromParams(playerParams);
            boolean continue_playing_under_background =
                    (Boolean) paramsBundle.getValue(
                            "bundle_key_player_params_controller_enable_background_music"
                            , false);
            if (!continue_playing_under_background) {
                feedCurrentPosition();
            }
        }
    }

    protected void showBreakPointTips() {
        PageSelector paramsHolder = getPlayerParamsHolder();
        if (paramsHolder == null || paramsHolder.params == null
                || !mIsBreakPointSupported) {
            return;
        }

        // The seek time starts from paramsHolder.avid. It is compared with getDuration() and
        // passed to seek, so it is treated as a position.
        long seekTime = paramsHolder.avid;
        boolean fromProGress = false;

        DanmakuDataStore dataStore = paramsHolder.params.danmakuParams.getDataStore();

        long seekFromCache = 0;
        if (dataStore.isDirty()) {
            // When the store is dirty, the first danmaku's text is read, so the list must not be
            // empty then. If its parsed position is larger, it wins and switches the message to
            // fmt3. For example, avid 90000 and a cached 120000 give 120000.
            Danmaku danmaku = (Danmaku) dataStore.getAllDanmakus().get(0);
            String danmakuTxt = danmaku.getText();
            seekFromCache = DanmakuCache.parsePosition(danmakuTxt);
            if (seekTime < seekFromCache) {
                fromProGress = true;
                seekTime = seekFromCache;
            }
        }

        final int duration = getDuration();
        // The long is narrowed to int for formatting and seeking.
        final int playTime = (int) seekTime;
        // Nonpositive times, or times PlayProgress rejects against the duration, get no tip.
        if (playTime <= 0 || !PlayProgress.isValidProgress(playTime, duration)) {
            return;
        }

        Activity context = getActivity();
        if (context == null || getPlayerParams() == null) {
            return;
        }
        String playTimeStr = TimeFormat2.formatMinutesSeconds(playTime);

        int p;
        if (fromProGress) {
            p = AppResources14.Strings.PlayerBreakPoint_resume_break_poing_fmt3;
        } else {
            p = AppResources14.Strings.PlayerBreakPoint_resume_break_poing_fmt2;
        }
        mLastBreakPointToast = PlayerToastFactory.createActionToast(context.getString(p,
                playTimeStr),
                context.getString(AppResources14.Strings.PlayerBreakPoint_continue_play),
                new PlayerToast.ToastActionListener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onAction(int actionKey) {
                        // Tapping the action both announces the seek as an event and performs it.
                        postEvent("DemandPlayerEventBreakPointSeek", playTime);
                        seek(playTime);
                    }
                });

        PlayerToastFactory.postShow(this, mLastBreakPointToast);
    }

    /**
     * 显示视频对应的互动历史节点
     */
    protected void showInteractBreakPointTips() {
        PageSelector paramsHolder = getPlayerParamsHolder();
        if (paramsHolder == null || paramsHolder.params == null
                || !mIsBreakPointSupported) {
            return;
        }
        Activity context = getActivity();
        if (context == null) {
            return;
        }
        mLastBreakPointToast = PlayerToastFactory.createActionToast(
                context.getString(AppResources14.Strings.PlayerBreakPoint_resume_break_poing_fmt4),
                context.getString(AppResources14.Strings.PlayerBreakPoint_continue_play2),
                new PlayerToast.ToastActionListener() {
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onAction(int actionKey) {
                        // The holder is read again at tap time, so the node posted reflects the
                        // params current then.
                        PageSelector paramsHolder = getPlayerParamsHolder();
                        if (paramsHolder.params.hasVideo()) {
                            InteractParams interParam = paramsHolder
                                    .params.videoParams.getResolveParams().mInterParam;
                            // Posts the history node id, the history cid and a constant 1.
                            postEvent("DemandPlayerEventOnInteractPlayNode",
                                    interParam.getHistroryid(),
                                    interParam.getHistroryCid(), 1);
                        }
                    }
                });

        PlayerToastFactory.postShow(this, mLastBreakPointToast);
    }

    protected void handleOnPrepared() {
        // Any resume toast from a previous item is dismissed before deciding whether to show a new
        // one.
        if (mLastBreakPointToast != null) {
            PlayerToastFactory.postDismiss(this, mLastBreakPointToast);
            mLastBreakPointToast = null;
        }
        PageSelector paramsHolder = getPlayerParamsHolder();
        if (paramsHolder == null || paramsHolder.params == null || PlayerHelperKt.isAdPlaying(this)) {
            return;
        }
        final long time = paramsHolder.params.videoParams.getResolveParams().mCid;
        final long cidPlaying = mCidShowing;
        // mCidShowing is updated before the comparison, so it always holds the cid of the latest
        // prepare, even when nothing else runs.
        mCidShowing = time;
        if (time == cidPlaying) {
            return;
        }
        savePlayHistory();
        // A direct seek takes priority and skips both the pending seek and the tips.
        if (seekDirectly(cidPlaying, paramsHolder)) {
            return;
        }
        // Only a positive target counts, since 0 means no pending seek.
        if (mSeekOnPrepared > 0) {
            seek(mSeekOnPrepared);
            mSeekOnPrepared = 0;
        }
        ParamsBundle paramsBundle = ParamsBundle.fromParams(paramsHolder.params);
        // Defaults to true. The periodic 20202 save is also armed only inside this branch, so
        // turning tips off also turns off the periodic saves.
        boolean showBreakPointTip = (Boolean) paramsBundle.getValue("bundle_key_show_breakpoint_tip", true);
        if (showBreakPointTip) {
            if (paramsHolder.params.hasVideo()){
                InteractParams interParam =
                        paramsHolder.params.videoParams.getResolveParams().mInterParam;
                if (interParam != null && interParam.isAvailable()){
                    long nodeId = interParam.getNodeid();
                    // A node id of 0 falls back to the interactNode on videoParams.
                    if(nodeId == 0 && paramsHolder.params.videoParams.interactNode != null){
                        nodeId = paramsHolder.params.videoParams.interactNode.getNodeid();
                    }
                    if(nodeId != interParam.getHistroryid()){
                        // 跟提示历史节点相同则不提示
                        showInteractBreakPointTips();
                    }
                    // Disabled whether or not the tip was shown, so each interactive parameter set
                    // offers the tip at most once.
                    interParam.disable();
                }
            } else {
                // Regular videos use the position-based tip instead.
                showBreakPointTips();
            }
            Handler handler=getHandler();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(20202,
                        BREAK_POINT_SAVE_PERIOD_MS);
            }
        }
    }

    @Override
    public void onCompletionCompleted() {
        super.onCompletionCompleted();
        PlayerParams playerParams = getPlayerParams();
        // The toast is dismissed only when the params have video; the field keeps its reference
        // until the next handleOnPrepared clears it.
        if (mLastBreakPointToast != null && playerParams != null && playerParams.hasVideo()) {
            PlayerToastFactory.postDismiss(this, mLastBreakPointToast);
        }
    }

    private void feedCurrentPosition() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null || playerParams.videoParams == null) {
            return;
        }
        feedCurrentPosition(playerParams.videoParams.getResolveParams());
    }

    /**
     * Reports the position of the given resolve params through HistoryReporter. Ads, unknown
     * durations, and a 0 position before any play are skipped.
     */
    private void feedCurrentPosition(final ResolveResourceParams resolveResourceParams) {
        if (resolveResourceParams == null || PlayerHelperKt.isAdPlaying(this)) {
            return;
        }
        if (mDuration <= 0) {
            mDuration = getDuration();
        }
        final long cid = resolveResourceParams.mCid;
        final long aid = resolveResourceParams.mAvid;
        if (mDuration <= 0) {
            return;
        }

        int currentPosition = getCurrentPosition();
        if (currentPosition == 0 && !mEverStart) {
            return;
        }
        // Yields seconds, with 0 meaning "from start" and -1 meaning "near or at the end".
        final int position = getBreakPointPosition(currentPosition);
        long playedTime = getPlayTime();
        playedTime /= 1000; // 毫秒转换成秒

        // result[0] is the sub type and result[1] is the video type.
        int[] result = getVideoTypeAndSubType(resolveResourceParams, getParamsAccessor(),
                getPlayerParamsHolder());

        long seasonId = 0;
        long episodeId = 0;
        if (resolveResourceParams.isBangumi()) {
            // A season id that is not numeric leaves seasonId at 0. For non-bangumi items, both
            // season and episode stay 0.
            try {
                seasonId = Long.parseLong(resolveResourceParams.mSeasonId);
            } catch (NumberFormatException e) {

            }
            episodeId = resolveResourceParams.mEpisodeId;
        }

        mCloudStorage.reportPlayPosition(getContext(), cid, aid, seasonId, episodeId, result[0],
                result[1], position, playedTime);
    }

    @Nullable
    public ParamsBundle getParamsAccessor() {
        return ParamsBundle.fromParams(getPlayerParams());
    }

    private long getPlayTime() {
        // Returns 0 before the first play toggle has created the timer.
        return mPlayedTimer == null ? 0 : mPlayedTimer.getPlayedTime();
    }

    /**
     * Returns {subType, videoType}. A positive bundle season type is used as is. Otherwise the
     * type is chosen in order: a non-empty season id gives 1, then "movie" gives 2, then "bangumi"
     * gives 0. A valid holder gives 0 with sub type 0, and anything else gives 0 with sub type 3.
     * Example: no bundle, empty season id and a from of "Movie" gives {4, 2}.
     */
    public static int[] getVideoTypeAndSubType(ResolveResourceParams params,
                                               @Nullable ParamsBundle bundle,
                                               @Nullable PageSelector paramsStore) {
        int subType = 4;
        int videoType = -1;
        if (bundle != null) {
            videoType = (Integer) bundle.getValue(
                    "bundle_key_season_type", -1);
        }
        if (videoType <= 0) {
            if (!TextUtils.isEmpty(params.mSeasonId)) {
                videoType = 1;
            } else if ("movie".equalsIgnoreCase(params.mFrom)) {
                videoType = 2;
            } else if ("bangumi".equalsIgnoreCase(params.mFrom)) {
                videoType = 0;
            } else if (paramsStore != null && paramsStore.valid) {
                videoType = 0;
                subType = 0;
            } else {
                subType = 3;
                videoType = 0;
            }
        }

        return new int[]{subType, videoType};
    }

    // 返回断点秒数：0 表示从头播放，-1 表示已接近或到达结尾
    private int getBreakPointPosition(final int progress) {
        // A live position of 0 or less while the activity is finishing falls back to the position
        // taken at pause.
        int position =
                progress <= 0 && getActivity() != null && getActivity().isFinishing()
                        && mPositionBeforeDestroy > 0 ? mPositionBeforeDestroy : progress;
        // Example with a 600000 ms duration: 8000 gives 0, 595000 gives -1, and 125400 gives 125.
        if (position <= (10 * 1000)) {
            return 0;
        } else if ((mDuration - position) <= (10 * 1000) || isPlayingComplete()) {
            return -1;
        }

        return position / 1000;
    }

    private void setResult() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null || playerParams.videoParams == null) {
            return;
        }
        ResolveResourceParams resolveResourceParams = playerParams.videoParams.getResolveParams();
        if (mDuration == 0) {
            mDuration = getDuration();
        }
        if (mDuration <= 0) {
            return;
        }

        int currentPosition = getCurrentPosition();
        if (currentPosition == 0 && !mEverStart) {
            return;
        }

        final int position = getBreakPointPosition(currentPosition);
        long playedTime = 0;
        if (mPlayedTimer != null) {
            playedTime = mPlayedTimer.getPlayedTime();
            playedTime /= 1000; // 毫秒转换成秒
        }

        // The launching intent is reused when present, so its existing extras go back together
        // with these.
        Intent data = activity.getIntent();
        if (data == null) {
            data = new Intent();
        }

        data.putExtra("player_event_key_cid", resolveResourceParams.mCid);
        // The breakpoint is stored as a long, in the same seconds-or-0-or-minus-1 form.
        data.putExtra("player_event_key.progress", (long) position);
        data.putExtra("player_event_key_epid", resolveResourceParams.mEpisodeId);
        data.putExtra("player_event_key.played_time", playedTime);
        activity.setResult(Activity.RESULT_OK, data);
    }

    private boolean seekDirectly(final long cidPlaying, PageSelector paramsHolder) {
        // A direct seek applies only when params.hasVideo() is false.
        if (paramsHolder == null || paramsHolder.params == null
                || paramsHolder.params.videoParams == null
                || paramsHolder.params.hasVideo()) {
            return false;
        }

        ParamsBundle paramsBundle = ParamsBundle.fromParams(paramsHolder.params);
        boolean seekMultiTimes = (Boolean) paramsBundle.getValue("bundle_key_directly_seek", false);
        boolean seekEveryTime = (Boolean) paramsBundle.getValue("bundle_key_directly_seek_every_page", false);

        // With only the one-shot key set, cidPlaying must be 0, so only the first prepare
        // qualifies; the key is then overwritten with false. The every-page key applies on every
        // prepare.
        boolean seekDirect = (seekMultiTimes && cidPlaying == 0)
                || seekEveryTime;
        if (seekMultiTimes) {
            paramsBundle.putSerializable("bundle_key_directly_seek", Boolean.valueOf(false));
        }
        long seekTime = paramsHolder.avid;
        // The target, taken from paramsHolder.avid, must lie strictly between 0 and the duration.
        if (seekDirect && seekTime > 0 && seekTime < getDuration()) {
            BLog.i(TAG, "seek directly when prepared " + seekTime);
            seek((int) seekTime);
            return true;
        }
        return false;
    }

    private void savePlayHistory() {
        PlayerParams playerParams = getPlayerParams();
        if (playerParams == null) {
            return;
        }
        savePlayHistory(playerParams, playerParams.videoParams.getResolveParams());
    }

    private void savePlayHistory(PlayerParams params, ResolveResourceParams resolveResourceParams) {
        // Saves nothing during ads or while the duration is unknown.
        if (params == null || resolveResourceParams == null || getDuration() <= 0 || PlayerHelperKt.isAdPlaying(this)) {
            return;
        }

        Context context = getContext();
        final long cid = resolveResourceParams.mCid;
        final long aid = resolveResourceParams.mAvid;
        final long episodeId = resolveResourceParams.mEpisodeId;
        // Requires a cid plus either an aid or an episode id, so bangumi items without an aid can
        // still be saved.
        if (cid <= 0 || (aid <= 0 && episodeId <= 0)) {
            return;
        }

        final int progress = getCurrentPosition();
        final int duration = getDuration();
        if (!PlayProgress.isValidProgress(progress, duration)) {
            return;
        }

        // Bangumi items go to the bangumi store; the rest go to the av store. Each save builds a
        // new store whose write runs on a background task. Timestamps come from the server clock,
        // and played time is in milliseconds.
        if (resolveResourceParams.isBangumi()) {
            PlayerDBEntity<BangumiPlayerDBData> entity =
                    new PlayerDBEntity<>(
                            buildBangumiData(params, resolveResourceParams));
            entity.updateProgress(progress,
                    duration,
                    PlayerRouting.CommonRouter.getServerClockNow(),
                    getPlayTime());
            new BangumiPlayHistoryStore(context).save(entity);
        } else {
            // Part count defaults to 1 when there is no resolve-params array.
            int part_count = 1;
            if (params.videoParams != null
                    && params.videoParams.mResolveParamsArray != null) {
                part_count = params.videoParams.mResolveParamsArray.length;
            }
            PlayerDBEntity<AvPlayerDBData> entity =
                    new PlayerDBEntity<>(
                            buildAvData(resolveResourceParams, part_count));
            entity.updateProgress(progress,
                    duration,
                    PlayerRouting.CommonRouter.getServerClockNow(),
                    getPlayTime());
            new AvPlayHistoryStore(context).save(entity);
        }
    }

    private AvPlayerDBData buildAvData(final ResolveResourceParams resolveResourceParams,
                                       final int partCount) {
        // Title and cover come from the current player params and default to empty strings.
        ParamsBundle paramsBundle = ParamsBundle.fromParams(getPlayerParams());
        final String title =
                (String) paramsBundle.getValue(
                        "bundle_key_player_params_title",
                        "");
        final String coverUrl =
                (String) paramsBundle.getValue(
                        "bundle_key_player_params_cover",
                        "");
        int[] typeArray = getVideoTypeAndSubType(resolveResourceParams,
                getParamsAccessor(),
                getPlayerParamsHolder());
        // Index 0 of the type array, the sub type, is what gets stored.
        return AvPlayerDBData.create(resolveResourceParams.mAvid,
                resolveResourceParams.mCid,
                typeArray[0],
                title,
                coverUrl,
                resolveResourceParams.mPage,
                resolveResourceParams.mPageTitle,
                partCount);
    }

    private BangumiPlayerDBData buildBangumiData(PlayerParams params,
                                                 ResolveResourceParams resolveResourceParams) {
        // Title and season title are read from the params passed in. The type lookup below still
        // goes through getPlayerParams().
        ParamsBundle paramsBundle = ParamsBundle.fromParams(params);
        final String title = (String) paramsBundle.getValue(
                "bundle_key_player_params_title",
                "");
        final String seasonTitle = (String) paramsBundle.getValue(
                "bundle_key_season_title",
                "");
        int[] typeArray = getVideoTypeAndSubType(resolveResourceParams,
                getParamsAccessor(),
                getPlayerParamsHolder());
        return BangumiPlayerDBData.create(title,
                resolveResourceParams.mSeasonId,
                seasonTitle,
                resolveResourceParams.mAvid,
                resolveResourceParams.mCid,
                typeArray[0], resolveResourceParams.mEpisodeId, resolveResourceParams.mPageIndex,
                resolveResourceParams.mPageTitle, resolveResourceParams.mEpCover);
    }
}
