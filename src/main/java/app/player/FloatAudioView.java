/*
 * A FrameLayout added directly to the WindowManager as an overlay that shows the current track's
 * cover and a wave animation. The constructor inflates the layout and builds window LayoutParams
 * near the bottom-right corner; attach and detach add and remove the window, with the attached
 * flag mirroring those calls. onTouchEvent separates taps from drags using the touch slop and
 * forwards them to an OnMoveListener, which moves the window, animates it back inside the screen,
 * or opens the player page. Player subscriptions live only while the view is in a window and are
 * cleared on detach.
 */
package app.player;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import app.player.DensityUtils;
import com.bilibili.music.app.base.widget.TintWaveView;
import com.bilibili.music.app.context.MusicContext;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

/**
 * 播放音乐时显示的悬浮窗
 * <p>
 * 点击可以进入全屏的音乐播放页面，
 * 拖动结束后会回到屏幕范围内
 * <p>
 * See {@link FloatAudioManager} for its related management
 */
public class FloatAudioView extends FrameLayout {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private com.facebook.drawee.view.SimpleDraweeView avatarView;
    private TintWaveView waveView;
    /**
     * Set once in initWindow; null checks in onTouchEvent still guard against a listener being
     * cleared later.
     */
    private OnMoveListener moveListener;
    /**
     * Becomes true once movement on either axis exceeds touchSlop, and is reset on ACTION_UP.
     */
    private boolean dragging;
    /**
     * Raw screen coordinates of the last processed point; reset after each drag step so each
     * onMove offset is incremental.
     */
    private float downRawX;
    private float downRawY;
    private int touchSlop;
    /**
     * Own record of addView and removeView; updateViewLayout is only called when it is true.
     */
    private boolean attached;
    private int statusBarHeight;

    private int navBarHeight;
    /**
     * Set in onAttachedToWindow and compared in onConfigurationChanged to detect a rotation.
     */
    private int lastOrientation;
    /**
     * clear() unsubscribes and empties the set but leaves it usable, so each new attachment can
     * add fresh subscriptions.
     */
    private CompositeSubscription subscriptions;

    public FloatAudioView(@NonNull Context context) {
        this(context, null);
    }

    public FloatAudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only an attached window is moved, and only when the orientation changes, with metrics read
     * after the change. Example: x=900, y=1500
     * with new metrics 1920x1080 gives x=900*1920/1080=1600 and y=1500*1080/1920=843.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕尺寸变化时，按新的宽高比例调整悬浮窗位置
        boolean rotated = newConfig.orientation != lastOrientation;
        lastOrientation = newConfig.orientation;
        if (isAttached() && rotated) {
            layoutParams.x = (int) (layoutParams.x * ((float) Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().heightPixels));
            layoutParams.y = (int) (layoutParams.y * ((float) Resources.getSystem().getDisplayMetrics().heightPixels / Resources.getSystem().getDisplayMetrics().widthPixels));
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public FloatAudioView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root puts the layout's children directly inside this
        // FrameLayout.
        View view = View.inflate(context, AppResources4.LayoutRes2.music_window_float_audio, this);
        avatarView = view.findViewById(AppResources4.IdRes2.avatar);
        waveView = view.findViewById(AppResources4.IdRes2.playing_state);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        subscriptions = new CompositeSubscription();

        // Runs last because it needs the context and the views created above.
        initWindow();
    }

    /**
     * The starting position is x = screen width - 84dp and y = screen height - 134dp - status bar
     * - navigation bar. Example: width 1080 px at density 3 gives x = 1080 - 252 = 828.
     */
    private void initWindow() {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());
        navBarHeight = StatusBarHelper.getNavigationBarHeight(getContext());
        // 48dp of extra bottom margin, used only by the vertical bound in onMoveEnd.
        int padding = DensityUtils.dpToPx(getContext(), 48.0F);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // START|TOP gravity makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 84.0F);
        layoutParams.y = Resources.getSystem().getDisplayMetrics().heightPixels - DensityUtils.dpToPx(getContext(), 134.0F) - statusBarHeight - navBarHeight;

        // The window type depends on API level: system alert below KitKat and from M up to O,
        // toast from KitKat up to M, and application overlay from O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Not focusable, so keys reach the window below; not touch-modal, so touches outside the
        // float pass through; no limits, so a drag can move it past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;

        setOnMoveListener(new OnMoveListener() {

            @Override
            public void onMove(float offsetX, float offsetY) {
                // The compound assignment narrows the float sum back to int, dropping the fraction
                // of each step.
                layoutParams.x += offsetX;
                layoutParams.y += offsetY;
                // The position is still updated while detached, so the next attach uses it.
                if (attached) {
                    windowManager.updateViewLayout(FloatAudioView.this, layoutParams);
                }
            }

            @Override
            public void onMoveEnd() {
                // 回到屏幕范围内
                final int layoutParamsX = layoutParams.x;
                final int layoutParamsY = layoutParams.y;
                final int slimParams_1;
                final int slimParams_2;

                // Allowed range is 0 to screen width - view width. Example: width 1080, view 150,
                // x 1000: the limit is 930, so slimParams_1 = -70 and x animates back to 930.
                if (layoutParams.x > displayMetrics.widthPixels - getWidth()) {
                    slimParams_1 = displayMetrics.widthPixels - getWidth() - layoutParams.x;
                } else if (layoutParams.x < 0) {
                    slimParams_1 = -layoutParams.x;
                } else {
                    slimParams_1 = 0;
                }
                // The vertical limit subtracts the view's width (not its height), the status bar
                // and the 48dp padding; above the top edge the offset is simply -y.
                if (layoutParams.y > displayMetrics.heightPixels - getWidth() - statusBarHeight - padding) {
                    slimParams_2 = displayMetrics.heightPixels - getWidth() - statusBarHeight - padding - layoutParams.y;
                } else if (layoutParams.y < 0) {
                    slimParams_2 = -layoutParams.y;
                } else {
                    slimParams_2 = 0;
                }

                if (slimParams_1 != 0 || slimParams_2 != 0) {
                    // Both 300 ms animators run together and only the Y listener calls
                    // updateViewLayout, so each Y frame also pushes the X value to the window.
                    ValueAnimator translateX = ValueAnimator.ofInt(0, slimParams_1).setDuration(300);
                    translateX.addUpdateListener(animation -> layoutParams.x = (int) animation.getAnimatedValue() + layoutParamsX);

                    ValueAnimator translationY = ValueAnimator.ofInt(0, slimParams_2).setDuration(300);
                    translationY.addUpdateListener(animation -> {
                        layoutParams.y = (int) animation.getAnimatedValue() + layoutParamsY;
                        if (attached) {
                            windowManager.updateViewLayout(FloatAudioView.this, layoutParams);
                        }
                    });
                    AnimatorSet set = new AnimatorSet();
                    set.play(translateX).with(translationY);
                    set.start();
                }
            }

            @Override
            public void onClick() {
                DataStatistics.getInstance().reportEvent("flow_window_click");
                // The float is removed before the player page opens.
                detach();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/detail/-1"));
                // NEW_TASK is needed because the view's context need not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MusicContext.ensureTracker().getRouteTable().convertIntent(intent, getContext());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Returns early if already attached. The flag is set before addView, so it stays true even if
     * addView throws and the catch branch updates the layout instead.
     */
    void attach() {
        if (attached) {
            return;
        }
        attached = true;

        try {
            //异常情况边界恢复
            boolean layoutParamsX = Math.abs(layoutParams.x) >= Resources.getSystem().getDisplayMetrics().widthPixels;
            boolean layoutParamsY = Math.abs(layoutParams.y) >= Resources.getSystem().getDisplayMetrics().heightPixels;
            if (layoutParamsX || layoutParamsY) {
                layoutParams.x = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(getContext(), 84.0F);
                layoutParams.y = Resources.getSystem().getDisplayMetrics().heightPixels - DensityUtils.dpToPx(getContext(), 134.0F) - statusBarHeight - navBarHeight;
            }
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            BLog.w("FloatWindow", "already attached to window!");
            windowManager.updateViewLayout(this, layoutParams);
        }

        // Reported on every call that gets past the guard, including the catch path.
        DataStatistics.getInstance().reportEvent("flow_window_show");
    }

    public void detach() {
        if (attached) {
            // removeView detaches the view from its window, which triggers onDetachedFromWindow
            // and clears the player subscriptions.
            windowManager.removeView(this);
            attached = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example with touchSlop 24: a 10 px move stays a tap, so UP calls onClick; a 30 px move
        // starts a drag, and UP then calls onMoveEnd.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Returning true on DOWN is what lets this view receive the following MOVE and UP
                // events.
                return true;

            case MotionEvent.ACTION_MOVE:
                final float tx = event.getRawX() - downRawX;
                final float ty = event.getRawY() - downRawY;
                if (!dragging && (Math.abs(tx) > touchSlop || Math.abs(ty) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    if (moveListener != null) {
                        moveListener.onMove(tx, ty);
                        dragging = true;
                    }
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (dragging && moveListener != null) {
                    moveListener.onMoveEnd();
                    dragging = false;
                } else if (moveListener != null) {
                    moveListener.onClick();
                }
                break;
        }
        // UP and any other action return false.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recorded here so the first configuration change compares against the orientation at
        // attach time.
        lastOrientation = getResources().getConfiguration().orientation;
        Subscription subscription1 = MusicContext.ensureTracker().getRxPlayer().observeState()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(playerState -> {
                    // STARTED starts the wave and PAUSED stops it; any other state leaves the wave
                    // as it is.
                    switch (playerState) {
                        case STARTED:
                            startWave();
                            break;
                        case PAUSED:
                            stopWave();
                            break;
                        default:
                            break;
                    }
                }, RxErrorAction.create());
        Subscription subscription2 = MusicContext.ensureTracker().getRxPlayer().observeCurrentSource()
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe((source) -> {
                    // A null source passes null, which clears the cover.
                    loadAvatar(source == null ? null : source.validCover());
                }, RxErrorAction.create());

        subscriptions.addAll(subscription1, subscription2);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super so no player callback touches the view after it leaves its window.
        subscriptions.clear();
        super.onDetachedFromWindow();
    }

    public void loadAvatar(String avatar) {
        if (avatar != null) {
            // The cover URL is first turned into its medium-size variant.
            ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(getContext(), avatar), avatarView);
        } else {
            //防止先前已展示过某一张封面, 在没有新切换的封面时, 暂时不要显示旧封面
            ImageLoader.INSTANCE.load(null, avatarView);
        }
    }

    public void stopWave() {
        waveView.stop();
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.moveListener = onMoveListener;
    }

    public void startWave() {
        waveView.start();
    }

    public boolean isAttached() {
        return attached;
    }

    public interface OnMoveListener {

        /**
         * 移动结束
         */
        void onMoveEnd();

        /**
         * 移动过程
         */
        void onMove(float dx, float dy);

        /**
         * 点击
         */
        void onClick();
    }
}
