/*
 * Runs the player's screenshot flow: capture a frame, show a fading thumbnail, then open a
 * full-screen popup to share the shot or a poster made from it. onScreenshotCaptured reads the
 * video frame and the danmaku layer on handler 0, then hands the raw bitmaps to ScreenshotData on
 * handler 3, which composes and caches a with-danmaku, a without-danmaku and a poster variant. The
 * danmakuVisible and posterMode flags pick the variant for the preview, for saving through
 * ImageSaver and ScreenshotSharer, and for the saved-file path. Closing the popup runs
 * dismissListener, which ends in resetState; that call deletes the saved files and clears the
 * session flags before the next capture.
 */
package tv.danmaku.biliplayer.features.screenshot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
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

import app.player.BarUtils;
import app.player.DanmakuView;
import app.player.DensityUtils;
import app.player.EventReporter3;
import app.player.HandlerFactory;
import app.player.OnMenuItemClickListener;
import common.R;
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
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper;
import tv.danmaku.biliplayer.features.report.NeuronsEvents;
import tv.danmaku.biliplayer.view.TipDialog;

/**
 * One onClick serves the danmaku switch, the thumbnail, the popup root and the poster image,
 * telling them apart by reference.
 */
class ScreenshotSharePopup implements View.OnClickListener {
    /**
     * Sizes are dp converted to pixels once when the class loads; at density 2 these five become
     * 232, 130, 24, 40 and 232 px.
     */
    private static final int thumbnailWidth =
            (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 116F);
    private static final int thumbnailHeight =
            (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 65F);
    private static final int thumbnailGap =
            (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 12F);
    /**
     * Poster margins when expanded; collapsePoster animates both down to 0 and expandPoster brings
     * them back to these values.
     */
    private static final int posterTopMargin =
            (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 20F);
    private static final int posterBottomMargin =
            (int) DensityUtils.scaleByDensity(BiliContext.getApplication(), 116F);
    private ShareViewHolder shareView;
    private FragmentActivity activity;
    private DemandScreenshotShareAdapter player;
    /**
     * Fade-in of the thumbnail; its end listener performs the save, so it is the step that writes
     * each capture to storage.
     */
    private Animator thumbnailAnimator;
    private View thumbnailView;
    /**
     * True from showShareMenu until a poster is generated or the state is reset; together with
     * posterMode and thumbnailShowing it makes isShotActive true.
     */
    private boolean shotMenuOpen;
    /**
     * Set when a capture starts and cleared by the thumbnail's fade end or by resetState; while
     * set, further capture requests are ignored.
     */
    private boolean capturing;
    private ShareMenuBuilder shareMenu;
    private ShareMenuBuilder posterMenu;
    private boolean isPgc;
    /**
     * Read from the player at capture time and flipped by the danmaku switch; it selects between
     * the with-danmaku and without-danmaku variants.
     */
    private boolean danmakuVisible;
    /**
     * Lets refreshShareImage run on the first danmaku toggle only, until resetState clears it.
     */
    private boolean danmakuToggled;
    private boolean posterMode;
    private boolean thumbnailShowing;
    private View contentContainer;
    private PopupWindow popupWindow;
    private ScreenshotCallback screenshotCallback;
    private MenuView menuView;
    /**
     * One saved-file path per variant, written by ScreenshotCallback and deleted by resetState.
     */
    private String screenshotPathOn = "";
    private String screenshotPathOff = "";
    private String posterPath = "";
    private boolean posterCollapsed;
    /**
     * Set only when the capture itself paused a playing player, so playback is resumed only if it
     * was running before the capture.
     */
    private boolean pausedByShare;
    /**
     * Started minus finished or failed ImageSaver tasks, as reported by ScreenshotCallback;
     * resetState sets it back to 0.
     */
    private AtomicInteger pendingTasks = new AtomicInteger(0);
    private ShareActionCallback shareListener;
    private ScreenshotData screenshotData;
    /**
     * Set by dismissThumbnail when a capture is still in flight; the handler-0 step of that
     * capture then resets instead of showing the thumbnail.
     */
    private boolean pendingReset;
    /**
     * Wait dialog for poster generation, created on first use and reused.
     */
    private Dialog posterDialog;

    ScreenshotSharePopup(FragmentActivity activity, DemandScreenshotShareAdapter player) {
        this.activity = activity;
        this.player = player;
        sharer = new ScreenshotSharer(this.activity, this.player);
        // The result is reported only when a listener is set, and the analytics event only on
        // success; dismissShare runs for every result.
        sharer.setCallback((success, platform) -> {
            if (shareListener != null) {
                shareListener.onShareResult(success, platform);
                if (success) {
                    if (posterMode) {
                        this.player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way",
                                ShareMenuHelper.getShareCode(platform)));
                    } else {
                        // Screenshot shares also report the danmaku state: "1" when visible, "2"
                        // when hidden.
                        this.player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way", ShareMenuHelper.getShareCode(platform),
                                "danmaku", danmakuVisible ? "1" : "2"));
                    }
                }
            }

            dismissShare();
        });
        screenshotCallback = new ScreenshotCallback();
    }

    /**
     * Builds the holder, the menu and the PopupWindow on the first call and reuses them
     * afterwards; showing the popup also pauses the player and locks orientation.
     */
    private void showShareMenu() {
        // Set first so isShotActive stays true and dismissThumbnail does not reset the session
        // while the popup is open.
        shotMenuOpen = true;
        refreshShareImage();
        player.hideMediaControllers();
        if (shareView == null) {
            // Inflated with no parent because the view becomes the PopupWindow's content.
            shareView = new ShareViewHolder(LayoutInflater.from(activity).inflate(R.layout.bili_player_layout_shotshare, null));
            shareView.cancelButton.setOnClickListener(v -> {
                dismissShare();
                player.postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                        "vplayer_full_screenshots_close_click", "click", "", "");
            });
            shareView.danmakuSwitchImage.setOnClickListener(this);
            shareView.rootView.setOnClickListener(this);
            shareView.posterImage.setOnClickListener(this);
        } else {
            shareView.rootView.setVisibility(View.VISIBLE);
        }
        // If the helper yields no builder or no view, the method returns here and no popup is
        // shown.
        if (menuView == null || shareMenu == null) {
            Pair pair = ShareMenuHelper.inflateShareMenu(activity, shareView.rootView, menuClickListener, isPgc);
            shareMenu = (ShareMenuBuilder) pair.first;
            menuView = (MenuView) pair.second;
            if (shareMenu == null || menuView == null) {
                return;
            }
        }
        menuView.show();
        shareMenu.show();
        shareView.screenshotContainer.setVisibility(View.VISIBLE);
        shareView.posterImage.setVisibility(View.GONE);
        shareView.cancelButton.setVisibility(View.VISIBLE);
        shareView.danmakuSwitchImage.setVisibility(View.VISIBLE);
        showSharePromo();
        updateDanmakuIcon();

        if (popupWindow == null) {
            // The popup covers the usable screen width and the full height.
            final int screenWidth = SystemUiHelper.getUsableScreenSize(activity).x;
            popupWindow =
                    new PopupWindow(shareView.rootView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Keeps the system bars hidden once the popup takes focus.
        applyImmersive(activity.getWindow(), popupWindow.getContentView());
        player.pause();
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(shareView.rootView);
        popupWindow.setFocusable(true);
        // The x offset comes from the first display cutout rect; with no cutout or an empty list
        // it stays 0.
        int navBarWidth = 0;
        if (BarUtils.hasCutout(activity.getWindow())) {
            final List<Rect> navBars = BarUtils.getCutoutRects(activity.getWindow());
            if (navBars.size() > 0) {
                navBarWidth = SystemUiHelper.getStatusOrNavBarSize(navBars.get(0));
            }
        }
        popupWindow.showAtLocation(contentContainer, Gravity.START, navBarWidth, 0);
        shareView.screenshotImage.setImageBitmap(currentBitmap());
        // Paired with the unlock event posted in dismissListener.
        player.postEvent("BasePlayerEventLockOrientation");
    }

    /**
     * Shows a wait dialog, composes the poster on handler 3, then switches the popup's views to
     * poster mode on handler 0.
     */
    private void generatePoster() {
        if (posterDialog == null) {
            posterDialog = new TipDialog(activity, activity.getString(R.string.snapshot_generate_poster_wait_tip));
        }

        if (!posterDialog.isShowing()) {
            posterDialog.show();
            applyImmersive(posterDialog.getWindow(), posterDialog.getWindow().getDecorView());
        }

        // build the poster on handler 3, then switch the UI on handler 0 (main thread)
        HandlerFactory.post(3, () -> {
                    // This call fills ScreenshotData's poster cache, so the same call on handler 0
                    // returns the cached bitmap without composing again.
                    screenshotData
                            .getBitmap(danmakuVisible, true);
                    HandlerFactory.post(0, () -> {
                                posterDialog.dismiss();
                                applyImmersive(activity.getWindow(), popupWindow.getContentView());
                                // posterMode is set before refreshShareImage below, so ImageSaver
                                // receives the poster; isShotActive stays true through posterMode
                                // once shotMenuOpen is cleared.
                                posterMode = true;
                                shotMenuOpen = false;
                                // The poster menu is inflated once into the existing menuView and
                                // reused for later posters.
                                if (posterMenu == null) {
                                    posterMenu = (ShareMenuBuilder) ShareMenuHelper.inflateShareMenu(activity, menuView, menuClickListener, isPgc).first;
                                }
                                posterMenu.show();
                                shareView.screenshotContainer.setVisibility(View.GONE);
                                shareView.danmakuSwitchImage.setVisibility(View.GONE);
                                shareView.posterImage.setVisibility(View.VISIBLE);
                                shareView.posterImage.setImageBitmap(screenshotData
                                        .getBitmap(danmakuVisible, true));
                                // The poster starts expanded, with full top and bottom margins.
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) shareView.posterImage.getLayoutParams();
                                marginLayoutParams.topMargin = posterTopMargin;
                                marginLayoutParams.bottomMargin = posterBottomMargin;
                                refreshShareImage();
                            });
                });
    }

    /**
     * Inflates the thumbnail once and attaches it to contentContainer only when it is not already
     * a child; each call starts a new fade.
     */
    private void showThumbnail(View imageView) {
        if (thumbnailView == null) {
            thumbnailView = LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.bili_app_layout_snap_shot_thumbnail, (ViewGroup) contentContainer, false);
        }

        if (((ViewGroup) contentContainer).indexOfChild(thumbnailView) < 0) {
            final int[] location = new int[2];
            imageView.getLocationInWindow(location);
            // Window coordinates of imageView are used as margins. The thumbnail sits to its left
            // by the thumbnail width plus the gap, and is centred on it vertically using its
            // height. At density 2, with imageView at (1800, 500) and 80 px tall: posX = 1800 - 232
            // - 24 = 1544, posY = 500 - (130 - 80) / 2 = 475.
            final int posX = location[0] - thumbnailWidth - thumbnailGap;
            final int posY = location[1] - (thumbnailHeight - imageView.getHeight()) / 2;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) thumbnailView.getLayoutParams();
            params.topMargin = posY;
            params.leftMargin = posX;
            params.width = thumbnailWidth;
            params.height = thumbnailHeight;
            ((ViewGroup) contentContainer).addView(thumbnailView);
        }
        thumbnailAnimator = ObjectAnimator.ofFloat(thumbnailView, "alpha", 0F, 1F);
        thumbnailAnimator.setDuration(200);
        thumbnailAnimator.setInterpolator(new DecelerateInterpolator());
        thumbnailAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when cancel() stops the animation, so a cancel saves once.
                if (isShotActive()) {
                    // Saves whichever variant is current, then resumes playback if the capture
                    // paused it.
                    saveScreenshot();
                    if (pausedByShare) {
                        pausedByShare = false;
                        player.resume();
                    }
                }
                // Cleared whether or not a save happened, so the next capture is accepted.
                capturing = false;
            }
        });
        thumbnailAnimator.start();
        ImageView thumbnailImage = (ImageView) thumbnailView.findViewById(R.id.iv_screen_shot);
        thumbnailImage.setImageBitmap(currentBitmap());
        // A tap on the thumbnail reaches onClick, which opens the share menu.
        thumbnailView.setOnClickListener(this);

        thumbnailShowing = true;
    }

    /**
     * Gives the ImageSaver singleton the bitmap for the current mode and binds screenshotCallback,
     * whose callbacks store the saved file's path for that mode.
     */
    private void refreshShareImage() {
        ImageSaver.getInstance(activity).setSnapshotBitmap(currentBitmap());
        sharer.bindCallback(activity, screenshotCallback);
    }

    /**
     * Picks the same variant as currentBitmap; only the poster branch checks for a null or
     * recycled bitmap, and only it passes true to the sharer.
     */
    private void saveScreenshot() {
        if (posterMode) {
            Bitmap bitmap = screenshotData.getBitmap(danmakuVisible, true);

            if (bitmap != null && !bitmap.isRecycled()) {
                ImageSaver.getInstance(activity).setSnapshotBitmap(bitmap);
                sharer.saveScreenshot(activity, true);
            }
        } else if (danmakuVisible) {
            ImageSaver.getInstance(activity).setSnapshotBitmap(screenshotData.getBitmap(true, false));
            sharer.saveScreenshot(activity, false);
        } else {
            ImageSaver.getInstance(activity).setSnapshotBitmap(screenshotData.getBitmap(false, false));
            sharer.saveScreenshot(activity, false);
        }
    }

    /**
     * cancel runs first so the fade's end listener fires while thumbnailShowing is still true, and
     * the shot is saved before the view is removed.
     */
    public void dismissThumbnail() {
        if (thumbnailAnimator != null) {
            thumbnailAnimator.cancel();
        }
        if (thumbnailView != null && contentContainer != null) {
            ((ViewGroup) contentContainer).removeView(thumbnailView);
        }
        thumbnailShowing = false;
        // Resets only when no popup, poster or capture is live. Otherwise pendingReset records
        // whether a capture is in flight: a dismissal during capture gives true, and an open popup
        // with no capture gives false, leaving the reset to dismissListener.
        if (!isShotActive() && !capturing) {
            resetState();
        } else {
            pendingReset = capturing;
        }
    }

    private boolean isShotActive() {
        return shotMenuOpen || posterMode || thumbnailShowing;
    }

    /**
     * Returns null when the menu builder or menu view is missing, or the channel has no item in
     * the menu.
     */
    @Nullable
    private View findMenuItemView(String channel) {
        View itemView = null;
        if (shareMenu != null) {
            final MenuItem2 itemBili = shareMenu.findMenuItem(channel);
            if (menuView != null && itemBili != null) {
                itemView = menuView.findViewForItem(itemBili);
            }
        }
        return itemView;
    }

    /**
     * Shows the promo bubble once; the preference flag is written before anything is displayed, so
     * the bubble is not offered again even if positioning fails.
     */
    private void showSharePromo() {
        if (shareView != null) {
            final SharedPreferences sp = XprefManager.getSharedPreferences(shareView.rootView.getContext());
            if (!sp.getBoolean("bplayer_pref_key_share_promo_shown", false)) {
                sp.edit().putBoolean("bplayer_pref_key_share_promo_shown", true).apply();
                // The stub is inflated only while it still has a parent, since a ViewStub can be
                // inflated once.
                if (shareView.posterView == null && shareView.sharePromoStub != null && shareView.sharePromoStub.getParent() instanceof ViewGroup) {
                    shareView.posterView = shareView.sharePromoStub.inflate();
                    if (shareView.posterView != null) {
                        // Kept invisible until it is positioned, so it can be measured without
                        // appearing in the wrong place.
                        shareView.posterView.setVisibility(View.INVISIBLE);
                    }
                }
                if (shareView.posterView != null) {
                    // Waits for layout so the target menu item has its on-screen bounds.
                    menuView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The removal method exists from API 16; on older versions the
                                // listener stays registered.
                                menuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            final View target = findMenuItemView("SINA");
                            if (target != null && shareView.posterView != null) {
                                final Rect rect = new Rect();
                                target.getGlobalVisibleRect(rect);
                                // Centres the bubble over the item and lifts it above: with the
                                // item at left 400, right 500 and top 900, and a 200x60 bubble,
                                // posX = 450 - 100 - 16 = 334 and posY = 900 - 60 - 32 = 808.
                                final int targetCenter = (rect.left + rect.right) / 2;
                                final int posX = targetCenter - shareView.posterView.getMeasuredWidth() / 2 - 16;
                                final int posY = rect.top - shareView.posterView.getMeasuredHeight() - 32;
                                shareView.posterView.setX(posX);
                                shareView.posterView.setY(posY);
                                shareView.posterView.setVisibility(View.VISIBLE);
                            } else {
                                // With no item to point at, the bubble is hidden instead of placed
                                // at a wrong position.
                                hideSharePromo();
                            }
                        }
                    });
                    shareView.posterView.setOnClickListener(v -> hideSharePromo());
                }
            }
        }
    }

    private void hideSharePromo() {
        if (shareView.posterView != null) {
            shareView.posterView.setVisibility(View.GONE);
            shareView.posterView.invalidate();
        }
    }

    /**
     * Sets the window's fullscreen flag and the given view's system UI flags: hide-navigation on
     * every API level, fullscreen and stable layout from API 16, and sticky immersive from API 19.
     */
    private void applyImmersive(Window window, View navView) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        navView.setSystemUiVisibility(flag);
    }

    /**
     * The parameter player is the view that holds the video and becomes contentContainer, while
     * this.player is the adapter; screenshot is the view whose first child may be the DanmakuView,
     * and imageView anchors the thumbnail.
     */
    public void onScreenshotCaptured(final View player, View screenshot, final View imageView, int danmakuWidth, int danmakuHeight) {
        // A null view or a capture already in progress makes the call do nothing.
        if (player == null || capturing) {
            return;
        }
        if (this.player.isPlaying()) {
            pausedByShare = true;
            this.player.pause();
        }
        // A previous session is reset, deleting its files, before the new capture replaces its
        // bitmaps.
        if (isShotActive()) {
            resetState();
        }
        capturing = true;
        // The view reads run as a task on handler 0, after the current message.
        HandlerFactory.getHandler(0).post(() -> {
            danmakuVisible = this.player.isDanmakuVisible();
            contentContainer = player;
            final TextureView textureView = ScreenshotUtils.findTextureView((ViewGroup) player);
            if (textureView != null) {
                final Bitmap base = textureView.getBitmap();
                // A negative x scale means the video is drawn mirrored; the flag is passed into
                // composition.
                final boolean flipped = textureView.getScaleX() < 0;
                Bitmap cache;
                // The drawing cache is enabled only for this read and returned to its earlier
                // state.
                boolean drawingCacheEnabled = screenshot.isDrawingCacheEnabled();
                if (!drawingCacheEnabled) {
                    screenshot.setDrawingCacheEnabled(true);
                }
                cache = screenshot.getDrawingCache();
                if (cache != null && !cache.isRecycled()) {
                    // The cache is copied so the bitmap remains usable after the drawing cache is
                    // disabled below.
                    cache = Bitmap.createBitmap(cache);
                }
                if (!drawingCacheEnabled) {
                    screenshot.setDrawingCacheEnabled(false);
                }

                final View child = ((ViewGroup) screenshot).getChildAt(0);
                if (cache != null && cache.isRecycled()) {
                    cache = null;
                }
                // no usable drawing cache: draw the danmaku view into a fresh bitmap
                if (cache == null && child instanceof DanmakuView) {
                    // The fallback bitmap is ARGB_8888 at the full size of the screenshot view.
                    cache = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(cache);
                    ((DanmakuView) child).prepareDraw();
                    child.draw(canvas);
                }
                final Bitmap cacheBitmap = cache;

                // Composition runs on handler 3; the view's sizes and the TextureView's bounds are
                // read there.
                HandlerFactory.getHandler(3)
                        .post(() -> {
                                    // The video's rectangle in its parent's coordinates marks
                                    // where the frame sits in the composed image.
                                    Rect rect = new Rect(textureView.getLeft(), textureView.getTop(), textureView.getRight(), textureView.getBottom());
                                    if (screenshotData == null) {
                                        screenshotData = new ScreenshotData();
                                    }
                                    screenshotData.height = player.getHeight();
                                    screenshotData.width = player.getWidth();
                                    screenshotData.flipped = flipped;
                                    screenshotData.videoRect = rect;
                                    screenshotData.bitmapCache = cacheBitmap;
                                    screenshotData.bitmapBase = base;
                                    screenshotData.danmakuHeight = danmakuHeight;
                                    screenshotData.danmakuWidth = danmakuWidth;
                                    // Composes the current variant ahead of time, so the thumbnail
                                    // and the first save can use the cache.
                                    screenshotData
                                            .getBitmap(danmakuVisible, posterMode);
                                    HandlerFactory.getHandler(0).post(() -> {
                                                // A dismissal during capture set pendingReset, so
                                                // the shot is dropped and playback resumed instead
                                                // of showing a thumbnail.
                                                if (pendingReset) {
                                                    if (pausedByShare) {
                                                        pausedByShare = false;
                                                        this.player.resume();
                                                    }
                                                    resetState();
                                                } else {
                                                    showThumbnail(imageView);
                                                }
                                            }
                                    );
                                }
                        );
            } else {
                // Nothing to capture: a pause made for it is undone, and the reset clears
                // capturing so later captures are accepted.
                if (pausedByShare) {
                    pausedByShare = false;
                    this.player.resume();
                }
                resetState();
            }
        });
    }

    /**
     * Poster mode wins, then the danmaku flag: with posterMode false and danmakuVisible false the
     * result is screenshotPathOff.
     */
    private String currentPath() {
        return posterMode ? posterPath : !danmakuVisible ? screenshotPathOff : screenshotPathOn;
    }

    /**
     * Uses the same selection as currentPath, so a path is stored under the variant that is
     * current when the save finishes.
     */
    private void setCurrentPath(String path) {
        if (posterMode) {
            posterPath = path;
        } else if (!danmakuVisible) {
            screenshotPathOff = path;
        } else {
            screenshotPathOn = path;
        }
    }

    /**
     * In poster mode danmakuVisible is passed, but the poster is cached after its first build, so
     * toggling danmaku later does not change it.
     */
    private Bitmap currentBitmap() {
        return posterMode
                ?
                screenshotData
                        .getBitmap(danmakuVisible, true)
                :
                danmakuVisible
                        ?
                        screenshotData
                                .getBitmap(true, false)
                        :
                        screenshotData
                                .getBitmap(false, false);
    }

    /**
     * Dismissing the popup triggers dismissListener, which ends the session with resetState.
     */
    public void dismissShare() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (shareMenu != null && shareMenu.isShowing()) {
            shareMenu.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (shareView != null && v == shareView.danmakuSwitchImage) {
            // Debounce: the view's tag keeps the time of the last accepted toggle. With a toggle
            // at 1000 ms, a tap at 1300 ms gives 300, which is not over 500, and is ignored; a tap
            // at 1600 ms is accepted.
            long now = System.currentTimeMillis();
            Object tag = v.getTag(R.id.danmaku_switcher);
            long last = 0;
            if (tag instanceof Long) {
                last = (long) tag;
            }
            if ((now - last) > 500) {
                danmakuVisible = !danmakuVisible;
                // Only the first toggle rebinds ImageSaver with the newly chosen variant.
                if (!danmakuToggled) {
                    danmakuToggled = true;
                    refreshShareImage();
                }
                updateDanmakuIcon();
                shareView.screenshotImage.setImageBitmap(currentBitmap());
                v.setTag(R.id.danmaku_switcher, now);
            }
        } else if (v == thumbnailView) {
            showShareMenu();
            player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots.bubble.player"));
        } else if (shareView != null && v == shareView.rootView) {
            // A tap on the backdrop only expands a collapsed poster; it never collapses it.
            if (posterMode && posterCollapsed) {
                expandPoster();
            }
        } else if (shareView != null && v == shareView.posterImage && posterMode) {
            if (posterCollapsed) {
                expandPoster();
            } else {
                collapsePoster();
            }
        }
    }

    /**
     * Animates both poster margins from full to 0 over 200 ms; the poster menu and the cancel
     * button are hidden at once rather than at the end.
     */
    private void collapsePoster() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) shareView.posterImage.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // At value 0.5 and density 2 this gives bottom 116 and top 20.
            marginLayoutParams.bottomMargin = (int) ((float) posterBottomMargin * value);
            marginLayoutParams.topMargin = (int) ((float) posterTopMargin * value);
            // The top margin reaches 0 first (40 px at density 2 truncates to 0 below 0.025), and
            // both margins are then zeroed together.
            if (marginLayoutParams.bottomMargin <= 0 || marginLayoutParams.topMargin <= 0) {
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.bottomMargin = 0;
            }
            shareView.posterImage.requestLayout();
        });

        posterMenu.dismiss();
        shareView.cancelButton.setVisibility(View.GONE);
        animator.start();
        // Set at the start rather than on completion, so a tap during the animation expands again.
        posterCollapsed = true;
    }

    /**
     * Grows the margins back to full over 200 ms; the menu and cancel button return only after the
     * animation ends.
     */
    private void expandPoster() {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) shareView.posterImage.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            marginLayoutParams.bottomMargin = (int) ((float) posterBottomMargin * value);
            marginLayoutParams.topMargin = (int) ((float) posterTopMargin * value);
            shareView.posterImage.requestLayout();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The check runs in a handler-0 task, so a collapse started during expansion keeps
                // the menu and cancel button hidden.
                HandlerFactory.post(0, () -> {
                    if (!posterCollapsed) {
                        shareView.cancelButton.setVisibility(View.VISIBLE);
                        posterMenu.show();
                    }
                });
            }
        });
        animator.start();
        posterCollapsed = false;
    }

    private void updateDanmakuIcon() {
        if (shareView.danmakuSwitchImage != null) {
            if (danmakuVisible) {
                shareView.danmakuSwitchImage.setImageResource(R.drawable.biliplayer_ic_danmaku_on);
            } else {
                shareView.danmakuSwitchImage.setImageResource(R.drawable.biliplayer_ic_danmaku_off);
            }
        }
    }

    /**
     * Forwards the video details to the sharer; isPgc, taken from params, is passed to menu
     * inflation and poster creation, so params must be non-null.
     */
    void setShareParams(final String bvid, final long cid, final int duration, final int state, final String url, final PlayerParams params) {
        sharer.updateParams(bvid, cid, duration, state, url, params);
        isPgc = params.isEpisode();
    }

    void setShareListener(ShareActionCallback listener) {
        shareListener = listener;
    }

    /**
     * Deletes each variant file that exists and clears the session flags; thumbnailShowing and
     * pausedByShare are not touched here.
     */
    private void resetState() {
        final File off = new File(screenshotPathOff);
        if (off.exists()) {
            FileIo.delete(off);
        }
        final File on = new File(screenshotPathOn);
        if (on.exists()) {
            FileIo.delete(on);
        }
        final File poster = new File(posterPath);
        if (poster.exists()) {
            FileIo.delete(poster);
        }
        danmakuVisible = false;
        danmakuToggled = false;
        posterMode = false;
        capturing = false;
        shotMenuOpen = false;
        posterCollapsed = false;
        pendingReset = false;
        // The cached bitmaps are dropped, not recycled.
        if (screenshotData != null) {
            screenshotData.reset();
        }
        pendingTasks.set(0);
        screenshotPathOff = "";
        screenshotPathOn = "";
        posterPath = "";
    }

    private ScreenshotSharer sharer;
    /**
     * Handles share-menu taps: saving, poster generation, or a share to a channel's medium.
     */
    private final OnMenuItemClickListener menuClickListener =
            new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem2 item) {
                    // Every item tap logs the current danmaku state first.
                    player.postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_full_screenshots_danmaku_click", "click", danmakuVisible ? "1" : "2", "");
                    final String channel = item.getId();
                    final PlayerParams params = PlayerAdapterHelper.getPlayerParams(player);
                    final String share = "vplayer_screenshots_share_click";
                    final String bili = "bili_more";

                    // Saving from the menu acts only in poster mode; in screenshot mode the tap
                    // only produces the log above.
                    if (TextUtils.equals(channel, "save_img")) {
                        if (posterMode) {
                            player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way", ShareMenuHelper.getReportCode(channel)));
                            saveScreenshot();
                            dismissShare();
                        }
                    } else if (TextUtils.equals(channel, "generate_poster")) {
                        player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way", ShareMenuHelper.getReportCode(channel),
                                "danmaku", danmakuVisible ? "1" : "2"));
                        generatePoster();
                    } else {
                        // The channel maps to a medium, an event name and a rename event; an empty
                        // medium means the item has no handling.
                        Triple<String, String, String> platform = ShareMenuHelper.channelToTriple(channel);
                        String medium = platform.getFirst();
                        String event = platform.getSecond();
                        String renameEvent = platform.getThird();
                        if (!TextUtils.isEmpty(medium)) {
                            // The popup content is hidden while the share runs; showShareMenu
                            // makes it visible again.
                            shareView.rootView.setVisibility(View.INVISIBLE);
                            if (shareListener != null) {
                                shareListener.canShare(channel);
                            }
                            // The sharer gets the file path of the variant that is current now.
                            sharer.setCachePath(currentPath());
                            sharer.onSaveTarget(activity, medium);
                            sharer.setShareTitle(medium);
                            ShareTracker.report(ShareTracker.ShareEventV2.ofWithClick(medium, PlayerAdapterHelper.isPgcPlayer(player) ? "pgc_player" : "ugc_player",
                                    PlayerAdapterHelper.isPgcPlayer(player) ? "" : "main.ugc-video-detail.0.0"));
                            if (!TextUtils.isEmpty(event)) {
                                player.postEvent("BasePlayerEventFullInfoEyesV2", "000226",
                                        "vplayer_screenshots_share_click", "click", event, "");
                                if (posterMode) {
                                    player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.poster.player", "share_way",
                                            ShareMenuHelper.getReportCode(channel)));
                                } else {
                                    player.postEvent("BasePlayerEventNeuronsReportEvent", new NeuronsEvents.NeuronsEvent("player.player.shots-share.screenshot.player", "share_way",
                                            ShareMenuHelper.getReportCode(channel), "danmaku", danmakuVisible ? "1" : "2"));
                                }
                            }
                            if (!TextUtils.isEmpty(renameEvent)) {
                                String sharePlaceHolder = "pic";
                                // The WEIXIN channel is reported with its own placeholder, and
                                // every other channel with "pic".
                                if (TextUtils.equals(channel, "WEIXIN")) {
                                    sharePlaceHolder = "wx_minobj";
                                }
                                EventReporter3.create("000225", bili, "click", "1",
                                        share, (params != null && params.isEpisode()) ? "pgc_player" : "ugc_player", sharePlaceHolder)
                                        .send();
                            }
                        } else {
                            BLog.w("ShotSharePopWindow", " click item have not been handled, please add your logic here !");
                        }
                    }
                    // Returning true marks the tap as handled.
                    return true;
                }
            };

    /**
     * Runs on every popup dismissal: it releases images and the sharer, restores immersive mode on
     * the activity, unlocks orientation, and ends with resetState.
     */
    private final PopupWindow.OnDismissListener dismissListener =
            () -> {
                // Focus is dropped so the next showShareMenu starts from a non-focusable popup.
                popupWindow.setFocusable(false);
                shareView.screenshotImage.setImageBitmap(null);
                shareView.posterImage.setImageBitmap(null);
                sharer.release();
                if (shareListener != null) {
                    shareListener.onShareDismiss();
                }

                hideSharePromo();
                // With shotMenuOpen or posterMode still set, this only records pendingReset, and
                // the resetState call below clears everything.
                dismissThumbnail();
                applyImmersive(activity.getWindow(), activity.getWindow().getDecorView());
                player.postEvent("BasePlayerEventUnlockOrientation");
                resetState();
            };

    /**
     * Caches the popup's views once per inflation; posterView stays null until showSharePromo
     * inflates the stub.
     */
    private class ShareViewHolder {
        ImageView screenshotImage;
        ImageView danmakuSwitchImage;
        View cancelButton;
        ViewStub sharePromoStub;
        View posterView;
        FrameLayout screenshotContainer;
        ImageView posterImage;
        View rootView;

        ShareViewHolder(@NonNull View rootView) {
            this.screenshotImage = (ImageView) rootView.findViewById(R.id.screen_shot);
            this.danmakuSwitchImage = (ImageView) rootView.findViewById(R.id.danmaku_switcher);
            this.cancelButton = rootView.findViewById(R.id.cancel);
            this.sharePromoStub = (ViewStub) rootView.findViewById(R.id.share_promo_stub);
            this.screenshotContainer = (FrameLayout) rootView.findViewById(R.id.fl_screen_shot_container);
            this.posterImage = (ImageView) rootView.findViewById(R.id.iv_poster);
            this.rootView = rootView;
        }
    }

    /**
     * Keeps pendingTasks in step with ImageSaver tasks; a failure stores an empty path for the
     * current variant.
     */
    private class ScreenshotCallback implements ImageSaver.SaveCallback {

        @Override
        public void onTaskFinished(String path) {
            setCurrentPath(path);
            pendingTasks.getAndDecrement();
        }

        @Override
        public void onTaskStarted() {
            pendingTasks.getAndIncrement();
        }

        @Override
        public void onTaskFailed() {
            setCurrentPath("");
            pendingTasks.getAndDecrement();
        }
    }

    /**
     * Holds the raw capture and lazily builds three variants, each cached after its first build
     * until reset.
     */
    private class ScreenshotData {
        private Bitmap bitmapBase;
        private Bitmap bitmapCache;
        private Bitmap bitmapPlain;
        private Bitmap bitmapPlainAlt;
        private Bitmap bitmapPoster;
        private boolean flipped;
        private Rect videoRect;
        private int width;
        private int height;
        private int danmakuWidth;
        private int danmakuHeight;

        private void reset() {
            bitmapCache = null;
            bitmapBase = null;
            bitmapPlainAlt = null;
            bitmapPlain = null;
            bitmapPoster = null;
            flipped = false;
            videoRect = null;
            width = 0;
            height = 0;
            danmakuWidth = 0;
            danmakuHeight = 0;
        }

        /**
         * Poster mode ignores danmakuVisible once bitmapPoster exists. For example, a poster built
         * with danmaku shown is returned again after the flag turns off.
         */
        private Bitmap getBitmap(boolean danmakuVisible, boolean posterMode) {
            if (posterMode) {
                // The frame is first composed with or without the danmaku layer, then handed to
                // the sharer with the danmaku sizes to build the poster.
                if (bitmapPoster == null) {
                    Bitmap posterBitmap =
                            danmakuVisible ?
                                    ScreenshotUtils.composeImage(width, height, bitmapCache, videoRect,
                                            bitmapBase, null, null, activity.getResources().getDisplayMetrics(), flipped) :
                                    ScreenshotUtils.composeImage(width, height, null, videoRect,
                                            bitmapBase, null, null, activity.getResources().getDisplayMetrics(), flipped);

                    bitmapPoster =
                            sharer.createPosterBitmap(contentContainer, isPgc, player, danmakuWidth, danmakuHeight, posterBitmap);
                }
                return bitmapPoster;
            } else {
                if (danmakuVisible) {
                    // The with-danmaku variant includes bitmapCache, and the other passes null in
                    // its place.
                    if (bitmapPlain == null) {
                        bitmapPlain = sharer.generateShareImage(activity, width, height, bitmapCache, videoRect, bitmapBase, flipped);
                    }
                    return bitmapPlain;
                } else {
                    if (bitmapPlainAlt == null) {
                        bitmapPlainAlt = sharer.generateShareImage(activity, width, height, null, videoRect, bitmapBase, flipped);
                    }
                    return bitmapPlainAlt;
                }
            }
        }
    }
}
