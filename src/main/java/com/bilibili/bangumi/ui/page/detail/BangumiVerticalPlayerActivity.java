/*
 * Hosts a video player above a collapsing app bar and keeps three things in step as the player
 * changes screen mode, size or drag mode: the player's viewport, the app bar's scroll behaviour,
 * and the toolbar and system bars. onCreate runs setup only when initialized is already true. It
 * inflates the layout, has the subclass build the player through initPlayer, binds the views, and
 * wires offset, layout-change and keyboard callbacks in initViews and initListeners. Those
 * callbacks record containerRect and lastOffset and call updateViewport, which builds viewportRect
 * and pushes it to the player's viewport service. Player events reach onEvent, and setDragMode
 * switches between Normal and Complex through a chain of posted runnables that isDragging keeps to
 * one at a time.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.BangumiRouter;
import app.player.BarUtils;
import app.player.ColorResolver;
import app.player.DensityUtils8;
import app.player.DeviceCompat;
import app.player.DeviceCompat2;
import app.player.ErrorReporter2;
import app.player.EventArgs;
import app.player.KeyboardUtils2;
import app.player.PlayerEventListener2;
import app.player.ResourceIds2;
import app.player.ScreenUtils2;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.VideoInfo2;
import app.player.WindowOrientationHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.bangumi.player.BangumiPlayerCallback;
import com.bilibili.bangumi.player.BangumiPlayerDelegate;
import com.bilibili.bangumi.player.ScreenOrientationController;
import com.bilibili.bangumi.ui.common.monitor.page.BangumiMonitorActivity;
import com.bilibili.bangumi.ui.detail.info.InfoReviewFragment;
import com.bilibili.bangumi.ui.page.detail.helper.DanmakuInputHelper;
import com.bilibili.bangumi.ui.widget.BangumiLockableCollapsingToolbarLayout;
import com.bilibili.bangumi.ui.widget.BangumiWeakClickFrameLayout;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.api.PlayerApiWrapper;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper;

/**
 * Abstract detail-page base that listens to its own player events, danmaku input and sign-in
 * changes. A subclass must have initialized set to true by the time onCreate reaches its check,
 * otherwise no layout, listener or controller is created. Subclasses decide projection visibility
 * and back handling, and may set detailHelper.
 */
public abstract class BangumiVerticalPlayerActivity extends BangumiMonitorActivity
        implements View.OnClickListener, PlayerEventListener2, BangumiPlayerCallback, DanmakuInputController.DanmakuInputListener, AccountListener {

    /**
     * May stay null; every path here either null-checks it or falls back: getPlayerMode returns 0
     * and isVerticalThumb returns true while it is null.
     */
    protected BangumiPlayerDelegate player;
    /**
     * Created in onCreate and bound to danmakuLayout. Its edit state is set after the first layout
     * from the account state, and later by setDanmakuEnabled.
     */
    protected DanmakuInputController danmakuController;

    /**
     * Never assigned in this class. showTip and isDetailHelperActive dereference it without a
     * check, so it must be set before player event 1031 arrives or before a portrait configuration
     * change.
     */
    protected DanmakuInputHelper detailHelper;

    /**
     * Normal sizes the video at a fixed 0.5625 height-to-width ratio and never shifts the
     * viewport. Complex sizes it from the video's own ratio, moves the container with the app bar
     * offset and crops the viewport top by that offset.
     */
    protected enum DragModes {
        Normal, Complex
    }

    /**
     * AppBar lets the collapsing toolbar scroll and re-attaches the collapse listener. Content
     * pins it: scroll flags 0 in Normal mode, and a locked collapse height in Complex mode.
     */
    private enum ScrollState {
        AppBar, Content
    }

    /**
     * Set true by revealControls and false by hideControls, each only while the player is ready.
     * playWhenExpanded reads it to decide whether the toolbar stays hidden.
     */
    protected boolean controlsShown;
    private WindowOrientationHelper.OrientationCallback orientationCallback;
    private WindowOrientationHelper orientationHelper;
    /**
     * Latest raw offset reported by offsetListener. The 1029 vertical-thumb branch replays it, and
     * adjustViewportOffset compares it with the target offset.
     */
    private int verticalOffset;
    /**
     * Offset last applied to the viewport. onOffsetUpdated skips values equal to it, and
     * updateViewport uses it as the container's Y position.
     */
    private int lastOffset;
    /**
     * Written only in Complex mode, to the plain 0.5625-ratio height. lockCollapsing and
     * adjustViewportOffset use it as the base height.
     */
    protected int videoHeight;
    /**
     * Written only in Complex mode, to the clamped ratio height. adjustViewportOffset uses the gap
     * between this and videoHeight as the keyboard offset.
     */
    protected int expandedHeight;
    /**
     * Cached result of calcVideoHeight, starting at 0. updatePlayerLayout(false) reuses it instead
     * of recomputing.
     */
    private int videoHeightPx;
    private ScreenOrientationController screenController;
    private BangumiAppBarScrollObserverBehavior.ScrollListener scrollObserver;
    private AppBarLayout.OnOffsetChangedListener collapseListener;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private View.OnLayoutChangeListener viewportLayoutListener;
    /**
     * Looked up lazily by pushViewport and looked up again whenever it is null or reports itself
     * disabled.
     */
    private PlayerApiWrapper viewportController;
    /**
     * Static cache shared by every instance. If the reflective lookup fails it stays null,
     * calcDuration's invoke throws, and the catch falls back to getTopAndBottomOffset.
     */
    static Method topBottomOffsetMethod = null;
    protected CoordinatorLayout coordinatorLayout;
    protected AppBarLayout appBar;
    protected CollapsingToolbarLayout collapsingToolbar;
    protected View shadowView;
    protected TextView titleView;
    protected LinearLayout titleLayout;
    protected TextView playTitleView;
    protected View coverLayout;
    protected ScalableImageView coverView;
    protected ImageView playIcon;
    protected LinearLayout tipLayout;
    protected ImageView tipIcon;
    protected TextView tipText;
    protected TextView tipButton;
    protected ViewGroup videoContainer;
    protected ViewGroup videoContainerPage;
    protected ViewGroup videoContainerSpace;
    protected LinearLayout danmakuLayout;
    protected View menuView;
    protected View projectionScreenView;
    protected View castFeedbackView;
    protected ImageView adImage;
    protected TintImageView audioIcon;
    protected FrameLayout downloadBottomContainer;

    private int lastScreenState = -1;

    /**
     * Refuses finger drags of the app bar while the player is in mode 3 or while a drag-mode
     * transition runs, so the transition's own expand and collapse calls are not disturbed.
     */
    private AppBarLayout.Behavior.DragCallback dragCallback = new AppBarLayout.Behavior.DragCallback() {
        @Override
        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
            return getPlayerMode() != 3 && !isDragging;
        }
    };

    /**
     * Rectangle sent to the player. Each update rebuilds it at the container size; only Complex
     * mode moves its top.
     */
    private Rect viewportRect = new Rect(0, 0, 0, 0);
    /**
     * Size of videoContainer taken from its last real layout change, always with origin 0,0.
     */
    private Rect containerRect = new Rect(0, 0, 0, 0);
    protected long lastSeekTime = -1;
    protected PlayerScreenMode screenMode = null;
    protected ScrollState scrollState = ScrollState.AppBar;
    protected DragModes dragMode = DragModes.Normal;
    /**
     * Most recent requested mode. During a transition it is only stored, and the finishing
     * runnable replays it if it differs from the mode just applied.
     */
    protected DragModes pendingDragMode = DragModes.Normal;
    /**
     * A positive, non-NaN ratioOverride from setAspectRatio wins. Otherwise measuredRatio is read
     * from playback info, and the previous value is kept while the video width is 0.
     */
    protected double measuredRatio = 0f, ratioOverride = 0f;
    /**
     * True from the moment setDragMode posts dragRunnable until the final nested runnable clears
     * it. Meanwhile setScrollState, setDragMode, touch drags and the keyboard offset helpers do
     * nothing.
     */
    private boolean isDragging = false;
    /**
     * Offset remembered when the keyboard pushed the app bar; -1 means there is nothing to
     * restore.
     */
    private int savedOffset = -1;
    /**
     * Set by player events 30011 and 50006 and cleared by 30012.
     */
    protected boolean portraitPlaying = false;
    /**
     * Set by player event 1040 and cleared by 1041.
     */
    protected boolean canvasVarying = false;
    protected boolean initialized = false;
    /**
     * Starts true, so the first offset that leaves the collapsed band reports
     * onAppBarExpandChanged(true).
     */
    private boolean wasCollapsed = true;
    protected long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When initialized is false, only super.onCreate runs. onDestroy then finds every listener
        // null and skips the views that were never bound.
        if (initialized) {
            // Created before any view exists because initListeners, onConfigurationChanged and the
            // screen-mode events all call into it.
            screenController = new ScreenOrientationController(this);
            //记录开始加载时间
            startTime = SystemClock.uptimeMillis();
            //设置布局layout
            setContentView(ResourceIds2.layout.bangumi_activity_vertical_player);
            //初始化播放器
            initPlayer();
            //设置ToolBar
            setupToolbar();
            // getSupportActionBar is only usable after setupToolbar; the empty title leaves
            // titleView and titleLayout as the only title text.
            getSupportActionBar().setTitle("");
            //初始化View
            coordinatorLayout = (CoordinatorLayout) findViewById(ResourceIds2.id.coordinatorLayout);
            appBar = (AppBarLayout) findViewById(ResourceIds2.id.appbar);
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(ResourceIds2.id.collapsing_toolbar);
            shadowView = findViewById(ResourceIds2.id.shadow);
            titleView = (TextView) findViewById(ResourceIds2.id.title);
            titleLayout = (LinearLayout) findViewById(ResourceIds2.id.title_layout);
            playTitleView = (TextView) findViewById(ResourceIds2.id.title_play);
            coverLayout = findViewById(ResourceIds2.id.cover_layout);
            coverView = (ScalableImageView) findViewById(ResourceIds2.id.cover);
            playIcon = (ImageView) findViewById(ResourceIds2.id.play);
            tipLayout = (LinearLayout) findViewById(ResourceIds2.id.tip_layout);
            tipIcon = (ImageView) findViewById(ResourceIds2.id.tip_icon);
            tipText = (TextView) findViewById(ResourceIds2.id.tip_text);
            tipButton = (TextView) findViewById(ResourceIds2.id.tip_btn);
            videoContainer = (ViewGroup) findViewById(ResourceIds2.id.videoview_container);
            videoContainerPage = (ViewGroup) findViewById(ResourceIds2.id.videoview_container_page);
            videoContainerSpace = (ViewGroup) findViewById(ResourceIds2.id.videoview_container_space);
            danmakuLayout = (LinearLayout) findViewById(ResourceIds2.id.video_danmaku_layout);
            menuView = findViewById(ResourceIds2.id.menu);
            projectionScreenView = findViewById(ResourceIds2.id.projection_screen);
            castFeedbackView = findViewById(ResourceIds2.id.cast_feedback);
            adImage = (ImageView) findViewById(ResourceIds2.id.iv_ad);
            audioIcon = (TintImageView) findViewById(ResourceIds2.id.ic_audio);
            // The audio icon starts unselected.
            audioIcon.setSelected(false);
            // This activity is the listener, so input touches, login requests and submitted
            // danmaku come back to onInputTouched, onLoginRequested and onDanmakuSubmitted.
            danmakuController = new DanmakuInputController(this, this);
            danmakuController.bindInputView(danmakuLayout);
            downloadBottomContainer = (FrameLayout) findViewById(ResourceIds2.id.download_bottom_container);
            coverLayout.setOnClickListener(this);
            titleLayout.setOnClickListener(this);
            // The same theme colour is used for both scrims, so the status bar strip and the
            // collapsed toolbar match.
            int color = ThemeUtils.getThemeColor(this, ResourceIds2.color.theme_color_primary);
            collapsingToolbar.setStatusBarScrimColor(color);
            collapsingToolbar.setContentScrimColor(color);
            //其他控件初始化
            initViews(savedInstanceState);
            // Must follow initViews: it installs scrollObserver, which initViews creates;
            // reversing the order would register a null scroll listener.
            initListeners(savedInstanceState);
            // Balanced by the unsubscribe in onDestroy, which is guarded by the same initialized
            // flag.
            BiliAccount.getInstance(this).subscribe(this, Topic.SIGN_IN);
            // Below KitKat the collapsing toolbar gets flags 0 and does not scroll.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) setScrollFlags2(0);
            if (DeviceCompat.INSTANCE.isPlayerEnabled()) {
                //盒子隐藏音频和广告按钮
                audioIcon.setVisibility(View.GONE);
                adImage.setVisibility(View.GONE);
                //盒子隐藏菜单按钮
                setMenuVisibility(View.INVISIBLE);
                //盒子隐藏投屏按钮
                setProjectionVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * VISIBLE is honoured only when DeviceCompat reports the player feature off and the subclass
     * does not hide projection. A refused VISIBLE, or any other unknown value, becomes INVISIBLE,
     * while GONE passes through. Example: VISIBLE on a player-enabled device leaves the view
     * INVISIBLE.
     */
    protected void setProjectionVisibility(int visible) {
        if (projectionScreenView != null) {
            if (visible == View.VISIBLE && !DeviceCompat.INSTANCE.isPlayerEnabled() && !isProjectionHidden()) {
                projectionScreenView.setVisibility(View.VISIBLE);
            } else if (visible == View.INVISIBLE) {
                projectionScreenView.setVisibility(View.INVISIBLE);
            } else if (visible == View.GONE) {
                projectionScreenView.setVisibility(View.GONE);
            } else {
                projectionScreenView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Unlike the projection and menu variants, a refused VISIBLE here falls to the final branch
     * and becomes GONE, not INVISIBLE.
     */
    protected void setCastFeedbackVisibility(int visible) {
        if (castFeedbackView != null) {
            if (visible == View.VISIBLE && !DeviceCompat.INSTANCE.isPlayerEnabled()) {
                castFeedbackView.setVisibility(View.VISIBLE);
            } else if (visible == View.INVISIBLE) {
                castFeedbackView.setVisibility(View.INVISIBLE);
            } else {
                castFeedbackView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Same rules as setProjectionVisibility without the isProjectionHidden check: a refused
     * VISIBLE or an unknown value becomes INVISIBLE.
     */
    protected void setMenuVisibility(int visible) {
        if (menuView != null) {
            if (visible == View.VISIBLE && !DeviceCompat.INSTANCE.isPlayerEnabled()) {
                menuView.setVisibility(View.VISIBLE);
            } else if (visible == View.INVISIBLE) {
                menuView.setVisibility(View.INVISIBLE);
            } else if(visible == View.GONE){
                menuView.setVisibility(View.GONE);
            } else {
                menuView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Left empty, so nothing is tinted here; status bar colour is set instead by the 1029
     * screen-mode branch through applyStatusBarColor and screenController.
     */
    @Override
    protected void tintSystemBar() {
    }

    /**
     * Subclasses must call super: it creates the listeners that initListeners registers and that
     * onDestroy removes.
     */
    @CallSuper
    protected void initViews(Bundle savedInstanceState) {
        coordinatorLayout.setStatusBarBackgroundColor(Color.TRANSPARENT);
        appBar.setBackgroundDrawable(null);
        // The toolbar counts as collapsed once the collapsing toolbar's visible height (its height
        // plus the negative offset) is at most 1.2 toolbar heights plus the status bar. Example:
        // toolbar 168 and status bar 72 give a limit of 273.6, so an 800-high toolbar at offset
        // -530 (270 visible) is collapsed.
        collapseListener = (appBarLayout, verticalOffset) -> {
            if (collapsingToolbar != null && mToolbar != null) {
                boolean collapsed = collapsingToolbar.getHeight() + verticalOffset <=
                        mToolbar.getHeight() * 1.2 + StatusBarUtils.getStatusBarHeight((this));
                if (collapsed) {
                    // The swap runs only when titleView is still visible, so the label text is set
                    // once per collapse. Modes 4 and 5 get the continue-playing label; every other
                    // mode gets the play-now label.
                    if (titleView.getVisibility() == View.VISIBLE) {
                        titleView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                        if (getPlayerMode() != 4 && getPlayerMode() != 5) {
                            playTitleView.setText("立即播放");
                        } else {
                            playTitleView.setText("继续播放");
                        }
                    }
                } else if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                }
                // The subclass hook fires only on a change of state, with true meaning the bar
                // left the collapsed band.
                if (collapsed != wasCollapsed)
                    onAppBarExpandChanged(!collapsed);
                wasCollapsed = collapsed;
            }
        };
        // Records the offset and feeds the viewport. In player mode 5, a fully expanded bar
        // (offset 0) resumes the player's countdown, and any other offset pauses it.
        offsetListener = (appBarLayout, verticalOffset) -> {
            BLog.i("verticalOffset", "" + verticalOffset);
            // The field is assigned inside the call, so verticalOffset already holds the new value
            // when onOffsetUpdated runs.
            onOffsetUpdated(this.verticalOffset = verticalOffset);
            if (getPlayerMode() == 5) {
                if (player != null) {
                    player.dispatchEvent(verticalOffset == 0 ? "DemandPlayerEventCountDownResume" : "DemandPlayerEventCountDownPause");
                }
            }
        };
        // Forwards the behaviour's canvas open and close callbacks to the player as events,
        // skipping them while there is no player.
        scrollObserver = new BangumiAppBarScrollObserverBehavior.ScrollListener() {
            @Override
            public void onOpenCanvas() {
                if (player != null) {
                    player.dispatchEvent("DemandPlayerEventOpenCanvasVarying");
                }
            }

            @Override
            public void onCloseCanvas() {
                if (player != null) {
                    player.dispatchEvent("DemandPlayerEventCloseCanvasVarying");
                }
            }
        };
        // Despite its type, it reacts to the soft keyboard: it shifts the app bar when the
        // keyboard appears and restores it when the keyboard hides. Both helpers act only in
        // Complex mode.
        orientationCallback = new WindowOrientationHelper.OrientationCallback() {
            @Override
            public void onKeyboardShown(int value) {
                adjustViewportOffset();
            }

            @Override
            public void onKeyboardHidden(int value) {
                restoreViewportOffset();
            }
        };
        // Watches this window. The layout listener below attaches orientationCallback only while
        // the player is in vertical thumb mode.
        orientationHelper = new WindowOrientationHelper(getWindow());
        // Reacts only when the container's bounds really change. It stores the new width and
        // height at origin 0 and then rebuilds the viewport.
        viewportLayoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {

                BLog.i("mChangeListener", "left:" + left + "  oldLeft:" + oldLeft +
                        "  top:" + top + "  oldTop:" + oldTop +
                        "  right:" + right + "  oldRight:" + oldRight +
                        "  bottom:" + bottom + "  oldBottom:" + oldBottom);
                // Passing null detaches the keyboard callbacks outside vertical thumb mode, so
                // full-screen playback never shifts the app bar.
                orientationHelper.setListener(isVerticalThumb() ? orientationCallback : null);
                containerRect.set(0, 0, right - left, bottom - top);
                updateViewport();
            }
        };
        // offsetListener stays registered until onDestroy. collapseListener can be removed by
        // detachCollapseListener and added again by applyScrollState in the AppBar state.
        appBar.addOnOffsetChangedListener(collapseListener);
        appBar.addOnOffsetChangedListener(offsetListener);
        videoContainer.addOnLayoutChangeListener(viewportLayoutListener);
    }

    /**
     * Completes setup that needs measured sizes or the attached window, and connects the custom
     * behaviour and click routes.
     */
    protected void initListeners(Bundle savedInstanceState) {
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so the body runs exactly once, after the first full
                // layout.
                ColorResolver.removeOnGlobalLayoutListener(coordinatorLayout, this);
                // Stretches the download container to the coordinator's measured height, which is
                // only known after layout.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) downloadBottomContainer.getLayoutParams();
                params.height = coordinatorLayout.getHeight();
                downloadBottomContainer.setLayoutParams(params);

                // The behaviour exists only after layout, so the drag callback is installed here.
                // The cast assumes an AppBarLayout.Behavior.
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
                if (behavior != null) {
                    behavior.setDragCallback(dragCallback);
                }
                // onLayoutReady runs before the danmaku edit state is set.
                onLayoutReady();
                // For a signed-in user, editing is enabled when the account is not formal and
                // disabled when it is. Signed-out users keep the controller's current state.
                if (danmakuController != null && BiliAccount.getInstance(BangumiVerticalPlayerActivity.this).isLoggedIn()) {
                    if (!BiliAccount.getInstance(BangumiVerticalPlayerActivity.this).isFormalAccount())
                        danmakuController.setEditEnabled(true);
                    else
                        danmakuController.setEditEnabled(false);
                }

            }
        });
        // Available from API 18. The controller is enabled on the first attach, and the listener
        // then removes itself, so later detaches reach the controller only through onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            coordinatorLayout.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    screenController.enable();
                    coordinatorLayout.getViewTreeObserver().removeOnWindowAttachListener(this);
                }

                @Override
                public void onWindowDetached() {
                    screenController.disable();
                }
            });
        }
        // The canvas listener is attached only when the app bar uses
        // BangumiAppBarScrollObserverBehavior.
        if (appBar.getLayoutParams() != null) {
            CoordinatorLayout.Behavior appBarBehavior = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
            if (appBarBehavior != null && BangumiAppBarScrollObserverBehavior.class.isInstance(appBarBehavior)) {
                ((BangumiAppBarScrollObserverBehavior) appBarBehavior).setScrollListener(scrollObserver);
            }
        }
        // Taps on the page-level video container go to onClick's delayed expand. The container's
        // weak clicks go to the same onClick only when it is a BangumiWeakClickFrameLayout.
        videoContainerPage.setOnClickListener(this);
        if (BangumiWeakClickFrameLayout.class.isInstance(videoContainer)) {
            ((BangumiWeakClickFrameLayout) videoContainer).setOnWeakClickListener(this);
        }
    }

    /**
     * Subclasses must call super. It receives true when the bar leaves the collapsed band and
     * false when it enters it.
     */
    @CallSuper
    protected void onAppBarExpandChanged(boolean expanded) {
    }

    /**
     * Called once, after the first global layout, once the download container and drag callback
     * are set.
     */
    protected void onLayoutReady() {}

    /**
     * During a drag transition in mode 5 the viewport is forced to the full container and
     * lastOffset is left untouched. Otherwise only a new offset triggers a rebuild.
     */
    private void onOffsetUpdated(int offset) {
        // Resetting instead of following the offset keeps the player unshifted while the
        // transition animates the bar.
        if (isDragging && getPlayerMode() == 5) {
            resetViewport();
        } else if (offset != lastOffset) {
            lastOffset = offset;
            updateViewport();
        }
    }

    /**
     * Uses the whole container with no crop and returns the container to Y 0, undoing any shift
     * updateViewport applied.
     */
    private void resetViewport() {
        viewportRect.set(0, 0, containerRect.width(), containerRect.height());
        if (videoContainer.getY() != 0) videoContainer.setY(0);
        pushViewport();
    }

    /**
     * Starts from the full container size and shifts it only in vertical thumb mode. Example in
     * Complex mode: container 1080×900 at lastOffset -200 moves the container to Y -200 and sends
     * viewport (0,200,1080,900).
     */
    private void updateViewport() {
        viewportRect.set(0, 0, containerRect.width(), containerRect.height());
        BLog.i("mVideoContainerRect", "mVideoContainerRect.width:" + containerRect.width() + "  mVideoContainerRect.height:" + containerRect.height());
        // Outside vertical thumb the container is neither moved nor cropped, so the full container
        // rect is sent.
        if (isVerticalThumb()) {
            if (videoContainer.getY() != lastOffset && (dragMode == DragModes.Complex || isDragging)) {
                videoContainer.setY(lastOffset);
                BLog.i("updateViewportLastUpdateOffset", "mLastUpdateOffset" + lastOffset);
            }
            // The negative offset becomes a positive top inset, cropping the part scrolled under
            // the toolbar.
            if (dragMode == DragModes.Complex) {
                viewportRect.top = -lastOffset;
                BLog.i("mViewportRect.top", "mViewportRect.top:" + viewportRect.top);
            }
        }
        pushViewport();
    }

    /**
     * Called from onConfigurationChanged only when screenController reports that it handled the
     * change.
     */
    protected void onScreenChanged(){}

    /**
     * Sends viewportRect by service name. With no player and no cached service, nothing is sent.
     */
    private void pushViewport() {
        // A disabled or missing service is fetched again from the player before each send.
        if ((viewportController == null || !viewportController.isEnabled()) && player != null) {
            viewportController = player.getService("PlayerInvokerEventRequestUpdateViewport");
        }
        if (viewportController != null) {
            viewportController.invoke(this, "PlayerInvokerEventRequestUpdateViewport", viewportRect);
        }
    }


    /**
     * Recomputes the height from the current drag mode and ratio.
     */
    protected void refreshLayout(){
        updatePlayerLayout(true);
    }

    /**
     * True in vertical thumb mode when the requested orientation is portrait, reverse portrait or
     * behind, or when the coordinator is taller than it is wide.
     */
    private boolean isVerticalLayout() {
        return isVerticalThumb() &&
                (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_BEHIND
                        || (coordinatorLayout != null && coordinatorLayout.getHeight() > coordinatorLayout.getWidth()));
    }

    /**
     * Applies the height only in vertical layout. The container and its spacer in the app bar
     * share one height, so the bar's scroll range matches the video. Subclasses must call super.
     */
    @CallSuper
    protected void updatePlayerLayout(boolean updateRatio) {
        if (videoContainer != null && appBar != null && videoContainerSpace != null && isVerticalLayout()) {

            // With updateRatio false, the cached height is reused; before the first computation
            // that value is 0.
            if (updateRatio) videoHeightPx = calcVideoHeight();

            if (videoContainer.getLayoutParams().height != videoHeightPx) {
                videoContainer.getLayoutParams().height = videoHeightPx;
                videoContainer.requestLayout();
            }

            // The spacer changes the app bar's measured height, so the app bar is laid out again
            // as well.
            if (videoContainerSpace.getLayoutParams().height != videoHeightPx) {
                videoContainerSpace.getLayoutParams().height = videoHeightPx;
                appBar.requestLayout();
                videoContainerSpace.requestLayout();
            }
            // On a light status bar, both system bars are hidden again after each resize.
            if (screenController.getLightStatusBar()) {
                BarUtils.hideBars(getWindow());
            }
        }
    }

    /**
     * Switches to the Content state first. During a drag transition or a running offset animation
     * it only posts the runnable, without expanding; otherwise it expands and then runs it.
     */
    public final void postWhenExpanded(final Runnable runnable) {
        detachCollapseListener();
        // Starting a second expansion here would fight the animation already moving the bar.
        if (isDragging || AppBarBehaviorHelper.isOffsetAnimatorRunning(appBar)) {
            if (runnable != null) {
                appBar.post(runnable);
            }
            return;
        }
        expandThen(runnable);
    }

    /**
     * Stops the title swap. It then sets Content unless the page is already Content in Complex
     * mode, which avoids locking the collapse again.
     */
    public final void detachCollapseListener() {
        appBar.removeOnOffsetChangedListener(collapseListener);
        // The check passes only when Complex mode is already in Content.
        if (dragMode == DragModes.Normal || scrollState != ScrollState.Content) {
            setScrollState(ScrollState.Content);
        }
    }

    /**
     * Without a behaviour it returns and the runnable never runs. An already expanded bar just
     * posts the runnable.
     */
    protected final void expandThen(final Runnable runnable) {
        // Any non-zero offset means the bar is scrolled away from fully expanded.
        if ((((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior()) == null) return;
        int offset =
                Math.abs(((AppBarLayout.Behavior)
                        (((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior())).getTopAndBottomOffset());
        if (offset > 0) {
            appBar.setExpanded(true, true);
            final int duration = getExpandDuration();
            // When AppBarBehaviorHelper cannot chain the runnable after the animation, it falls
            // back to a fixed delay from getExpandDuration.
            if (runnable != null && !AppBarBehaviorHelper.runAfterOffsetAnimation(appBar, runnable))
                appBar.postDelayed(runnable, duration);
        } else if (runnable != null) {
            appBar.post(runnable);
        }
    }

    /**
     * Duration of an expand animation, derived from the current offset.
     */
    private int getExpandDuration() {
        return calcDuration(true);
    }

    /**
     * Returns 100 + 150 × (1 + distance / appBar height) milliseconds, truncated. Expanding uses
     * the current offset as the distance; collapsing uses the total scroll range minus it.
     * Example: expanding from -300 on a 600-high bar gives 1.5 × 150 + 100 = 325 ms.
     */
    private int calcDuration(boolean expanding) {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                (((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior());
        // Looked up once per process and cached statically. A failed lookup is reported and
        // retried on the next call.
        if (topBottomOffsetMethod == null) {
            try {
                // getDeclaredMethod searches only the behaviour's exact runtime class, not its
                // superclasses.
                Method method = behavior.getClass().getDeclaredMethod("getTopBottomOffsetForScrollingSibling");
                method.setAccessible(true);
                topBottomOffsetMethod = method;
            } catch (NoSuchMethodException e) {
                ErrorReporter2.report(e);
            }
        }
        // Read before the reflective call so the collapsing branch can use it.
        int totalScrollRange = appBar.getTotalScrollRange();
        int topBottomOffsetForScrollingSibling;
        // Any failure, including the null method left by a failed lookup, is reported and replaced
        // by the plain top-and-bottom offset.
        try {
            topBottomOffsetForScrollingSibling =
                    (Integer) topBottomOffsetMethod.invoke(behavior);
        } catch (Exception e) {
            ErrorReporter2.report(e);
            topBottomOffsetForScrollingSibling = behavior.getTopAndBottomOffset();
        }
        // Adding 1 keeps the ratio at least 1, so the result is never below 250 ms.
        float ratio =
                (float) (expanding ?
                        Math.abs(topBottomOffsetForScrollingSibling) :
                        Math.abs(totalScrollRange - topBottomOffsetForScrollingSibling))
                        / appBar.getHeight() + 1;
        return (int) (ratio * 150) + 100;
    }

    /**
     * Called by showLandscapeControls after the toolbar is shown.
     */
    protected void onControlsShown() {
    }

    /**
     * Ignored during a drag transition, like every setScrollState call.
     */
    protected final void scrollToAppBar() {
        setScrollState(ScrollState.AppBar);
    }

    /**
     * Casts the collapsing toolbar's params. The values used here are 0 (no scrolling) and 3,
     * which is SCROLL plus EXIT_UNTIL_COLLAPSED.
     */
    protected final void setScrollFlags2(int flags) {
        ((AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams()).setScrollFlags(flags);
    }

    /**
     * Does nothing when the controller was never created.
     */
    protected void setDanmakuEnabled(boolean enable){
        if(danmakuController != null) {
            danmakuController.setEditEnabled(enable);
        }
    }

    /**
     * The player gets the key first, and the activity handles it only when the player does not
     * consume it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return player == null ? super.onKeyDown(keyCode, event) : player.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return player == null ? super.onKeyUp(keyCode, event) : player.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * Touch events are offered to the player first in the same way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return player == null ? super.onTouchEvent(event) : player.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * The player hears about focus before the activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (player != null) player.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Only delegates; the toolbar's up button reaches here through setupToolbar's checks.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps numeric player events to page changes; unknown codes are ignored.
     */
    @Override
    public void onEvent(int event, Object... args) {
        switch (event) {
            // Codes 1025 and 1026 show and hide the controls; both are no-ops while the player is
            // not ready.
            case 1025:
                revealControls();
                break;
            case 1026:
                hideControls();
                break;
            // The new screen state goes through handleScreenChange, so subclasses can intercept
            // it.
            case 1028:
                int screen = EventArgs.getInt(0, args);
                handleScreenChange(screen);
                break;
            // Screen-mode change. Vertical thumb lowers the page container and re-applies the
            // offset; every other mode raises it and clears the viewport shift.
            case 1029:
                Object screenMode = EventArgs.getObject(0, args);
                // Entering landscape hides the info review.
                if (PlayerScreenMode.LANDSCAPE.equals(screenMode))
                    InfoReviewFragment.InfoReviewHelper.hideInfoReview(this);
                // System UI flags are cleared only when the player is ready.
                if (PlayerScreenMode.VERTICAL_THUMB.equals(screenMode)) {
                    boolean isPlayerReady = player != null && player.isPlayerReady();
                    if (isPlayerReady) {
                        setSystemUiFlags(0);
                    }
                    // On Lollipop and later, elevation 0 lowers the page container. Earlier
                    // versions move it to child index 0 to put it at the bottom of the z-order.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.setElevation(videoContainerPage, 0.0f);
                    } else {
                        ViewGroup viewGroup = (ViewGroup) videoContainerPage.getParent();
                        if (viewGroup != null && viewGroup.indexOfChild(videoContainerPage) != 0) {
                            viewGroup.removeView(videoContainerPage);
                            viewGroup.addView(videoContainerPage, 0);
                        }
                    }
                    // On light-status-bar pages before Android P on non-compat devices, the window
                    // leaves full screen and the status bar is painted black.
                    if (screenController.getLightStatusBar() && Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        applyStatusBarColor(0xFF000000);
                        screenController.setStatusBarColor(getResources().getColor(android.R.color.black));
                    }
                    // Replays the stored offset; if it equals lastOffset, no viewport is pushed.
                    onOffsetUpdated(verticalOffset);
                } else {
                    // Elevation 100, or bringToFront on older versions, lifts the page container
                    // over its siblings for non-thumb modes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.setElevation(videoContainerPage, 100.0f);
                    } else {
                        videoContainerPage.bringToFront();
                    }
                    if (screenController.getLightStatusBar() && !DeviceCompat2.isCompatDevice()) {
                        applyStatusBarColor(Color.TRANSPARENT);
                        screenController.setStatusBarColor(getResources().getColor(android.R.color.transparent));
                    }
                    resetViewport();
                }
                // Re-applies the current scroll state, unless a drag transition is running.
                syncScrollState();
                break;
            case 1030:
                onPlaybackEvent();
                break;
            case 1031:
                boolean isLogin = EventArgs.getBoolean(0, args);
                String reason = EventArgs.getString(1,args);
                showTip(isLogin,reason);
                break;
            // Code 1039 expands the app bar only in vertical thumb mode, with nothing run
            // afterwards.
            case 1039:
                if (isVerticalThumb())
                    expandThen(null);
                break;
            // Codes 1040 and 1041 only toggle canvasVarying; nothing else here reacts to them.
            case 1040:
                canvasVarying = true;
                break;
            case 1041:
                canvasVarying = false;
                break;
            // The first two arguments are passed on as width and height.
            case 10001:
                int width = EventArgs.getInt(0, args);
                int height = EventArgs.getInt(1, args);
                onPlayerSizeChanged(width, height);
                break;
            // Both codes mark portrait playing. In vertical thumb mode they also force Normal drag
            // mode and ask the player for portrait playback.
            case 30011:
            case 50006:
                portraitPlaying = true;
                if (isVerticalThumb()) {
                    setDragMode(DragModes.Normal);
                    player.dispatchEvent("BasePlayerEventRequestPortraitPlaying", true);
                }

                break;
            // Only clears the flag; the drag mode is left as it is.
            case 30012:
                portraitPlaying = false;
                break;
            default:
                break;
        }
    }

    /**
     * An enabled detail input dialog takes the login state and reason; otherwise the danmaku
     * controller gets them, if it exists.
     */
    protected void showTip(boolean isLogin, String reason) {
        if (detailHelper.isInputEnabled()) {
            detailHelper.updateInputDialog(isLogin,reason);
        }else if(danmakuController != null) {
            danmakuController.onAccountChanged(isLogin, reason);
        }
    }

    protected void onPlayerSizeChanged(int width, int height) {
    }

    protected void onPlaybackEvent() {
    }

    /**
     * Ignored entirely until the player is ready. -1 shows landscape controls; 0, 4 and 5 show
     * portrait controls; 1 and 2 show compact controls; 3 collapses the content; any other value
     * is only recorded.
     */
    protected void applyScreenState(int screenState) {
        if (player != null && player.isPlayerReady()) {
            // These values come straight from event 1028's first argument.
            switch (screenState) {
                case -1:
                    showLandscapeControls();
                    break;
                case 0:
                case 4:
                case 5:
                    showPortraitControls();
                    break;
                case 1:
                case 2:
                    showCompactControls();
                    break;
                case 3:
                    collapseContent();
                    break;
                default:
                    break;
            }
            // Recorded only when the switch ran, so it stays -1 until the player is ready.
            lastScreenState = screenState;
        }
    }

    /**
     * Default forwards the state unchanged; overriding it is the hook for event 1028.
     */
    protected void handleScreenChange(int screen) {
        applyScreenState(screen);
    }

    /**
     * Called on rotation, after which the video height and viewport are re-pushed and the app bar,
     * danmaku bar and system flags are adjusted for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // onScreenChanged fires only when the controller reports that it handled the change.
        if (screenController.handleConfigurationChange(newConfig)) {
            onScreenChanged();
        }

        // The height must be recomputed before pushing, or the player would get the old container
        // size.
        refreshLayout();
        pushViewport();

        // Landscape expands the app bar without animation and hides the danmaku bar.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (appBar != null) {
                appBar.setExpanded(true, false);
            }
            if (danmakuLayout != null) {
                danmakuLayout.setVisibility(View.GONE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Modes 4 and 5 show portrait controls; every other mode collapses the content.
            if (getPlayerMode() != 4 && getPlayerMode() != 5) {
                collapseContent();
            } else {
                showPortraitControls();
            }
            // Clears all system UI flags after returning to portrait.
            setSystemUiFlags(0);
            // The danmaku bar stays hidden while the detail helper's input is enabled.
            if (danmakuLayout != null && !isDetailHelperActive()) {
                danmakuLayout.setVisibility(View.VISIBLE);
            }
            if (danmakuController != null) {
                danmakuController.onConfigurationChanged(newConfig);
            }
        }

        // Runs for every orientation, so any open keyboard closes on rotation.
        KeyboardUtils2.hideSoftInput(this, getCurrentFocus(), 0);
    }

    /**
     * Requires detailHelper to be set.
     */
    protected boolean isDetailHelperActive() {
        return detailHelper.isInputEnabled();
    }

    /**
     * In mode 3 it expands and hides the toolbar; in other modes it switches to the Content state.
     */
    private void collapseContent() {
        // postWhenExpanded(null) also detaches the collapse listener and sets Content before
        // expanding.
        if (getPlayerMode() == 3) {
            postWhenExpanded(null);
            mToolbar.setVisibility(View.INVISIBLE);
            return;
        }
        detachCollapseListener();
    }

    /**
     * Returns 0 while there is no player.
     */
    public int getPlayerMode() {
        return player == null ? 0 : player.getState();
    }

    /**
     * Flags are cleared only on Lollipop and later; the scroll state returns to AppBar.
     */
    protected void showPortraitControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSystemUiFlags(0);
        }
        scrollToAppBar();
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the portrait case but never touches system UI flags.
     */
    protected void showCompactControls() {
        scrollToAppBar();
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Does not change the scroll state; it only shows the toolbar and calls the subclass hook.
     */
    protected void showLandscapeControls() {
        mToolbar.setVisibility(View.VISIBLE);
        onControlsShown();
    }

    /**
     * With a ready player in mode -1, 4, 5 or 0, the controls stay visible.
     */
    protected void hideControls() {
        if (player != null && player.isPlayerReady()) {
            int playerType = getPlayerMode();
            // These are the same modes that applyScreenState and the title click treat as portrait
            // or resumable.
            if (playerType == -1
                    || playerType == 4
                    || playerType == 5
                    || playerType == 0) {
                return;
            }
        }
        // Without a ready player, the toolbar and shadow are hidden but the flags and
        // controlsShown are left unchanged.
        if (mToolbar != null)
            mToolbar.setVisibility(View.INVISIBLE);
        shadowView.setVisibility(View.INVISIBLE);
        // Full screen is requested only when the status bar is not light.
        if (player != null && player.isPlayerReady()) {
            controlsShown = false;
            // Applies only from Lollipop and only when the status bar is not light.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !screenController.getLightStatusBar()) {
                setSystemUiFlags(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * No-op until the player is ready; it then shows the toolbar and shadow and clears the flags.
     */
    protected void revealControls() {
        if (player != null && player.isPlayerReady()) {
            mToolbar.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setSystemUiFlags(0);
            }
            controlsShown = true;
        }
    }

    /**
     * No effect below Lollipop.
     */
    private void applyStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Replaces the decor view's whole flag set, so 0 clears every flag set earlier.
     */
    protected final void setSystemUiFlags(int flags) {
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Subclasses must call super. Called for a cover tap, or for a title tap while the cover is
     * visible.
     */
    @CallSuper
    protected void onCoverClick() {
    }

    /**
     * Every result also reaches the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (player != null) {
            player.onActivityResult(requestCode, resultCode, data);
        }
        // 1000 is the request code onLoginRequested uses, so returning from that screen refreshes
        // the account.
        if (requestCode == 1000) {
            refreshAccount();
        }
    }

    /**
     * Refreshes account info off the UI thread, then updates the danmaku hint on the UI thread.
     */
    private void refreshAccount() {
        // The refresh call runs on a background thread through the bolts Task executor.
        Task.callInBackground(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                AccountInfo accountInfo = BiliAccount.getInstance(getApplicationContext()).refreshAccountInfo();
                return accountInfo;
            }
        }).continueWith(new Continuation<AccountInfo, Void>() {
            @Override
            public Void then(Task<AccountInfo> task) throws Exception {
                // Skipped when the activity is gone, or when the task did not complete or returned
                // no account.
                if (!isActivityDestroyed() && task.isCompleted() && task.getResult() != null) {
                    //已经登录
                    if (danmakuController != null) {
                        danmakuController.updateHint();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Each touch reports one neurons event through the player, if there is one.
     */
    @Override
    public void onInputTouched() {
         if (player != null){
            player.dispatchEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.textarea-danmaku.0.player"));
        }
    }

    /**
     * The answer screen is opened for a result so that onActivityResult can refresh the account.
     */
    @Override
    public void onLoginRequested() {
        BangumiRouter.openAnswer(this, 1000);
    }

    //发送弹幕
    @Override
    public void onDanmakuSubmitted(String content) {
        // With no player the text is dropped and the keyboard stays open.
        if(player != null){
            player.sendDanmaku(content);
            KeyboardUtils2.hideSoftInput(this,getCurrentFocus(),0);
        }
    }

    /**
     * Subclasses must call super. Routes taps on the cover, the collapsed title bar and the
     * page-level video container.
     */
    @CallSuper
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cover tap only notifies the subclass.
        if (id == ResourceIds2.id.cover_layout) {
            onCoverClick();
        } else if (id == ResourceIds2.id.title_layout) {
            // A tap on the collapsed title brings back the plain title. It then plays if the cover
            // is hidden and the player is in mode 4, 5, 0 or 1.
            titleView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            int type = getPlayerMode();
            // A visible cover takes priority over playing.
            if (coverLayout != null && coverLayout.getVisibility() == View.VISIBLE)
                onCoverClick();
            else if ((type == 4 || type == 5 || type == 0 || type == 1) && player != null) {
                playWhenExpanded();
            }
        } else if (id == ResourceIds2.id.videoview_container_page) {
            // The 200 ms delay lets the tap finish; vertical thumb mode is checked again when the
            // runnable runs.
            final Runnable expandRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isVerticalThumb()) {
                        expandThen(null);
                    }
                }
            };
            // Posted on appBar, so it runs on the UI thread after the delay.
            appBar.postDelayed(expandRunnable, 200);
        }
    }

    /**
     * Expands first, then plays, because postWhenExpanded may run the runnable much later.
     */
    private void playWhenExpanded() {
        postWhenExpanded(new Runnable() {
            @Override
            public void run() {
                // The runnable can outlive the activity, so a destroyed activity skips play.
                if (!isActivityDestroyed()) {
                    // In mode 3 with controls hidden, the toolbar stays hidden while playback
                    // starts.
                    if (!controlsShown && player.getState() == 3) {
                        mToolbar.setVisibility(View.INVISIBLE);
                    } else {
                        mToolbar.setVisibility(View.VISIBLE);
                    }
                    player.play();
                }
            }
        });
    }

    /**
     * Subclasses must call super; the sign-in topic subscribed in onCreate arrives here.
     */
    @CallSuper
    @Override
    public void onChange(Topic topic) {

    }

    /**
     * Treats a missing player as vertical thumb, so layout and viewport logic run before the
     * player exists.
     */
    @Override
    public boolean isVerticalThumb() {
        return player == null
                || player.getScreenMode() == PlayerScreenMode.VERTICAL_THUMB;
    }

    /**
     * Returns the container height as ratio × screen width and also sets the cover's height ratio.
     * Normal mode always uses 0.5625; Complex mode clamps the video's ratio between 0.5625 and the
     * space left after 240 scaled by density.
     */
    private int calcVideoHeight() {
        Point screenSize = StatusBarUtils.getRealScreenSize(getApplicationContext());
        // In multi-window mode the width becomes the window width, while the height stays the real
        // screen height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            screenSize.x = ScreenUtils2.getWindowWidth(this);
        }
        double ratio;
        // Normal mode sets neither videoHeight nor expandedHeight.
        if (dragMode == DragModes.Normal) {
            ratio = 0.5625;
        } else {
            double videoRatio;
            // A positive override wins; a zero, negative or NaN override falls back to the
            // measured ratio.
            if (ratioOverride > 0 && !Double.isNaN(ratioOverride)) {
                videoRatio = ratioOverride;
            } else {
                if (player != null) {
                    VideoInfo2 video = player.getPlaybackInfo();
                    // A zero video width keeps the previous measuredRatio.
                    if (video != null && video.videoWidth != 0) {
                        measuredRatio = VideoScreenModeHelper.getAspectRatio(video);
                    }
                }
                videoRatio = measuredRatio;
            }
            // NaN becomes 0, so the lower clamp yields 0.5625.
            if (Double.isNaN(videoRatio)) videoRatio = 0;
            // Example: a ratio of 0.4 is raised to 0.5625, so a 1080-wide screen gives 607.
            ratio = Math.max(videoRatio, 0.5625);
            // The upper bound keeps room below the video for the rest of the page.
            ratio = Math.min(ratio, (screenSize.y - DensityUtils8.scaleByDensity(this, 240.0F)) / screenSize.x);
            // videoHeight is always the plain 0.5625 height, even when the video is taller.
            int defaultHeight = (int) (screenSize.x * 0.5625F);
            videoHeight = defaultHeight;
            int scaledHeight = (int) (screenSize.x * ratio);
            expandedHeight = scaledHeight;
        }
        // The cover uses the same ratio, so it matches the container.
        if (coverView != null) {
            coverView.setHeightRatio(ratio);
        }
        return (int) (ratio * screenSize.x);
    }

    /**
     * Locks the collapse at videoHeight plus the non-video part of the collapsing toolbar.
     * Example: toolbar 1800 with a 1620 spacer and videoHeight 607 locks at 787. The scroll ranges
     * are then invalidated so the new range applies.
     */
    private void lockCollapsing() {
        ((BangumiLockableCollapsingToolbarLayout) collapsingToolbar).lockAt(videoHeight + (collapsingToolbar.getMeasuredHeight() - videoContainerSpace.getMeasuredHeight()));
        AppBarBehaviorHelper.invalidateScrollRanges(appBar);
    }

    /**
     * Invalidates the scroll ranges after unlocking so the full range returns.
     */
    private void unlockCollapsingInternal() {
        ((BangumiLockableCollapsingToolbarLayout) collapsingToolbar).unlock();
        AppBarBehaviorHelper.invalidateScrollRanges(appBar);
    }

    /**
     * Re-applies the stored state, unless a drag transition is running.
     */
    private void syncScrollState() {
        setScrollState(scrollState);
    }

    /**
     * Ignored during a transition; dragRunnable writes scrollState itself and calls
     * applyScrollState directly.
     */
    private void setScrollState(ScrollState scrollState) {
        if (isDragging) {
            // 不在拖动过程中才设置scrollState
            return;
        }
        this.scrollState = scrollState;
        applyScrollState();
    }

    /**
     * Complex mode always scrolls (flags 3): Content locks the collapse height, and AppBar unlocks
     * it and re-adds the collapse listener. Normal mode always unlocks: Content disables
     * scrolling, and AppBar enables it with the listener. Both Content branches show the plain
     * title.
     */
    private void applyScrollState() {
        // Complex mode relies on the lock, not on the flags, to keep the video in view.
        if (dragMode == DragModes.Complex) {
            if (scrollState == ScrollState.Content) {
                lockCollapsing();
                titleView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            } else {
                unlockCollapsingInternal();
                appBar.addOnOffsetChangedListener(collapseListener);
            }
            setScrollFlags2(3);
        } else {
            // Flags 0 keep the Normal-mode bar from scrolling at all.
            if (scrollState == ScrollState.Content) {
                setScrollFlags2(0);
                titleView.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
            } else {
                setScrollFlags2(3);
                appBar.addOnOffsetChangedListener(collapseListener);
            }
            // Normal mode never uses the lock.
            unlockCollapsingInternal();
        }
        // Flag and lock changes apply only after the app bar is laid out again.
        appBar.requestLayout();
    }

    /**
     * NaN is ignored. Zero or negative values are stored, but calcVideoHeight then falls back to
     * the measured ratio. The new ratio takes effect on the next height computation.
     */
    protected void setAspectRatio(double ratio) {
        if (!Double.isNaN(ratio))
            ratioOverride = ratio;
    }

    /**
     * Re-applies the scroll state first. The callback is posted at once when the bar is already
     * fully collapsed, or when the container is no taller than the scroll range; otherwise it runs
     * after the collapse animation.
     */
    protected final void collapseThen(final Runnable callback) {
        syncScrollState();
        // Without a behaviour, neither collapse nor callback happens.
        if ((((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior()) == null) return;
        int offset = ((AppBarLayout.Behavior)
                (((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior())).getTopAndBottomOffset();
        int totalScrollRange = appBar.getTotalScrollRange();
        int containerHeight = videoContainer.getHeight();
        // Comparing magnitudes covers the negative offsets the behaviour reports.
        if (Math.abs(offset) >= Math.abs(totalScrollRange)) {
            if (callback != null) {
                appBar.post(callback);
            }
        } else if (containerHeight <= Math.abs(totalScrollRange)) {
            // If the whole container fits in the scroll range, collapsing would hide it
            // completely, so the bar is left as it is.
            if (callback != null) {
                appBar.post(callback);
            }
        } else {
            // The fallback delay comes from calcDuration(false), and the callback is wrapped to
            // wait for any animation still running.
            if (callback != null && !AppBarBehaviorHelper.runAfterOffsetAnimation(appBar, callback)) {
                int duration = calcDuration(false);
                appBar.postDelayed(AppBarBehaviorHelper.wrapWithAnimationWait(appBar, callback), duration);
            }
            // Starts the animated collapse after the callback has been scheduled.
            appBar.setExpanded(false, true);
        }
    }

    /**
     * Records the request first. During a transition only the pending mode changes, and the
     * transition replays it when done.
     */
    protected void setDragMode(DragModes dragMode) {
        pendingDragMode = dragMode;
        // Returning here is what lets several quick requests settle on the last one.
        if (isDragging) {
            return;
        }
        // The same mode only recomputes the height from the current ratio.
        if (this.dragMode == dragMode) {
            updatePlayerLayout(true);
        } else {
            // The cached height is kept until dragRunnable recomputes it inside the transition.
            updatePlayerLayout(false);
            isDragging = true;
            appBar.post(dragRunnable);
        }
    }

    /**
     * With animate true, it switches immediately without the collapse-expand transition and jumps
     * the bar to expanded. With animate false and a different mode, only the pending mode changes.
     */
    protected void setDragModeAnimated(DragModes dragMode, boolean animate) {
        pendingDragMode = dragMode;
        // During a transition, only the pending mode is updated.
        if (isDragging) {
            // do nothing
        } else if (this.dragMode == dragMode) {
            refreshLayout();
        } else if (animate) {
            // The mode is set before refreshLayout so the height uses the new mode.
            this.dragMode = dragMode;
            refreshLayout();
            resetViewport();
            syncScrollState();
            appBar.setExpanded(true, false);
        }
    }

    /**
     * Runs a drag-mode switch as a chain of posted steps, each stopping if appBar is null. It
     * clears isDragging at the end, and replays pendingDragMode if it no longer matches the mode
     * just applied.
     */
    private Runnable dragRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step returns early when appBar is null, which ends the chain with isDragging
            // still true.
            if (appBar == null) return;
            // To Complex: size for the new ratio, lock, collapse instantly, then animate the
            // expansion on the next frame.
            if (pendingDragMode == DragModes.Complex) {
                dragMode = DragModes.Complex;
                refreshLayout();
                setScrollFlags2(3);
                lockCollapsing();
                // The instant collapse gives the next frame's animated expand something to animate
                // from.
                appBar.setExpanded(false, false);
                appBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appBar == null) return;
                        // The expansion's callback restores the scroll state only once the bar is
                        // open.
                        expandThen(new Runnable() {
                            @Override
                            public void run() {
                                if (appBar == null) return;
                                // Mode 3 returns to Content; every other mode returns to AppBar.
                                scrollState = getPlayerMode() == 3 ? ScrollState.Content : ScrollState.AppBar;
                                applyScrollState();
                                resetViewport();
                                isDragging = false;
                                // A request that arrived during the transition is started now.
                                if (pendingDragMode != DragModes.Complex)
                                    setDragMode(pendingDragMode);
                            }
                        });
                    }
                });
            } else {
                // To Normal: lock and animate a collapse, then switch the mode and expand
                // instantly.
                setScrollFlags2(3);
                lockCollapsing();
                // collapseThen re-applies scroll state first, but isDragging makes that a no-op
                // here.
                collapseThen(new Runnable() {
                    @Override
                    public void run() {
                        if (appBar == null) return;
                        // The mode changes only after the collapse, so the old layout is what
                        // animates away.
                        dragMode = DragModes.Normal;
                        refreshLayout();
                        resetViewport();
                        // The instant expand shows the new 16:9 layout fully open.
                        appBar.setExpanded(true, false);
                        // The scroll state is restored on the next frame, after the expand has
                        // been laid out.
                        appBar.post(new Runnable() {
                            @Override
                            public void run() {
                                if (appBar == null) return;
                                scrollState = getPlayerMode() == 3 ? ScrollState.Content : ScrollState.AppBar;
                                applyScrollState();
                                isDragging = false;
                                // Replays a request for Complex mode that arrived during the
                                // transition.
                                if (pendingDragMode != DragModes.Normal) {
                                    setDragMode(pendingDragMode);
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Runs when the keyboard appears in Complex, vertical-thumb mode outside a transition. It
     * animates the bar to videoHeight - expandedHeight and remembers the previous offset. Example:
     * 607 - 1620 gives -1013.
     */
    protected void adjustViewportOffset() {
        if (dragMode == DragModes.Complex && !isDragging && isVerticalThumb()) {
            // A negative target scrolls the taller video up to about its 16:9 height.
            int expectedOffset = videoHeight - expandedHeight;
            if (verticalOffset != expectedOffset) {
                savedOffset = verticalOffset;
                AppBarBehaviorHelper.animateOffset(appBar, expectedOffset);
            }
        }
    }

    /**
     * Runs only when a non-negative offset was saved, and clears it afterwards so a second hide
     * does nothing.
     */
    protected void restoreViewportOffset() {
        // Checks the same mode conditions as adjustViewportOffset, so a mode switch in between
        // skips the restore.
        if (dragMode == DragModes.Complex && !isDragging && savedOffset >= 0 && isVerticalThumb()) {
            AppBarBehaviorHelper.animateOffset(appBar, savedOffset);
            savedOffset = -1;
        }
    }

    /**
     * Sets the title shown while the bar is not collapsed.
     */
    public void setPageTitle(String pageTitle){
        titleView.setText(pageTitle);
    }

    /**
     * Unregisters everything that initViews and onCreate registered. The null checks cover the
     * case where initialized was false and nothing was bound.
     */
    @Override
    protected void onDestroy() {
        // Listener null checks stand in for view checks, because the views were bound only when
        // the listeners were created.
        if (collapseListener != null)
            appBar.removeOnOffsetChangedListener(collapseListener);
        if (offsetListener != null)
            appBar.removeOnOffsetChangedListener(offsetListener);
        if (viewportLayoutListener != null)
            videoContainer.removeOnLayoutChangeListener(viewportLayoutListener);
        // Only collapseListener is cleared, so a later detachCollapseListener call passes null to
        // removal.
        collapseListener = null;
        if (screenController != null) {
            screenController.disable();
        }
        if (player != null) {
            player.setListener(null);
        }
        // Guarded by the same flag as the subscribe in onCreate.
        if (initialized) BiliAccount.getInstance(this).unsubscribe(this, Topic.SIGN_IN);
        super.onDestroy();
    }

    /**
     * Uses the runtime class, so each subclass reports its own name.
     */
    @NotNull
    @Override
    public String getPageName() {
        return this.getClass().getName();
    }

    /**
     * The navigation click goes back only when neither hook intercepts it; if shouldInterceptBack
     * returns true, interceptNavigationClick is never called.
     */
    @Override
    protected void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The short-circuit order means shouldInterceptBack is consulted first.
        mToolbar.setNavigationOnClickListener(v -> {
            if (!shouldInterceptBack() && !interceptNavigationClick()) onBackPressed();
        });
    }

    /**
     * Default lets navigation clicks reach onBackPressed.
     */
    protected boolean shouldInterceptBack() {
        return false;
    }

    /**
     * Consulted only when VISIBLE is requested for the projection button.
     */
    protected abstract boolean isProjectionHidden();

    /** Makes the page's player (player) before the views are bound. */
    protected abstract void initPlayer();

    /** Whether the page handles the toolbar's back button itself. */
    protected abstract boolean interceptNavigationClick();
}
