/*
 * Runs the danmaku overlay for a player adapter and keeps it in step with the activity lifecycle,
 * playback events and screen mode. Creation is deferred through mCreateRunnable, which
 * executeCreate posts. The runnable either creates or resumes the danmaku view, or releases and
 * re-initializes the player, and then registers this adapter as the shown and click listener.
 * mDanmakuInited stops a second initialization, and mIsStop makes a restart after an activity stop
 * use startDanmaku. mSharingPlayerContext selects an attach path that skips the seek. Visibility
 * changes are written to the player params and the view model, and posted to the event hub.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import app.player.AppResources14;
import app.player.ClipboardUtils;
import app.player.DanmakuContainer;
import app.player.DanmakuItem;
import app.player.DanmakuViewBase;
import app.player.EventHub;
import app.player.NeuronsEventReporter;
import app.player.PlayerContext2;
import app.player.SpecialDanmakuItem;
import app.player.VideoInfo2;

import java.io.InputStream;
import java.util.Collection;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.view.PlayerInfoDialogs;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.DanmakuInfo;
import tv.danmaku.videoplayer.core.danmaku.OnDanmakuShownListener;

public abstract class BaseDanmakuPlayerAdapter extends PlayerAdapter
        implements DanmakuViewBase.ClickListener, EventHub.EventListener, OnDanmakuShownListener {
    private static final float X_OFFSET = 0.0f;
    private static final float Y_OFFSET = 0.0f;
    private Activity activity;
    private boolean mDanmakuInited;
    /**
     * Latest count reported through onDanmakuShown; package-private so code in this package can
     * read it.
     */
    int mDanmakuShownCount;
    protected ViewGroup mDanmakuViewGroup;
    /**
     * Display width in pixels, refreshed by initRootWidth on activity create and on each screen
     * mode change, and passed as the root width to every attach and layout call; it is 1 until the
     * first refresh.
     */
    private int mInitRootWidth = 1;
    /**
     * Set to the inverse of the last visibility applied by setDanmakuVisibility; false until that
     * method first runs.
     */
    private boolean mIsInHideState;
    /**
     * True only while the screen mode is VERTICAL_THUMB; passed to updateDanmakuLayout.
     */
    private boolean mIsPortraitPlayingMode;
    protected boolean mIsPreAdPlaying;
    /**
     * True from onActivityStop until danmaku is started again, so onActivityStart and
     * onPlayingResume call startDanmaku rather than the resume path.
     */
    private boolean mIsStop;
    /**
     * Updated only by the sharing-state event; while true and danmaku info exists,
     * createDanmakuViewAndStart attaches and starts without the seek done by initDanmakuPlayer.
     */
    private boolean mSharingPlayerContext;

    /**
     * Click offsets handed to the danmaku player in addDanmakuListener; onActivityCreate sets both
     * to 0 dp converted to pixels.
     */
    private float mXOff = 0.0f;
    private float mYOff = 0.0f;
    /**
     * Posted only through executeCreate. It does nothing, not even listener registration, unless
     * params, an overlay config and an opened stream all exist.
     */
    private Runnable mCreateRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerParams playerParams = BaseDanmakuPlayerAdapter.this.getPlayerParams();

            if (playerParams != null) {

                DanmakuDataStore overlayConfig = playerParams.danmakuParams.getOverlayConfig();
                if (overlayConfig != null) {
                    InputStream openStream = overlayConfig.openStream();
                    if (openStream != null) {
                        DanmakuInfo info = BaseDanmakuPlayerAdapter.this.getInfo();
                        // Creates or resumes when there is no controller or no info, when the info
                        // timestamp equals the current cid, or when the info index is 0 or equals
                        // the stream's hash code; any other existing info sends the player through
                        // resetDanmakuPlayer instead.
                        if (BaseDanmakuPlayerAdapter.this.mPlayerController == null || info == null || info.getTimestamp() == playerParams.getCid() || info.index == 0 || info.index == openStream.hashCode()) {
                            BaseDanmakuPlayerAdapter.this.createDanmakuViewAndStart();
                        } else {

                            BaseDanmakuPlayerAdapter.this.resetDanmakuPlayer();
                        }
                        // Runs after either branch, so a player that was just reset also reports
                        // shown counts and clicks to this adapter.
                        BaseDanmakuPlayerAdapter.this.addDanmakuListener();
                    }
                }
            }
        }
    };

    public BaseDanmakuPlayerAdapter(@NonNull PlayerContext2 playerContext) {
        super(playerContext);
    }

    /**
     * Needs both a controller and a render config; a missing danmaku player is skipped without
     * error.
     */
    private void addDanmakuListener() {
        if (!(this.mPlayerController == null || this.mPlayerController.getRenderConfig() == null)) {
            IDanmakuPlayer n = this.mPlayerController.getRenderConfig().getDanmakuPlayer();
            if (n != null) {
                n.setOnDanmakuShownListener(this);
                n.setOnDanmakuClickListener(this, this.mXOff, this.mYOff);
            }
        }
    }

    @Override
    public void onDanmakuShown(int count) {
        this.mDanmakuShownCount = count;
    }

    @Override
    public boolean onDanmakuClick(DanmakuContainer danmakuContainer, float x, float y) {
        if (danmakuContainer != null) {
            if (isMediaControllersShown()) {
                hideMediaControllers();
            } else {
                showMediaControllers();
            }
            if (danmakuContainer.size() > 0 && this.mPlayerController != null) {
                DanmakuItem suitableDanmaku = getSuitableDanmaku(danmakuContainer, true, false);
                if (suitableDanmaku != null) {
                    if (suitableDanmaku.getType() == 100) {
                        postEvent("BasePlayerEventOnDanmakuClick", danmakuContainer, suitableDanmaku, Float.valueOf(x), Float.valueOf(y));
                    } else if (this.mPlayerController.isDanmakuShowing()) {
                        postEvent("BasePlayerEventOnDanmakuClick", danmakuContainer, suitableDanmaku, Float.valueOf(x), Float.valueOf(y));
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDanmakuLongClick(DanmakuContainer danmakuContainer, float x, float y) {
        if (danmakuContainer != null && this.mPlayerController != null && danmakuContainer.size() > 0) {
            DanmakuItem suitableDanmaku = getSuitableDanmaku(danmakuContainer, this.mPlayerController.isDanmakuShowing(), true);
            if (suitableDanmaku != null) {
                postEvent("BasePlayerEventOnDanmakuLongClick", danmakuContainer, suitableDanmaku);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onViewClick(DanmakuViewBase danmakuViewBase, float x, float y) {
        if (isMediaControllersShown()) {
            hideMediaControllers();
        } else {
            showMediaControllers();
        }
        feedExtraEvent(1039);
        return true;
    }


    @Nullable
    private DanmakuItem getSuitableDanmaku(@NonNull DanmakuContainer danmakuContainer, boolean ascGoodAndFirst, boolean checkGood) {
        if (danmakuContainer.size() <= 0) {
            return null;
        }
        Collection<DanmakuItem> items = danmakuContainer.getItems();
        for (DanmakuItem item : items) {
            if (item.getType() == 101) {
                return checkGood ? item : null;
            }
        }
        if (!ascGoodAndFirst) {
            return null;
        }

        for (DanmakuItem item : items) {
            if (item.getType() == 100) {
                return item;
            }
        }

        for (DanmakuItem item : items) {
            if (!(item instanceof SpecialDanmakuItem)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Only these events reach onEvent; an event dispatched under any other name is never
        // delivered to this adapter.
        registerEvent(this,
                "BasePlayerEventPortraitPlayingMode",
                "BasePlayerEventLandscapePlayingMode",
                "BasePlayerEventSendDanmu",
                "BasePlayerEventShowMediaInfo",
                "BasePlayerEventResumeDanmaku",
                "BasePlayerEventPlayPauseToggle",
                "BasePlayerEventPlaybackStoped",
                "BasePlayerEventPlayerContextSharingStateChanged");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // Kept for setChargeEvent in setDanmakuVisibility.
        this.activity = getActivity();
        // Parent for the danmaku view. It is cleared in onActivityDestroy, and
        // createDanmakuViewAndStart does nothing while it is null.
        this.mDanmakuViewGroup = getViewProvider().getOverlayContainer();
        initRootWidth();
        Context context = getContext();
        if (context != null) {
            // Converting 0 dp gives 0 px at any density, so both offsets stay 0.
            this.mXOff = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, context.getResources().getDisplayMetrics());
            this.mYOff = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, context.getResources().getDisplayMetrics());
        }
        // Each message reports the new state (the negation of the current showing state) and then
        // flips visibility with showToast set; the flip does nothing without a controller.
        PlayerUgcVideoViewModel.observeMessage(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String userMessage) {
                handleMessage(userMessage);
            }

            public void handleMessage(@Nullable String userMessage) {
                if (BaseDanmakuPlayerAdapter.this.mPlayerController != null) {
                    PlayerParams playerParams = BaseDanmakuPlayerAdapter.this.getPlayerParams();
                    NeuronsEventReporter.reportVerticalTabbarClick(!BaseDanmakuPlayerAdapter.this.mPlayerController.isDanmakuShowing(), BaseDanmakuPlayerAdapter.this.mPlayerController.getPlayerInfo(), playerParams != null && playerParams.isEpisode());
                }
                BaseDanmakuPlayerAdapter.this.setDanmakuVisibility(!BaseDanmakuPlayerAdapter.this.isDanmakuVisible(), true);
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        this.mDanmakuViewGroup = null;
    }

    /**
     * Reads the display width rather than a view's width, and needs a non-null context.
     */
    protected final void initRootWidth() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        this.mInitRootWidth = dm.widthPixels;
    }

    protected DanmakuInfo getInfo() {
        return this.mPlayerController != null ? this.mPlayerController.getDanmakuInfo() : null;
    }

    @CallSuper
    protected void createDanmakuViewAndStart() {
        if (!(getContext() == null || this.mDanmakuViewGroup == null || this.mPlayerController == null)) {
            if (this.mDanmakuInited) {
                resumeDanmakuPlaying();
            } else if (!this.mSharingPlayerContext || getInfo() == null) {
                initDanmakuPlayer();
            } else {
                this.mPlayerController.attachDanmakuView(this.mDanmakuViewGroup, true, this.mInitRootWidth);
                this.mPlayerController.updateDanmakuLayout(this.mIsPortraitPlayingMode, this.mInitRootWidth);
                this.mPlayerController.startDanmaku();
                this.mDanmakuInited = true;
            }
        }
    }

    @CallSuper
    public void resumeDanmakuPlaying() {
        if (this.mPlayerController != null && this.mPlayerController.isDanmakuEnabled()) {
            if (!this.mDanmakuInited) {
                executeCreate(0);
            } else if (this.mPlayerController.isDanmakuPaused() && !this.mPlayerController.isPausedState()) {
                this.mPlayerController.resumeDanmaku();
            }
        }
    }

    public final void pauseDanmakuPlaying() {
        if (this.mPlayerController != null) {
            this.mPlayerController.pauseDanmaku();
        }
    }

    @CallSuper
    protected void resetDanmakuPlayer() {
        if (this.mPlayerController != null) {
            this.mPlayerController.releaseDanmaku();
            initDanmakuPlayer();
        }
    }

    /**
     * After an activity stop, playback resuming restarts danmaku with startDanmaku and clears
     * mIsStop; otherwise the normal resume rules apply.
     */
    public void onPlayingResume() {
        if (!this.mIsStop) {
            resumeDanmakuPlaying();
        } else if (this.mPlayerController != null) {
            this.mPlayerController.startDanmaku();
            this.mIsStop = false;
        }
    }


    public void onPlayingPause() {
        pauseDanmakuPlaying();
    }

    @Override
    public void onCompletion(IMediaPlayer iMedia) {
        // Pauses danmaku before the base class handles completion.
        pauseDanmakuPlaying();
        super.onCompletion(iMedia);
    }

    @CallSuper
    protected void initDanmakuPlayer() {
        if (this.mPlayerController != null) {
            PlayerParams playerParams = getPlayerParams();
            if (playerParams != null && playerParams.videoParams != null) {
                if (playerParams.danmakuParams.getOverlayConfig() != null) {
                    this.mPlayerController.attachDanmakuView(this.mDanmakuViewGroup, true, this.mInitRootWidth);
                    this.mPlayerController.updateDanmakuLayout(this.mIsPortraitPlayingMode, this.mInitRootWidth);
                    this.mPlayerController.seekDanmakuTo(playerParams.videoParams.getResolveParams().mCid);
                    this.mDanmakuInited = true;
                }
            }
        }
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        // Does nothing unless playing: after a stop it restarts danmaku; otherwise it resumes only
        // once the player is prepared.
        if (isPlaying()) {
            if (this.mPlayerController != null && this.mIsStop) {
                this.mPlayerController.startDanmaku();
                this.mIsStop = false;
            } else if (this.mPlayerController != null && this.mPlayerController.isPlayerPrepared()) {
                resumeDanmakuPlaying();
            }
        }
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // mIsStop keeps repeated stop callbacks from calling stopDanmaku more than once.
        if (!(this.mPlayerController == null || this.mIsStop)) {
            this.mPlayerController.stopDanmaku();
            this.mIsStop = true;
        }
    }

    protected void toggleDanmakuVisibility(boolean showDefaultDanmakuToast) {
        if (this.mPlayerController != null) {
            setDanmakuVisibility(!this.mPlayerController.isDanmakuShowing(), showDefaultDanmakuToast);
        }
    }

    /**
     * With showToast set and params present, writes the inverse of visible to setShowTopDanmaku.
     * It then shows or hides through the controller, calls the matching hook, notifies the view
     * model and the event hub, and records the hidden state. Without a controller nothing changes.
     */
    protected final void setDanmakuVisibility(boolean visible, boolean showToast) {
        if (this.mPlayerController != null) {
            if (getPlayerParams() != null && showToast) {
                getPlayerParams().danmakuParams.setShowTopDanmaku(!visible);
            }
            if (visible) {
                this.mPlayerController.showDanmaku();
                onDanmakuShow();
            } else {
                this.mPlayerController.hideDanmaku();
                onDanmakuHide();
            }
            PlayerUgcVideoViewModel.setChargeEvent(this.activity, visible);
            postEvent("BasePlayerEventOnDanmakuVisibilityChanged", Boolean.valueOf(visible));
            this.mIsInHideState = !visible;
        }
    }

    /**
     * Empty hooks for subclasses, called right after the controller shows or hides danmaku.
     */
    protected void onDanmakuShow() {
    }

    protected void onDanmakuHide() {
    }

    protected final boolean isDanmakuVisible() {
        return this.mPlayerController != null && this.mPlayerController.isDanmakuShowing();
    }

    @Override
    public void onRelease() {
        this.mDanmakuInited = false;
        if (this.mPlayerController != null) {
            this.mPlayerController.attachDanmakuView(null, true, 0);
        }
        super.onRelease();
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode from, PlayerScreenMode to) {
        super.onPlayerScreenModeChanged(from, to);
        // Width is re-read because the display width changes with orientation; the layout update
        // is skipped without a controller.
        this.mIsPortraitPlayingMode = PlayerScreenMode.VERTICAL_THUMB.equals(to);
        initRootWidth();
        if (this.mPlayerController != null) {
            this.mPlayerController.updateDanmakuLayout(this.mIsPortraitPlayingMode, this.mInitRootWidth);
        }
    }


    @Override
    public void onEvent(String event, Object... args) {
        if (event.equals("BasePlayerEventSendDanmu")) {
            if (!(args == null || args.length < 1 || !(args[0] instanceof CharSequence))) {
                sendDanmaku((CharSequence) args[0]);
            }
        } else if ("BasePlayerEventShowMediaInfo".equals(event)) {
            showMediaInfoDialog();
        } else if ("BasePlayerEventResumeDanmaku".equals(event)) {
            resumeDanmakuPlaying();
        } else if ("BasePlayerEventPlayPauseToggle".equals(event)) {
            if (!(args == null || args.length < 1 || !(args[0] instanceof Boolean))) {
                if (((Boolean) args[0]).booleanValue()) {
                    onPlayingResume();
                } else {
                    onPlayingPause();
                }
            }
        } else if ("BasePlayerEventPlaybackStoped".equals(event)) {
            this.mDanmakuInited = false;
        } else if ("BasePlayerEventPlayerContextSharingStateChanged".equals(event)) {
            this.mSharingPlayerContext = args != null && args.length > 0 && (args[0] instanceof Boolean) && ((Boolean) args[0]).booleanValue();
        }
    }

    private void showMediaInfoDialog() {
        Activity activity = getActivity();
        if (this.mPlayerController != null && activity != null) {
            VideoInfo2 videoInfo = this.mPlayerController.getPlayerInfo();
            // Danmaku info goes to the dialog only while danmaku is showing; otherwise null is
            // passed.
            DanmakuInfo danmakuInfo = (this.mPlayerController == null || !this.mPlayerController.isDanmakuShowing()) ? null : getInfo();
            if (videoInfo != null) {
                View infoView = PlayerInfoDialogs.buildInfoView(activity, videoInfo, danmakuInfo);
                new AlertDialog.Builder(activity, AppResources14.Style.BPlayer_Theme_Player_AlertDialog).setTitle(AppResources14.Strings.Player_option_menu_title_info).setView(infoView).setNegativeButton(AppResources14.Strings.close, null).setPositiveButton(AppResources14.Strings.menu_copy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies PlayerInfoDialogs.infoText only when it is set, then confirms
                        // with a left toast.
                        if (PlayerInfoDialogs.infoText != null) {
                            ClipboardUtils.copyToClipboard(BaseDanmakuPlayerAdapter.this.getActivity(), PlayerInfoDialogs.infoText.toString());
                            PlayerToastFactory.postShow(BaseDanmakuPlayerAdapter.this, PlayerToastFactory.createLeftToastFromRes(AppResources14.Strings.menu_copy));
                        }
                    }
                }).create().show();
            }
        }
    }

    /**
     * Removing the pending runnable first collapses repeated calls into a single run after the
     * latest delay.
     */
    protected final void executeCreate(long delay) {
        removeCallbacks(this.mCreateRunnable);
        postDelay(this.mCreateRunnable, delay);
    }

    /**
     * False until setDanmakuVisibility first runs; toggles done directly on the controller are not
     * reflected here.
     */
    public boolean isInHideState() {
        return this.mIsInHideState;
    }
}
