/*
 * Captures a snapshot of playback (position, duration, player state, requested orientation,
 * download flag and cid) and uses it to restore playback after the activity is stopped, released
 * or recreated. Activity lifecycle callbacks drive it. onActivityPause and storePlayerState gather
 * the snapshot when background music is enabled. onActivityStop either pauses the player or saves
 * the snapshot into a Bundle and releases it. onActivityStart and onPrepared read the Bundle back,
 * and onPrepared schedules a delayed seek through mSeekRunnable when the snapshot is marked saved.
 * A second snapshot, filled on multi-window changes, serves only as a fallback seek target, and
 * hub events track page changes, context sharing and background pauses.
 */
package tv.danmaku.biliplayer.features.music;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;
import app.player.PlayerParamsHelper2;
import app.player.PlayerParamsStore;
import app.player.SystemFileReader;

import com.bilibili.lib.media.resource.PlayerCodecConfig;

import java.util.Locale;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.helper.PlayerHelperKt;
import tv.danmaku.biliplayer.features.music.MusicNotificationEvents.StateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkNetworkUtils;

public class ResumeablePlayerAdapter extends PlayerAdapter implements EventHub.EventListener, MusicNotificationEvents {

    private static final String TAG = "ResumeablePlayerAdapter";
    /**
     * Marks that no orientation was recorded; every BundleData starts with it and onReset restores
     * it.
     */
    public static final int UNKNOW_ORIENTATION = -56655;
    public static final String BUNDLE_KEY_LAST_VIDEO_POSITION = "BUNDLE_KEY_LAST_VIDEO_POSITION";
    public static final String BUNDLE_KEY_TOTAL_VIDEO_POSITION = "BUNDLE_KEY_TOTAL_VIDEO_POSITION";
    public static final String BUNDLE_KEY_PLAYBACK_STATE = "BUNDLE_KEY_PLAYBACK_STATE";
    private static final String BUNDLE_KEY_ACTIVITY_ORIENTATION = "BUNDLE_KEY_ACTIVITY_ORIENTATION";
    private static final String BUNDLE_KEY_IS_DOWNLOADED = "BUNDLE_KEY_IS_DOWNLOADED";
    public static final String BUNDLE_KEY_SAVED = "BUNDLE_KEY_SAVED";
    public static final String BUNDLE_KEY_LAST_VIDEO_CID = "BUNDLE_KEY_LAST_VIDEO_CID";
    private static long MS_PER_DAY = 86400L * 1000L;
    /**
     * Holds the Bundle from onActivityCreate, or the intent extras once releaseRootAdapter runs;
     * onPrepared consumes it and sets it to null.
     */
    private Bundle mSavedInstanceState;
    /**
     * Player state read right after pausing in onActivityPause, and again in storePlayerState.
     */
    private int mPrevState;

    /**
     * Each field maps to one BUNDLE_KEY_* entry; saved decides, through isResumeable, whether
     * onPrepared replays the snapshot.
     */
    private class BundleData implements StateListener {
        public boolean saved = false;
        public int position;
        public int duration;
        public int activityOrientation = UNKNOW_ORIENTATION;
        public int playbackState = 0;
        public Boolean isDownloaded = null;
        public long cid = 0;

        @Override
        public void onRestore(Bundle bundle) {
            // Only keys that are present overwrite fields, so a partial Bundle such as the one
            // filled by BasePlayerEventOnGatheringData merges into the current values instead of
            // zeroing them.
            if (bundle != null) {
                if (bundle.containsKey(BUNDLE_KEY_LAST_VIDEO_POSITION)) {
                    position = bundle.getInt(BUNDLE_KEY_LAST_VIDEO_POSITION);
                }
                if (bundle.containsKey(BUNDLE_KEY_TOTAL_VIDEO_POSITION)) {
                    duration = bundle.getInt(BUNDLE_KEY_TOTAL_VIDEO_POSITION);
                }
                if (bundle.containsKey(BUNDLE_KEY_PLAYBACK_STATE)) {
                    playbackState = bundle.getInt(BUNDLE_KEY_PLAYBACK_STATE);
                }
                if (bundle.containsKey(BUNDLE_KEY_ACTIVITY_ORIENTATION)) {
                    activityOrientation = bundle.getInt(BUNDLE_KEY_ACTIVITY_ORIENTATION);
                }
                if (bundle.containsKey(BUNDLE_KEY_IS_DOWNLOADED)) {
                    isDownloaded = bundle.getBoolean(BUNDLE_KEY_IS_DOWNLOADED);
                }
                if (bundle.containsKey(BUNDLE_KEY_SAVED)) {
                    saved = bundle.getBoolean(BUNDLE_KEY_SAVED);
                }
                if (bundle.containsKey(BUNDLE_KEY_LAST_VIDEO_CID)) {
                    cid = bundle.getLong(BUNDLE_KEY_LAST_VIDEO_CID);
                }
                PageSelector pageSelector = getPlayerParamsHolder();
                // PlayerParams are restored only when the holder has none, so live params are
                // never replaced by stored ones.
                if (pageSelector != null && pageSelector.params == null) {
                    BLog.i(TAG, "resume PlayerParams");
                    PlayerParams params = PlayerParamsStore.restoreParams(getContext(), bundle);
                    if (params != null) {
                        pageSelector.params = params;
                    }
                }
            }
        }

        @Override
        public void onSave(Bundle bundle) {
            Activity activity = getActivity();
            // Nothing is written without an activity, because saveParams takes it; saved is set
            // true first so a Bundle read back later counts as resumeable.
            if (bundle != null && activity != null) {
                saved = true;
                bundle.putBoolean(BUNDLE_KEY_SAVED, saved);
                bundle.putInt(BUNDLE_KEY_LAST_VIDEO_POSITION, position);
                bundle.putInt(BUNDLE_KEY_TOTAL_VIDEO_POSITION, duration);
                bundle.putInt(BUNDLE_KEY_PLAYBACK_STATE, playbackState);
                bundle.putInt(BUNDLE_KEY_ACTIVITY_ORIENTATION, activityOrientation);
                bundle.putLong(BUNDLE_KEY_LAST_VIDEO_CID, cid);
                // When isDownloaded is still null its key is left out, so onRestore keeps it null
                // and onResume does not override pageSelector.valid.
                if (isDownloaded != null) {
                    bundle.putBoolean(BUNDLE_KEY_IS_DOWNLOADED, isDownloaded);
                }
                PlayerParamsStore.saveParams(activity, bundle, getPlayerParams());
            }
        }

        @Override
        public void onReset() {
            saved = false;
            position = 0;
            duration = 0;
            playbackState = 0;
            activityOrientation = UNKNOW_ORIENTATION;
            cid = 0;
        }

        public String toString() {
            return String.format(Locale.US, "[%d/%d]", position, duration);
        }

        public boolean isPausedInBackground() {
            // 4 is the value onEvent writes when DemandPlayerEventPausedInBackground arrives.
            return playbackState == 4;
        }

        public boolean isComplete() {
            return playbackState == 5;
        }

        public boolean isIdle() {
            return playbackState == 0;
        }
    }

    /**
     * Main snapshot used for stop, save and resume; mMultiWindowBundleData is filled only in
     * onMultiWindowModeChanged.
     */
    private final BundleData mBundleData = new BundleData();
    private final BundleData mMultiWindowBundleData = new BundleData();
    /**
     * True after a stop that left the player alive; cleared on start and destroy, and read by
     * onNetworkStateChangedWhilePlaying.
     */
    protected boolean mKeepedInBackground;
    /**
     * Set in onPrepared and cleared on a page change; gates checkResume and whether a stop
     * releases the adapter.
     */
    private boolean mIsPrepared;
    /**
     * True from onActivityPause until onActivityResume; mSeekRunnable pauses instead of seeking
     * while it is set.
     */
    private boolean mIsActivityPaused;
    /**
     * Updated from the BasePlayerEventPlayerContextSharingStateChanged argument;
     * pauseOrKeepInBackground reads it.
     */
    private boolean mSharingPlayerContext = false;

    @Override
    public void onAttached() {
        super.onAttached();
        // Registers for these events so that onEvent receives them.
        registerEvent(this,
                "BasePlayerEventLockPlayerControllerChanged",
                "BasePlayerEventPlayingPageChanged",
                "BasePlayerEventPlayerContextSharingStateChanged",
                "DemandPlayerEventPausedInBackground");
    }

    public ResumeablePlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // Kept so onActivityStart and onPrepared can read the snapshot from it.
        mSavedInstanceState = savedInstanceState;
        super.onActivityCreate(savedInstanceState);
    }

    @Override
    public void onActivityStop() {
        handleActivityStop();
        super.onActivityStop();
    }

    /**
     * When the player may stay alive, it is paused and flagged. Otherwise a prepared player has
     * its snapshot saved and is released. Unless background music is enabled, the activity is then
     * finished.
     */
    protected void handleActivityStop() {
        if (canKeptInBackground()) {
            pauseOrKeepInBackground();
            mKeepedInBackground = true;
        } else if (mIsPrepared) {
            releaseRootAdapter();
        }
        if (!isKeepInbackground() && getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean canKeptInBackground() {
        boolean can = false;
        // A player state of -1 never qualifies. A non-music video qualifies on API 16 and up, and
        // below that only when getDanmakuCount() is not 2.
        if (mPlayerController != null && mPlayerController.getPlayerState() != -1) {
            PlayerParams params = getPlayerParams();
            if (params != null) {
                Boolean isMusic = backgroundMusicEnabled(params);
                if (isMusic) {
                    can = true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || mPlayerController.getDanmakuCount() != 2) {
                    can = true;
                }
            }
        }
        return can;
    }

    protected Boolean backgroundMusicEnabled(PlayerParams params) {
        // Falls back to false when the key is absent; canKeptInBackground unboxes the result.
        return (Boolean) ParamsBundle.fromParams(params)
                .getValue("bundle_key_player_params_controller_enable_background_music", (Object) Boolean.valueOf(false));
    }

    // release adaptor
    protected void releaseRootAdapter() {
        // With no saved instance state, the intent extras become the target, so onActivityStart
        // and onPrepared can read the snapshot back from the same Bundle.
        if (mSavedInstanceState == null) {
            Activity activity = getActivity();
            if (activity != null) {
                mSavedInstanceState = activity.getIntent().getExtras();
            }
        }
        onSaveState(mBundleData, mSavedInstanceState);
        onRelease();
    }

    @Override
    public void onActivityStart() {
        // Read before super.onActivityStart so position and duration are already loaded when the
        // base class starts.
        if (mSavedInstanceState != null) {
            onReadBundle(mBundleData, mSavedInstanceState);
            BLog.i(TAG, "onCreate" + mBundleData.position + "," + mBundleData.duration);
        }
        mKeepedInBackground = false;
        super.onActivityStart();
    }

    @Override
    public void onActivityDestroy() {
        mKeepedInBackground = false;
    }

    private boolean canResume() {
        // True only when a controller exists and playback has not started yet.
        return mPlayerController != null && !mPlayerController.isPlaybackStarted();
    }

    protected boolean isKeepInbackground() {
        return PlayerHelperKt.isBackgroundMusicEnabled(this);
    }

    @Override
    public void onActivityPause() {
        mIsActivityPaused = true;
        // Gathered before super.onActivityPause so the recorded state and position come from
        // before the pause.
        if (isKeepInbackground()) {
            onGatherState(mBundleData);
        }
        super.onActivityPause();
        mPrevState = getState();
        if (!isInMultiWindowMode()) { // multi window mode 下,只需要gather state,不需要恢复
            // mIsActivityPaused was just set true, so in practice only states 5 and 4 skip the
            // pause here.
            if (mIsActivityPaused && mPrevState != 5 && mPrevState != 4) {
                pauseOrKeepInBackground();
            }
        }
    }

    @Override
    public void onActivityResume() {
        if (getActivity() != null) {
            // checkResume runs only once onPrepared has fired; the progress display is refreshed
            // from the snapshot either way.
            if (mIsPrepared) {
                checkResume();
            }
            updateCurrentPosition(mBundleData.position, mBundleData.duration);
        }
        mIsActivityPaused = false;
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        // The snapshot goes into outState only when background music is enabled and playback has
        // not started.
        if (isKeepInbackground() && canResume()) {
            onSaveState(mBundleData, outState);
        }
        super.onActivitySaveInstanceState(outState);
    }

    private void checkResume() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean isResetNeeded = true;
        // A player that kept playing shows buffering and resets danmaku. It then either posts
        // message 10101, when the page is valid or its params are not resolvable, or reruns the
        // resolver.
        if ((mPlayerController != null) && (mPlayerController.isPlaybackStarted())) { // 已经在播放了
            BLog.i(TAG, "resume from background" + mBundleData.toString());
            showBufferingView();

            mPlayerController.resetDanmaku();
            PageSelector pageSelector = getPlayerParamsHolder();
            if (pageSelector != null && pageSelector.valid) {
                getHandler().sendEmptyMessage(10101);
            } else {
                if (pageSelector != null && pageSelector.params != null
                        && !PlayerParamsHelper2.isResolvable(pageSelector.params)) {
                    getHandler().sendEmptyMessage(10101);
                } else {
                    executeResolverTask(context, null);
                }
            }
            isResetNeeded = false;
        }

        // When neither the player nor the snapshot is complete, a snapshot state of 4 or 0 resumes
        // only if getState() is 3 and pauses otherwise; any other snapshot state always resumes.
        if (!isPlayingComplete() && !mBundleData.isComplete()) {
            if (mBundleData.isPausedInBackground() || mBundleData.isIdle()) { // stopped/paused in background
                if (getState() == 3) {
                    BLog.i(TAG, "resume playback when activity resumed, " + !PlayerAdapterHelper.isAppBackground(this));
                    resume();
                    hideMediaControllers();
                } else {
                    pauseOrKeepInBackground();
                }
            } else {
                BLog.i(TAG, "resume playback when activity resumed, " + !PlayerAdapterHelper.isAppBackground(this));
                resume();
                hideMediaControllers();
            }
        }
        // The snapshot is kept when playback had already started, and cleared otherwise.
        if (isResetNeeded) {
            mBundleData.onReset();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mIsPrepared = true;
        // The saved Bundle is read once here and then dropped, so a later prepare does not replay
        // it.
        if (mSavedInstanceState != null) {
            onReadBundle(mBundleData, mSavedInstanceState);
            mSavedInstanceState = null;
        }
        // The main snapshot takes priority. The multi-window snapshot is used only when the
        // activity is destroyed, the Samsung check passes and its position is positive.
        if (isResumeable(mBundleData)) {
            onResume(mBundleData);
        } else if (shouldRestoreStateOnMultiWindow() && isResumeable(mMultiWindowBundleData) && mMultiWindowBundleData.position > 0) {
            seek(mMultiWindowBundleData.position);
        }
        super.onPrepared(mp);
    }

    public void onReadBundle(StateListener bundle, Bundle saved) {
        bundle.onRestore(saved);
    }

    public void onGatherState(StateListener bundle) {
        gatherState((BundleData) bundle);
    }

    public void onSaveState(StateListener bundle, Bundle saved) {
        bundle.onSave(saved);
    }

    /**
     * Acts on mBundleData only when its cid matches the current video's cid. Removing the runnable
     * before posting keeps a single seek pending, and that seek runs 100 ms later.
     */
    public void onResume(StateListener bundle) {
        PageSelector pageSelector = getPlayerParamsHolder();
        if (pageSelector != null &&
                pageSelector.params != null &&
                pageSelector.params.videoParams != null &&
                mBundleData.cid == pageSelector.params.videoParams.getResolveParams().mCid) {
            if (mBundleData.isDownloaded != null) {
                pageSelector.valid = mBundleData.isDownloaded;
            }
            removeCallbacks(mSeekRunnable);
            postDelay(mSeekRunnable, 100L);
        }
    }

    public boolean isResumeable(StateListener bundle) {
        // A snapshot counts as resumeable once saved is true, whatever its position.
        return ((BundleData) bundle).saved;
    }

    /**
     * If the player may stay in the background and the activity is paused, it is paused instead of
     * seeked. Otherwise it seeks to a positive saved position and, when the snapshot state is 4,
     * pauses again 300 ms later. The snapshot is reset either way, so it is applied only once.
     */
    private Runnable mSeekRunnable = new Runnable() {
        @Override
        public void run() {
            if (canKeptInBackground() && mIsActivityPaused) {
                pauseOrKeepInBackground();
            } else {
                if (mBundleData.position > 0) {
                    BLog.i(TAG, "seek from runnable: " + mBundleData.position);
                    seek(mBundleData.position);
                    updateCurrentPosition(mBundleData.position, mBundleData.duration);
                }
                if (mBundleData.isPausedInBackground()) {
                    postDelay(new Runnable() {
                        @Override
                        public void run() {
                            pauseOrKeepInBackground();
                        }
                    }, 300);
                }
            }
            mBundleData.onReset();
        }
    };

    @Override
    public String onNetworkStateChangedWhilePlaying(IjkNetworkUtils.NetWorkType netWorkState, String uri) {
        // Fires only on a mobile network, while the player is kept in the background, the app is
        // backgrounded and playback is online. Unless the codec config names the IJK player,
        // playback stops and saved is cleared so nothing resumes; the uri is returned unchanged.
        if (((netWorkState == IjkNetworkUtils.NetWorkType.MOBILE) && canKeptInBackground()) &&
                (mKeepedInBackground && (PlayerAdapterHelper.isAppBackground(this)) && !isOfflineMode())) {
            PlayerCodecConfig config = getPlayerCodecConfig();
            if (config == null || !PlayerCodecConfig.Player.IJK_PLAYER.equals(config.player)) {
                stopPlayback();
                mBundleData.saved = false;
            }
        }
        return uri;
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("BasePlayerEventPlayingPageChanged".equals(event)) {
            mIsPrepared = false;
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(event)) {
            // Defaults to false when the argument is missing or is not a Boolean.
            mSharingPlayerContext = args != null && args.length > 0 && args[0] instanceof Boolean
                    ? (boolean) args[0]
                    : false;
        } else if ("DemandPlayerEventPausedInBackground".equals(event)) {
            mBundleData.playbackState = 4;
        }
    }

    protected void pauseOrKeepInBackground() {
        Activity activity = getActivity();
        // The pause is skipped only when the activity is finishing while the player context is
        // shared.
        if (activity == null || !activity.isFinishing() || !mSharingPlayerContext) {
            pause();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        super.onMultiWindowModeChanged(inMultiWindowMode);
        // Snapshot taken on every mode change when the Samsung check passes, and marked saved so
        // onPrepared can use it.
        if (shouldSaveStateOnMultiWindow()) {
            gatherState(mMultiWindowBundleData);
            mMultiWindowBundleData.saved = true;
        }
    }

    protected boolean shouldSaveStateOnMultiWindow() {
        return SystemFileReader.isSamsungNougatOrLater();
    }

    protected boolean shouldRestoreStateOnMultiWindow() {
        Activity activity = getActivity();
        // The API level check guards Activity.isDestroyed, which needs level 17.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity != null && activity.isDestroyed())
                && shouldSaveStateOnMultiWindow();
    }

    protected void storePlayerState() {
        // Unlike onActivityPause, this also marks the snapshot saved, so the next onPrepared
        // replays it.
        if (isKeepInbackground()) {
            onGatherState(mBundleData);
            mBundleData.saved = true;
        }
        mPrevState = getState();
    }

    private void gatherState(BundleData bundle) {
        int duration = getDuration();
        int position = getCurrentPosition();
        // Position and duration are replaced only when both are positive and playback is not
        // complete. A read of 0 at startup, or a finished video, keeps the earlier values.
        if (duration > 0 && position > 0 &&
                !isPlayingComplete()) {
            bundle.duration = duration;
            bundle.position = position;
        }
        if (getActivity() != null) {
            bundle.activityOrientation = getActivity().getRequestedOrientation();
        }
        bundle.playbackState = getState();

        PageSelector pageSelector = getPlayerParamsHolder();
        if (pageSelector != null &&
                pageSelector.params != null &&
                pageSelector.params.videoParams != null) {
            bundle.isDownloaded = pageSelector.valid;
            bundle.cid = pageSelector.params.videoParams.getResolveParams().mCid;
        }
        // Other listeners can add BUNDLE_KEY_* entries to this Bundle through the event. A
        // non-empty result is merged through onRestore and overrides the fields just gathered.
        Bundle data = new Bundle();
        postEvent("BasePlayerEventOnGatheringData", data);
        if (!data.isEmpty()) {
            bundle.onRestore(data);
        }
    }

    /**
     * Clears the main snapshot only; the multi-window snapshot is left as it is.
     */
    protected void resetSavedState() {
        mBundleData.onReset();
    }
}
