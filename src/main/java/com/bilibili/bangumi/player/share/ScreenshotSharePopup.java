/*
 * Captures the player's current frame and offers it for saving or sharing, first as a fading
 * thumbnail beside a control and then, on tap, in a full-screen popup with a danmaku toggle, a
 * poster mode, a save action and share channels. captureScreen grabs the video and overlay bitmaps
 * on the handler numbered 0, composes them into CaptureBitmaps on handler 3, then returns to
 * handler 0 to show the thumbnail. Clicking the thumbnail opens the popup, and menu items are
 * handled by menuItemListener. The flags danmakuVisible and posterGenerated pick which cached
 * bitmap and which saved file path are current. shareMenuShowing, posterGenerated and
 * thumbnailShowing together make up isBusy, and reset deletes the three saved files and clears the
 * session state.
 */
package com.bilibili.bangumi.player.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.AppResources;
import app.player.BarUtils;
import app.player.DanmakuView;
import app.player.DensityUtils;
import app.player.EventReporter3;
import app.player.HandlerFactory;
import app.player.OnMenuItemClickListener;
import app.player.ShareMenuBuilder;
import app.player.ShareTracker;
import app.player.SystemUiHelper;

import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.MenuView;
import com.bilibili.base.BiliContext;
import com.bilibili.commons.io.FileIo;
import com.bilibili.xpref.XprefManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Triple;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.features.screenshot.ImageSaver;
import tv.danmaku.biliplayer.features.screenshot.ScreenshotUtils;
import tv.danmaku.biliplayer.features.screenshot.ShareActionCallback;
import tv.danmaku.biliplayer.view.TipDialog;

/**
 * One onClick serves the danmaku switch, the thumbnail, the popup root and the poster view,
 * telling them apart by comparing the clicked view.
 */
class ScreenshotSharePopup implements View.OnClickListener {
    private FragmentActivity activity;
    private BangumiSharePlayerAdapter playerAdapter;

    private ShareActionCallback listener;
    private ShotCallback screenshotCallback;
    /**
     * Set when the popup opens and cleared when a poster replaces the screenshot view or on reset;
     * it is one of the three flags that make up isBusy.
     */
    private boolean shareMenuShowing;
    private boolean thumbnailShowing;
    /**
     * Set at the start of captureScreen so that a second capture is ignored. It is cleared when
     * the thumbnail animation ends or by reset.
     */
    private boolean capturing;
    /**
     * Taken from params.isEpisode() in bindPlayerParams and passed on when menus are created and
     * posters are built.
     */
    private boolean isPgc;
    private Animator thumbnailAnimator;

    /**
     * 海报相关数据
     */
    private CaptureBitmaps captureData;
    /**
     * Once true, currentBitmap, currentPath, setCurrentPath and saveCapture all use the poster
     * instead of the plain screenshot, and isBusy stays true.
     */
    private boolean posterGenerated;
    /**
     * Toggled by collapsePoster and expandPoster; it decides what a tap on the poster or the popup
     * background does.
     */
    private boolean posterCollapsed;

    /**
     * 是否展示了弹幕
     */
    private boolean danmakuVisible;
    /**
     * 是否对弹幕选择进行过操作
     */
    private boolean danmakuSynced;
    /**
     * 保存截图状态
     */
    private String normalPath = "";
    /**
     * One saved-file path per image variant. ShotCallback fills them through setCurrentPath,
     * currentPath reads them for sharing, and reset deletes the files and empties the strings.
     */
    private String danmakuPath = "";
    private String posterPath = "";
    /**
     * Set only when captureScreen paused a playing player. Whichever path ends the capture clears
     * it first and then calls resume, so playback resumes at most once.
     */
    private boolean resumeOnDismiss;

    /**
     * 用户界面元素
     */
    private View anchorView;
    /**
     * Inflated once and added as a child of anchorView while shown. dismiss removes it again.
     */
    private View thumbnailView;
    /**
     * Created on the first showSharePopup and reused afterwards; its dismiss listener ends the
     * session.
     */
    private PopupWindow sharePopup;
    /**
     * 截图分享控件
     */
    private ShotViewHolder shotViews;
    /**
     * 标记是否有有截图/相关任务正在执行
     */
    private AtomicInteger pendingTasks = new AtomicInteger(0);
    /**
     * Set by dismiss when a capture is still running, so the last step of captureScreen resets
     * instead of showing a thumbnail.
     */
    private boolean deferredRelease;

    static {
        // Converts the layout sizes from density-independent units to pixels once, when the class
        // loads, so the application context must already exist then. At density 2, 12 becomes 24
        // px.
        Context context = BiliContext.getApplication();
        THUMBNAIL_GAP = (int) DensityUtils.scaleByDensity(context, 12.0F);
        THUMBNAIL_WIDTH = (int) DensityUtils.scaleByDensity(context, 116.0F);
        THUMBNAIL_HEIGHT = (int) DensityUtils.scaleByDensity(context, 65.0F);

        POSTER_TOP_MARGIN = (int) DensityUtils.scaleByDensity(context, 20.0F);
        POSTER_BOTTOM_MARGIN = (int) DensityUtils.scaleByDensity(context, 116.0F);

    }

    /**
     * Pixel sizes used to place the thumbnail and to set the poster margins in expanded state.
     */
    private static final int THUMBNAIL_WIDTH;
    private static final int THUMBNAIL_HEIGHT;
    private static final int THUMBNAIL_GAP;
    private static final int POSTER_TOP_MARGIN;
    private static final int POSTER_BOTTOM_MARGIN;

    /**
     * Holds the views looked up once from the inflated popup layout. promoView stays null until
     * showPromoTip inflates promoStub.
     */
    private class ShotViewHolder {
        ImageView screenShotView;
        ImageView danmakuSwitch;
        View cancelView;
        ViewStub promoStub;
        FrameLayout screenShotContainer;
        ImageView posterView;
        View promoView;
        View root;


        ShotViewHolder(@NonNull View root) {
            screenShotView = root.findViewById(AppResources.Ids.screen_shot);
            danmakuSwitch = root.findViewById(AppResources.Ids.danmaku_switcher);
            cancelView = root.findViewById(AppResources.Ids.cancel);
            promoStub = root.findViewById(AppResources.Ids.share_promo_stub);
            screenShotContainer = root.findViewById(AppResources.Ids.fl_screen_shot_container);
            posterView = root.findViewById(AppResources.Ids.iv_poster);
            this.root = root;
        }
    }

    /**
     * Counts running save tasks in pendingTasks. The path is stored in the slot that matches the
     * mode at the moment the callback runs, and a failure empties that slot.
     */
    private class ShotCallback implements ImageSaver.SaveCallback {
        @Override
        public void onTaskStarted() {
            pendingTasks.getAndIncrement();
        }

        @Override
        public void onTaskFinished(String path) {
            setCurrentPath(path);
            pendingTasks.getAndDecrement();
        }

        @Override
        public void onTaskFailed() {
            setCurrentPath("");
            pendingTasks.getAndDecrement();
        }
    }

    /**
     * Raw inputs from one capture, plus lazily built results: one screenshot with the danmaku
     * layer, one without, and one poster.
     */
    private class CaptureBitmaps {
        Bitmap sourceBitmap;
        Bitmap videoBitmap;

        Bitmap cachedWithoutDanmaku;
        Bitmap cachedWithDanmaku;
        Bitmap posterBitmap;
        int sourceWidth;
        int sourceHeight;
        boolean mirrored;
        Rect videoRect;
        private int offsetX;
        private int offsetY;

        /**
         * Drops every reference and zeroes the sizes without recycling any bitmap, so the object
         * can be reused for the next capture.
         */
        private void clear() {
            sourceBitmap = null;
            videoBitmap = null;
            cachedWithoutDanmaku = null;
            cachedWithDanmaku = null;
            posterBitmap = null;
            sourceWidth = 0;
            sourceHeight = 0;
            mirrored = false;
            videoRect = null;
            offsetX = 0;
            offsetY = 0;
        }

        /**
         * With saveToPath set, the poster is composed once from the video and, if withDanmaku is
         * set, the overlay layer, and then cached. Later calls return that same poster whatever
         * withDanmaku is, until clear runs. Otherwise each danmaku variant is built by
         * createScreenshot on first use and cached; passing a null source leaves the overlay out.
         */
        private Bitmap bitmapFor(boolean withDanmaku, boolean saveToPath) {
            Bitmap bitmap;
            if (saveToPath) {
                if (posterBitmap == null) {
                    Bitmap compose;
                    if (withDanmaku) {
                        compose = ScreenshotUtils.composeImage(sourceWidth, sourceHeight, sourceBitmap, videoRect, videoBitmap, null, null,
                                activity.getResources().getDisplayMetrics(), mirrored);
                    } else {
                        compose = ScreenshotUtils.composeImage(sourceWidth, sourceHeight, null, videoRect, videoBitmap, null, null,
                                activity.getResources().getDisplayMetrics(), mirrored);
                    }
                    // The offsets stored by captureScreen reach the poster only here.
                    posterBitmap = shareHelper.generatePoster(anchorView, isPgc, playerAdapter, offsetX, offsetY, compose);
                }
                bitmap = posterBitmap;
            } else {
                if (withDanmaku) {
                    if (cachedWithDanmaku == null) {
                        cachedWithDanmaku = shareHelper.createScreenshot(activity, sourceWidth, sourceHeight,
                                sourceBitmap, videoRect, videoBitmap, mirrored);
                    }
                    bitmap = cachedWithDanmaku;
                } else {
                    if (cachedWithoutDanmaku == null) {
                        cachedWithoutDanmaku = shareHelper.createScreenshot(activity, sourceWidth, sourceHeight,
                                null, videoRect, videoBitmap, mirrored);
                    }
                    bitmap = cachedWithoutDanmaku;
                }

            }
            return bitmap;
        }
    }

    private ScreenshotShareHelper shareHelper;
    private MenuView menuView;
    private ShareMenuBuilder shareMenu;
    private ShareMenuBuilder posterMenu;
    /**
     * The share result callback forwards the outcome to the listener and, on success, reports a
     * poster event or a screenshot event carrying the danmaku flag.
     */
    ScreenshotSharePopup(FragmentActivity activity, BangumiSharePlayerAdapter playerAdapter) {
        this.activity = activity;
        this.playerAdapter = playerAdapter;
        shareHelper = new ScreenshotShareHelper(this.activity, playerAdapter);
        shareHelper.setCallback((isSuccess, item) -> {
            if (listener != null) {
                listener.onShareResult(isSuccess, item);
                if (isSuccess) {
                    if (posterGenerated) {
                        this.playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way", PlayerShareMenus.getExtendedShareCode(item)));
                    } else {
                        this.playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                                new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way", PlayerShareMenus.getExtendedShareCode(item), "danmaku", danmakuVisible ? "1" : "2"));
                    }
                }
            }
            // Runs whether or not a listener is set, so every share result closes the popup.
            dismissShareMenu();
        });

        // Created once and reused by each prepareShare call.
        screenshotCallback = new ShotCallback();
    }

    /**
     * Opens the full-screen share popup for the current capture, pauses playback and locks
     * orientation. Its dismiss listener undoes this.
     */
    private void showSharePopup() {
        shareMenuShowing = true;
        // Writes the current variant to a file up front, so a share channel can use currentPath
        // without waiting.
        prepareShare();
        playerAdapter.hideMediaControllers();
        // The layout is inflated and its listeners wired once; later calls only make the root
        // visible again, because a share action may have hidden it.
        if (shotViews == null) {
            View root = LayoutInflater.from(activity).inflate(AppResources.Layouts.bili_player_layout_shotshare, null);
            shotViews = new ShotViewHolder(root);
            shotViews.cancelView.setOnClickListener(view -> {
                dismissShareMenu();
                playerAdapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_screenshots_close_click",
                        "click", "", "");
            });
            shotViews.danmakuSwitch.setOnClickListener(this);
            shotViews.root.setOnClickListener(this);
            shotViews.posterView.setOnClickListener(this);
        } else {
            shotViews.root.setVisibility(View.VISIBLE);
        }
        // The menu builder and view are created once. If creation yields either as null, the
        // method returns before the popup is shown.
        if (menuView == null || shareMenu == null) {
            Pair<ShareMenuBuilder, MenuView> share = PlayerShareMenus.createSnapshotMenu(activity, shotViews.root, menuItemListener, isPgc);
            shareMenu = share.first;
            menuView = share.second;
            if (shareMenu == null || menuView == null) {
                return;
            }
        }
        menuView.show();
        shareMenu.show();
        // Visibility is reset to screenshot mode because the previous session may have left the
        // views in poster mode.
        shotViews.screenShotContainer.setVisibility(View.VISIBLE);
        shotViews.posterView.setVisibility(View.GONE);
        shotViews.cancelView.setVisibility(View.VISIBLE);
        shotViews.danmakuSwitch.setVisibility(View.VISIBLE);
        showPromoTip();
        updateDanmakuIcon();

        if (sharePopup == null) {
            // Width is the usable screen width, and the height of -1 is
            // ViewGroup.LayoutParams.MATCH_PARENT.
            int screenWidth = SystemUiHelper.getUsableScreenSize(activity).x;
            int screenHeight = -1;
            sharePopup = new PopupWindow(shotViews.root, screenWidth, screenHeight);
            sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sharePopup.setOutsideTouchable(true);
            sharePopup.setOnDismissListener(dismissListener);
            sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Full-screen flags are applied to the popup content as well as the activity window, so
        // the system bars stay hidden while the popup has focus.
        setFullscreenFlags(activity.getWindow(), sharePopup.getContentView());

        playerAdapter.pause();
        sharePopup.setClippingEnabled(false);
        sharePopup.setContentView(shotViews.root);
        sharePopup.setFocusable(true);
        int offsetX = 0;
        // On a display with a cutout, the popup is shifted right by the bar size derived from the
        // first cutout rect; with no cutout it starts at x = 0.
        if (BarUtils.hasCutout(activity.getWindow())) {
            List<Rect> navRects = BarUtils.getCutoutRects(activity.getWindow());
            if (navRects.size() > 0) {
                Rect navRect = navRects.get(0);
                offsetX = SystemUiHelper.getStatusOrNavBarSize(navRect);
            }
        }
        sharePopup.showAtLocation(anchorView, Gravity.START, offsetX, 0);
        // The image is set after the popup is shown and is taken from the cache built during
        // capture.
        shotViews.screenShotView.setImageBitmap(currentBitmap());
        // Paired with the unlock event posted in dismissListener.
        playerAdapter.postEvent("BasePlayerEventLockOrientation");
    }

    /**
     * Shows a wait dialog, composes the poster on handler 3, then on handler 0 switches the popup
     * into poster mode. The second bitmapFor call returns the poster cached by the first.
     */
    private void generatePoster() {
        if (waitDialog == null) {
            waitDialog = new TipDialog(activity, activity.getString(AppResources.Strings.snapshot_generate_poster_wait_tip));
        }
        if (!waitDialog.isShowing()) {
            waitDialog.show();
            // The dialog window receives the same full-screen flags as the player window.
            setFullscreenFlags(waitDialog.getWindow(), waitDialog.getWindow().getDecorView());
        }
        HandlerFactory.post(3, () -> {
            captureData.bitmapFor(danmakuVisible, true);
            HandlerFactory.post(0, () -> {
                waitDialog.dismiss();
                // Full-screen flags are restored on the popup content after the dialog is gone.
                setFullscreenFlags(activity.getWindow(), sharePopup.getContentView());

                posterGenerated = true;
                // Clearing shareMenuShowing leaves isBusy true, because posterGenerated is now
                // set.
                shareMenuShowing = false;
                if (posterMenu == null) {
                    // The poster menu is built once and attached to the existing menuView; only
                    // its builder is kept.
                    posterMenu = PlayerShareMenus.createSnapshotMenu(activity, menuView, menuItemListener, isPgc).first;
                }
                posterMenu.show();

                shotViews.screenShotContainer.setVisibility(View.GONE);
                shotViews.danmakuSwitch.setVisibility(View.GONE);
                shotViews.posterView.setVisibility(View.VISIBLE);
                shotViews.posterView.setImageBitmap(captureData.bitmapFor(danmakuVisible, true));
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shotViews.posterView.getLayoutParams();
                // Margins start in the expanded state that collapsePoster and expandPoster animate
                // between.
                layoutParams.topMargin = POSTER_TOP_MARGIN;
                layoutParams.bottomMargin = POSTER_BOTTOM_MARGIN;
                // Because posterGenerated is already true, the file written here lands in
                // posterPath.
                prepareShare();
            });

        });
    }

    /**
     * Created on the first poster request and reused.
     */
    private Dialog waitDialog;

    /**
     * anchor only positions the thumbnail, while the field anchorView is the ViewGroup that
     * receives it as a child. A thumbnail that is already attached keeps its earlier position.
     */
    private void showThumbnail(View anchor) {
        if (thumbnailView == null) {
            thumbnailView = LayoutInflater.from(anchorView.getContext()).inflate(AppResources.Layouts.bili_app_layout_snap_shot_thumbnail, (ViewGroup) anchorView, false);
        }
        if (((ViewGroup) anchorView).indexOfChild(thumbnailView) < 0) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int thumbX = location[0] - ScreenshotSharePopup.THUMBNAIL_WIDTH - THUMBNAIL_GAP;
            // Places the thumbnail left of the anchor with a gap, centred on it using the anchor's
            // height. At density 2 it is 232 x 130 px with a 24 px gap. An anchor 80 px tall at
            // (600, 300) gives x = 600 - 232 - 24 = 344 and y = 300 - (130 - 80) / 2 = 275.
            int thumbY = location[1] - (ScreenshotSharePopup.THUMBNAIL_HEIGHT - anchor.getHeight()) / 2;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) thumbnailView.getLayoutParams();
            params.topMargin = thumbY;
            params.leftMargin = thumbX;
            params.width = ScreenshotSharePopup.THUMBNAIL_WIDTH;
            params.height = ScreenshotSharePopup.THUMBNAIL_HEIGHT;

            ((ViewGroup) anchorView).addView(thumbnailView);
        }

        // A new fade-in animator is built on every call and stored, so dismiss can cancel the
        // latest one.
        thumbnailAnimator = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0.0F, 1.0F);
        thumbnailAnimator.setDuration(200L);
        thumbnailAnimator.setInterpolator(new DecelerateInterpolator());
        thumbnailAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The thumbnail fading in fully, or being cancelled (cancel() also ends the
                // animation), saves the capture to the album once while a session is active.
                // Both paths also clear capturing so the next capture is accepted.
                if (isBusy()) {
                    saveCapture();
                    if (resumeOnDismiss) {
                        resumeOnDismiss = false;
                        playerAdapter.resume();
                    }
                }
                capturing = false;
            }
        });
        thumbnailAnimator.start();
        ImageView screenshotView = thumbnailView.findViewById(AppResources.Ids.iv_screen_shot);
        screenshotView.setImageBitmap(currentBitmap());
        // Clicks reach onClick, which opens the share popup.
        thumbnailView.setOnClickListener(this);
        // This flag keeps isBusy true until dismiss clears it, and that in turn lets the end
        // listener save the capture.
        thumbnailShowing = true;
    }

    /**
     * Hands the current bitmap to ImageSaver, then asks the helper to write it to a file;
     * screenshotCallback records the resulting path.
     */
    private void prepareShare() {
        ImageSaver.getInstance(activity).setSnapshotBitmap(currentBitmap());
        shareHelper.prepareScreenshotFile(activity, screenshotCallback);
    }

    /**
     * Saves the variant for the current mode to the album. In poster mode it returns without
     * saving if the poster is missing or recycled, and the second argument to saveScreenshot is
     * true only for the poster.
     */
    private void saveCapture() {
        if (posterGenerated) {
            Bitmap bitmap = captureData.bitmapFor(danmakuVisible, true);
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            ImageSaver.getInstance(activity).setSnapshotBitmap(bitmap);
            shareHelper.saveScreenshot(activity, true);
        } else if (danmakuVisible) {
            ImageSaver.getInstance(activity).setSnapshotBitmap(captureData.bitmapFor(true, false));
            shareHelper.saveScreenshot(activity, false);
        } else {
            ImageSaver.getInstance(activity).setSnapshotBitmap(captureData.bitmapFor(false, false));
            shareHelper.saveScreenshot(activity, false);
        }
    }

    public void dismiss() {
        // Cancel before thumbnailShowing is cleared. The end listener then still sees isBusy()
        // and saves the capture to the album before the view goes away.
        if (thumbnailAnimator != null) {
            thumbnailAnimator.cancel();
        }

        if (thumbnailView != null && anchorView != null) {
            ((ViewGroup) anchorView).removeView(thumbnailView);
        }
        // If no capture is running and nothing else is busy, state is cleared now. Otherwise
        // deferredRelease mirrors capturing: a running capture resets itself at its last step,
        // while an open popup leaves the reset to its dismiss listener.
        thumbnailShowing = false;
        if (!isBusy() && !capturing) {
            reset();
        } else {
            deferredRelease = capturing;
        }
    }

    /**
     * True while the popup shows the screenshot menu, a poster exists, or the thumbnail is
     * displayed.
     */
    private boolean isBusy() {
        return shareMenuShowing || posterGenerated || thumbnailShowing;
    }

    /**
     * Returns null unless both the share menu and its view exist and the menu contains the item.
     */
    @Nullable
    private View findMenuItemView(String itemId) {
        if (shareMenu != null) {
            MenuItem2 item = shareMenu.findMenuItem(itemId);
            if (menuView != null && item != null) {
                return menuView.findViewForItem(item);
            }
        }
        return null;
    }

    /**
     * Shows the promotion tip only once per preference store. The flag is written before the tip
     * is laid out, so the tip counts as shown even if positioning then fails.
     */
    private void showPromoTip() {
        if (shotViews == null) {
            return;
        }
        SharedPreferences prefs = XprefManager.getSharedPreferences(shotViews.root.getContext());
        boolean shown = prefs.getBoolean("bplayer_pref_key_share_promo_shown", false);
        if (shown) {
            return;
        }
        prefs.edit().putBoolean("bplayer_pref_key_share_promo_shown", true).apply();
        if (shotViews.promoView == null) {
            // The stub is inflated only while it still has a ViewGroup parent, which keeps it from
            // being inflated a second time.
            if (shotViews.promoStub != null && shotViews.promoStub.getParent() instanceof ViewGroup) {
                shotViews.promoView = shotViews.promoStub.inflate();
                if (shotViews.promoView != null) {
                    // Kept invisible until the layout pass has given it a position.
                    shotViews.promoView.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (shotViews.promoView == null) {
            return;
        }

        // The position of the menu item is known only after layout. Below JELLY_BEAN the listener
        // is never removed, so it runs on every later layout.
        menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    menuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // The tip points at the menu item with this fixed id; if that item is absent the
                // tip is hidden.
                View tagView = findMenuItemView("SINA");
                if (tagView == null || shotViews.promoView == null) {
                    hidePromoTip();
                    return;
                }
                Rect location = new Rect();
                tagView.getGlobalVisibleRect(location);
                // Places the tip centred above the item, shifted left by 16 px and raised 32 px
                // above the item's top. For an item from 300 to 400 with top 500 and a tip 120 ×
                // 40, x = 350 − 60 − 16 = 274 and y = 500 − 40 − 32 = 428.
                int halfExtra = 16;
                int midX = (location.left + location.right) / 2;
                int x = midX - shotViews.promoView.getMeasuredWidth() / 2 - halfExtra;
                int y = location.top - shotViews.promoView.getMeasuredHeight() - 32;
                shotViews.promoView.setX(x);
                shotViews.promoView.setY(y);
                shotViews.promoView.setVisibility(View.VISIBLE);
            }
        });
        shotViews.promoView.setOnClickListener(v -> hidePromoTip());
    }

    /**
     * Reads shotViews without a null check, so callers reach it only after the popup views exist.
     */
    private void hidePromoTip() {
        if (shotViews.promoView != null) {
            shotViews.promoView.setVisibility(View.GONE);
            shotViews.promoView.invalidate();
        }
    }

    /**
     * Sets the window's fullscreen flag and hides the navigation bar. On JELLY_BEAN and above it
     * also hides the status bar and keeps a stable layout, and on KITKAT and above the sticky
     * immersive flag keeps the bars hidden after a swipe.
     */
    private void setFullscreenFlags(Window window, View decor) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Ignores the call if anchor is null or a capture is already running. It pauses a playing
     * player and remembers to resume it, and discards any earlier session through reset, which
     * also deletes its files. The bitmaps are then taken on handler 0, composed on handler 3, and
     * handed back to handler 0 to show the thumbnail beside scaleImage.
     */
    public void captureScreen(View anchor, View videoContainer, View scaleImage, int offsetX, int offsetY) {
        if (anchor == null) {
            return;
        }
        if (capturing) {
            return;
        }
        if (playerAdapter.isPlaying()) {
            resumeOnDismiss = true;
            playerAdapter.pause();
        }
        if (isBusy()) {
            reset();
        }
        capturing = true;

        HandlerFactory.getHandler(0).post(() -> {
            // The danmaku state is read when the capture runs, so the first image matches what was
            // on screen.
            danmakuVisible = playerAdapter.isDanmakuVisible();
            anchorView = anchor;
            TextureView videoView = ScreenshotUtils.findTextureView((ViewGroup) anchor);
            if (videoView == null) {
                // Nothing to capture: a pause made for it is undone, and the reset clears
                // capturing so later captures are accepted.
                if (resumeOnDismiss) {
                    resumeOnDismiss = false;
                    playerAdapter.resume();
                }
                reset();
                return;
            }

            Bitmap videoBitmap = videoView.getBitmap();

            // A negative horizontal scale on the video view marks a mirrored picture, which the
            // composition then reproduces.
            boolean mirrored = videoView.getScaleX() < 0.0F;
            // The drawing cache is switched on only for this read and restored afterwards. Its
            // bitmap is copied with Bitmap.createBitmap before the cache is turned back off.
            boolean cacheEnabled = videoContainer.isDrawingCacheEnabled();
            if (!cacheEnabled) {
                videoContainer.setDrawingCacheEnabled(true);
            }
            Bitmap bitmapFromContainer = videoContainer.getDrawingCache();
            if (bitmapFromContainer != null && !bitmapFromContainer.isRecycled()) {
                bitmapFromContainer = Bitmap.createBitmap(bitmapFromContainer);
            }
            if (!cacheEnabled) {
                videoContainer.setDrawingCacheEnabled(false);
            }

            View child = ((ViewGroup) videoContainer).getChildAt(0);
            if (bitmapFromContainer != null && bitmapFromContainer.isRecycled()) {
                bitmapFromContainer = null;
            }
            // When no usable cache bitmap exists and the container's first child is a DanmakuView,
            // the overlay is drawn into a new ARGB_8888 bitmap the size of the container.
            if (bitmapFromContainer == null && child instanceof DanmakuView) {
                bitmapFromContainer = Bitmap.createBitmap(videoContainer.getWidth(), videoContainer.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapFromContainer);
                ((DanmakuView) child).prepareDraw();
                child.draw(canvas);
            }

            // The lambda below needs effectively final copies of these two values.
            boolean finalMirrored = mirrored;
            Bitmap finalBitmapFromContainer = bitmapFromContainer;

            HandlerFactory.getHandler(3).post(() -> {
                // The video's bounds within its parent tell the composition where to place the
                // video frame.
                Rect videoRect = new Rect(videoView.getLeft(), videoView.getTop(), videoView.getRight(), videoView.getBottom());
                // A single CaptureBitmaps instance is reused across captures, and its fields are
                // overwritten here.
                if (captureData == null) {
                    captureData = new CaptureBitmaps();
                }
                captureData.sourceHeight = anchor.getHeight();
                captureData.sourceWidth = anchor.getWidth();
                captureData.mirrored = finalMirrored;
                captureData.videoRect = videoRect;
                captureData.sourceBitmap = finalBitmapFromContainer;
                captureData.videoBitmap = videoBitmap;
                captureData.offsetY = offsetY;
                captureData.offsetX = offsetX;
                // Pre-builds the variant for the current mode on this handler, so later
                // currentBitmap calls on handler 0 hit the cache.
                captureData.bitmapFor(danmakuVisible, posterGenerated);

                HandlerFactory.getHandler(0).post(() -> {
                    // A dismiss that arrived during capture ends the session here instead of
                    // showing the thumbnail.
                    if (deferredRelease) {
                        if (resumeOnDismiss) {
                            resumeOnDismiss = false;
                            playerAdapter.resume();
                        }
                        reset();
                    } else {
                        showThumbnail(scaleImage);
                    }
                });
            });
        });
    }

    /**
     * Picks the saved file for the current mode: with posterGenerated false and danmakuVisible
     * true it returns danmakuPath.
     */
    private String currentPath() {
        return posterGenerated ? posterPath : (danmakuVisible ? danmakuPath : normalPath);
    }

    private void setCurrentPath(String p) {
        if (posterGenerated) {
            posterPath = p;
        } else if (!danmakuVisible) {
            normalPath = p;
        } else {
            danmakuPath = p;
        }
    }

    /**
     * Uses the same mode mapping as currentPath, so the displayed image and the shared file agree.
     */
    private Bitmap currentBitmap() {
        return posterGenerated ? captureData.bitmapFor(danmakuVisible, true) : (danmakuVisible ?
                captureData.bitmapFor(true, false) : captureData.bitmapFor(false, false));
    }

    /**
     * Dismissing the popup fires dismissListener, which ends the session.
     */
    public void dismissShareMenu() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }

        if (shareMenu != null && shareMenu.isShowing()) {
            shareMenu.dismiss();
        }
    }

    /**
     * Handles every menu item and always returns true. A click event carrying the danmaku flag is
     * posted first, for any item.
     */
    private OnMenuItemClickListener menuItemListener = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem2 menuItem) {
            playerAdapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_screenshots_danmaku_click", "click",
                    danmakuVisible ? "1" : "2", "");
            String itemId = menuItem.getId();
            PlayerParams params = PlayerAdapterHelper.getPlayerParams(playerAdapter);
            // Saving to the album from this item happens only in poster mode; outside it the click
            // does nothing more.
            if (TextUtils.equals(itemId, "save_img")) {
                if (posterGenerated) {
                    playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                            new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way", PlayerShareMenus.getShareTypeCode(itemId)));
                    saveCapture();
                    dismissShareMenu();
                }
            } else if (TextUtils.equals(itemId, "generate_poster")) {
                playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                        new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way", PlayerShareMenus.getShareTypeCode(itemId),
                                "danmaku", danmakuVisible ? "1" : "2"));
                generatePoster();
            } else {
                // The triple holds the share name, the stat name and the report name. An empty
                // share name means the item has no handler, and the click is only logged.
                Triple<String, String, String> triple = PlayerShareMenus.getShareChannelInfo(itemId);
                String shareName = triple.getFirst();
                String statName = triple.getSecond();
                String reportName = triple.getThird();

                if (!TextUtils.isEmpty(shareName)) {
                    // The root is hidden rather than dismissed, so the session and its files stay
                    // alive while the share action runs.
                    shotViews.root.setVisibility(View.INVISIBLE);
                    if (listener != null) {
                        listener.canShare(itemId);
                    }
                    // The path for the current mode may still be empty if its save has not
                    // finished or has failed.
                    shareHelper.setCacheFilePath(currentPath());
                    shareHelper.doShare(activity, shareName);
                    ShareTracker.ShareEventV2 build = ShareTracker.ShareEventV2.ofWithClick(shareName,
                            PlayerAdapterHelper.hasEpisodeId(playerAdapter) ? "pgc_player" : "ugc_player",
                            PlayerAdapterHelper.hasEpisodeId(playerAdapter) ? "" : "main.ugc-video-detail.0.0");
                    ShareTracker.report(build);
                    if (!TextUtils.isEmpty(statName)) {
                        playerAdapter.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_screenshots_share_click", "click",
                                statName, "");
                        if (posterGenerated) {
                            playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                                    new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way",
                                            PlayerShareMenus.getShareTypeCode(itemId)));
                        } else {
                            playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                                    new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way",
                                            PlayerShareMenus.getShareTypeCode(itemId), "danmaku", danmakuVisible ? "1" : "2"));
                        }
                    }
                    if (!TextUtils.isEmpty(reportName)) {
                        String shareObject = "pic";
                        // One channel id reports a different share object; all others report a
                        // picture.
                        if (TextUtils.equals(itemId, "WEIXIN")) {
                            shareObject = "wx_minobj";
                        }
                        EventReporter3.create("000225", "bili_more", "click", "1",
                                "vplayer_screenshots_share_click", (params != null && params.isEpisode()) ? "pgc_player" :
                                        "ugc_player", shareObject).send();
                    }
                } else {
                    BLog.w("BangumiShotSharePopWindow", " click item have not been handled, please add your logic here !");
                }
                // Shareable items get a start report whether or not a share was started above.
                if (com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.isShareable(menuItem)) {
                    if (playerAdapter != null && playerAdapter.getPlayerParams() != null &&
                            shareHelper != null) {
                        ResolveResourceParams resolveParams = playerAdapter.getPlayerParams().videoParams.getResolveParams();
                        shareHelper.getShareListener().getShareDelegate().reportStart(TextUtils.isEmpty(itemId) ? "" : itemId,
                                resolveParams.mFromSpmid, resolveParams.mSeasonId, "" + resolveParams.mEpisodeId);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Ends a session: clears images, releases the helper, notifies the listener, hides the tip and
     * removes the thumbnail through dismiss, restores full-screen flags on the activity and
     * unlocks orientation. The final reset runs even if dismiss deferred it.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            sharePopup.setFocusable(false);
            shotViews.screenShotView.setImageBitmap(null);
            shotViews.posterView.setImageBitmap(null);
            shareHelper.release();
            if (listener != null) {
                listener.onShareDismiss();
            }
            hidePromoTip();
            dismiss();
            setFullscreenFlags(activity.getWindow(), activity.getWindow().getDecorView());
            playerAdapter.postEvent("BasePlayerEventUnlockOrientation");
            reset();
        }
    };

    @Override
    public void onClick(View anchor) {
        if (shotViews != null && anchor == shotViews.danmakuSwitch) {
            // Toggles are debounced by the time stored in the view's tag. The first click finds no
            // tag, reads 0 and is accepted; clicks at 1000 ms and 1300 ms accept only the first,
            // since 300 is not over 500.
            long time = System.currentTimeMillis();
            Object last = anchor.getTag(AppResources.Ids.danmaku_switcher);
            long lastSwitch = last instanceof Long ? (Long) last : 0;
            if (time - lastSwitch > 500L) {
                danmakuVisible = !danmakuVisible;
                // Only the first toggle writes a file, for the variant just switched to. Together
                // with the file written when the popup opened, both variants then exist on disk.
                if (!danmakuSynced) {
                    danmakuSynced = true;
                    prepareShare();
                }
                updateDanmakuIcon();
                shotViews.screenShotView.setImageBitmap(currentBitmap());
                anchor.setTag(AppResources.Ids.danmaku_switcher, time);
            }
        } else if (anchor == thumbnailView) {
            showSharePopup();
            playerAdapter.postEvent("BasePlayerEventNeuronsReportEvent",
                    new NeuronsEvents.NeuronsEvent("player.player.shots.bubble.player"));
        } else if (shotViews != null && anchor == shotViews.root) {
            // A tap on the popup background only restores a collapsed poster.
            if (posterGenerated && posterCollapsed) {
                expandPoster();
            }
        } else if (shotViews != null && anchor == shotViews.posterView) {
            if (posterGenerated) {
                if (posterCollapsed) {
                    expandPoster();
                } else {
                    collapsePoster();
                }
            }
        }
    }

    /**
     * Shrinks the poster margins to zero over 200 ms, hiding the menu and the cancel view at once.
     * Once either truncated margin reaches 0, both are forced to 0: at value 0.005 with density 2,
     * bottom gives (int) 1.16 = 1 and top gives (int) 0.2 = 0, so both become 0.
     */
    private void collapsePoster() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shotViews.posterView.getLayoutParams();
        ValueAnimator collapse = ValueAnimator.ofFloat(1.0F, 0.0F);
        collapse.setDuration(200L);
        collapse.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            layoutParams.bottomMargin = (int) (POSTER_BOTTOM_MARGIN * value);
            layoutParams.topMargin = (int) (value * POSTER_TOP_MARGIN);
            if (layoutParams.bottomMargin <= 0 || layoutParams.topMargin <= 0) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            shotViews.posterView.requestLayout();
        });
        posterMenu.dismiss();
        shotViews.cancelView.setVisibility(View.GONE);
        collapse.start();
        // Set before the animation ends, so a quick second tap already expands.
        posterCollapsed = true;
    }

    /**
     * Grows the margins back over 200 ms. The menu and cancel view return only after the animation
     * ends, and only if no collapse happened meanwhile.
     */
    private void expandPoster() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shotViews.posterView.getLayoutParams();
        ValueAnimator expand = ValueAnimator.ofFloat(0.0F, 1.0F);
        expand.setDuration(200L);
        expand.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            layoutParams.bottomMargin = (int) (POSTER_BOTTOM_MARGIN * value);
            layoutParams.topMargin = (int) (value * POSTER_TOP_MARGIN);
            shotViews.posterView.requestLayout();
        });
        expand.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                HandlerFactory.post(0, () -> {
                    if (!posterCollapsed) {
                        shotViews.cancelView.setVisibility(View.VISIBLE);
                        posterMenu.show();
                    }
                });
            }
        });
        expand.start();
        posterCollapsed = false;
    }

    /**
     * Switches the icon between its on and off drawables to match danmakuVisible.
     */
    private void updateDanmakuIcon() {
        if (shotViews.danmakuSwitch != null) {
            if (danmakuVisible) {
                shotViews.danmakuSwitch.setImageResource(AppResources.DrawableIds.biliplayer_ic_danmaku_on);
            } else {
                shotViews.danmakuSwitch.setImageResource(AppResources.DrawableIds.biliplayer_ic_danmaku_off);
            }
        }
    }

    /**
     * Passes video details to the share helper. isPgc is read later when menus and posters are
     * built, so binding must come before those to have any effect.
     */
    void bindPlayerParams(String cover, long aid, int cid, int page, String spmid, PlayerParams params) {
        shareHelper.setVideoInfo(cover, aid, cid, page, spmid, params);
        isPgc = params.isEpisode();
    }

    void setListener(ShareActionCallback listener) {
        this.listener = listener;
    }

    /**
     * Deletes any file at the three saved paths, clears the session flags and the capture data,
     * and zeroes pendingTasks. It leaves views, menus, the popup, thumbnailShowing and
     * resumeOnDismiss as they are.
     */
    private void reset() {
        File fileNormal = new File(normalPath);
        if (fileNormal.exists()) {
            FileIo.delete(fileNormal);
        }
        File fileDanmaku = new File(danmakuPath);
        if (fileDanmaku.exists()) {
            FileIo.delete(fileDanmaku);
        }
        File fileShot = new File(posterPath);
        if (fileShot.exists()) {
            FileIo.delete(fileShot);
        }
        danmakuVisible = false;
        danmakuSynced = false;
        posterGenerated = false;
        capturing = false;
        shareMenuShowing = false;
        posterCollapsed = false;
        deferredRelease = false;
        if (captureData != null) {
            captureData.clear();
        }
        pendingTasks.set(0);
        normalPath = "";
        danmakuPath = "";
        posterPath = "";
    }
}
