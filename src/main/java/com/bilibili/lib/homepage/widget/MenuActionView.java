/*
 * A toolbar action view that shows a tinted icon, a badge and an optional one-time reveal
 * animation. Icons come from a drawable or from a URL loaded as WebP through Fresco, with the
 * tinted drawable as placeholder and failure image, and tint() reapplies the theme color.
 * startLottieAnimator loads the animator image and the Lottie composition in parallel, and
 * startAnimator proceeds only once both are ready: the Lottie animation plays, the image then
 * flips in, and its URL is saved in preferences under a finish key. A later call with the same
 * saved URL shows the image without animating; losing focus or detaching cancels animators.
 */
package com.bilibili.lib.homepage.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.ColorFilter;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import app.player.BadgeInfo;
import android.support.v4.content.res.ResourcesCompat;
import app.player.HomepageResources;
import app.player.ImageUrlProcessor;
import app.player.LottieFileCache;
import app.player.ThemeUtils;
import app.player.ToastHelper;
import app.player.UrlBuilder;
import app.player.UrlUtils;

import bolts.Continuation;
import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.homepage.startdust.menu.DynamicMenuItem;
import com.bilibili.lib.homepage.widget.badge.BadgeManager;
import com.bilibili.lib.homepage.widget.badge.BadgeView;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.SimpleImageLoadingListener;
import com.bilibili.magicasakura.widgets.TintFrameLayout;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

@Keep
public class MenuActionView extends TintFrameLayout {
    private static final String TAG = "MenuActionView";
    private Context mContext;
    private BadgeManager mBadgeManager;
    private SimpleDraweeView mIcon;
    private LottieAnimationView mLottieAnimationView;
    private StaticImageView mAnimatorIcon;
    private String mIconUrl;
    private Drawable mDefault;
    private LottieComposition mLottieComposition;
    /**
     * Set when focus is lost or the view detaches and cleared when focus returns; while set, the
     * image animator's end does not save the finish key or hide the regular icon.
     */
    private boolean mIsDetachedFromWindow;
    private ValueAnimator mImageViewAnimator;
    private DynamicMenuItem.DynamicMenuItemAnimatorParam mParams;
    /**
     * Together with mLottieComposition, records which half of the parallel loading has finished;
     * startAnimator needs both.
     */
    private boolean mLoadAnimatorIconSuccess;

    public MenuActionView(@NonNull Context context) {
        this(context, null);
    }

    public MenuActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(HomepageResources.LayoutResources.bili_app_layout_menu_action, this, true);
        mIcon = (SimpleDraweeView) findViewById(HomepageResources.IdResources.icon);
        mBadgeManager = new BadgeManager(1);
        mAnimatorIcon = (StaticImageView) findViewById(HomepageResources.IdResources.animator_icon);
        mLottieAnimationView = (LottieAnimationView) findViewById(HomepageResources.IdResources.lottie_icon);
    }

    @Override
    public void tint() {
        super.tint();

        // The tint is baked in when loadIcon runs, so the icon is reloaded to pick up the current
        // theme color, and the Lottie and image views are recolored too.
        if (mIcon != null) {
            loadIcon(mIconUrl, mDefault);
            tintLottieView();
        }
    }

    private void tintLottieView() {
        if (mLottieAnimationView != null) {
            int tintColorRes = ThemeUtils.getThemeColor(mContext, HomepageResources.ColorResources.theme_color_primary_tr_icon);
            mLottieAnimationView.clearColorFilter();
            // The keypath "**" applies the LIGHTEN filter to every layer of the composition;
            // clearColorFilter first drops any filter set on the view itself.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tintColorRes, PorterDuff.Mode.LIGHTEN);
            mLottieAnimationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>(colorFilter));
        }

        if (mAnimatorIcon != null) {
            mAnimatorIcon.setColorFilter(ContextCompat.getColor(mContext, HomepageResources.ColorResources.auto_night_shade));
        }
    }

    public void setIcon(@DrawableRes int resId) {
        setIcon(ResourcesCompat.getDrawable(getResources(), resId, null));
    }

    public void setIcon(@Nullable Drawable drawable) {
        setIcon(null, drawable);
    }

    public void setIcon(@Nullable String url, @DrawableRes int defRes) {
        setIcon(url, ResourcesCompat.getDrawable(getResources(), defRes, null));
    }

    public void setIcon(@Nullable String url, Drawable defaultDrawable) {
        this.mIconUrl = url;
        this.mDefault = defaultDrawable;

        // A null default is replaced by a built-in vector so loadIcon has a fallback; create
        // itself can still return null.
        if (mDefault == null) {
            mDefault = VectorDrawableCompat.create(getResources(), HomepageResources.DrawableResources.ic_vector_action_menu_default, null);
        }

        loadIcon(url, mDefault);
    }

    /**
     * An empty or null URL shows the tinted drawable directly. Otherwise a new hierarchy is built
     * on each call: SRC_IN makes the downloaded image take the theme color, fade is off, and the
     * tinted drawable covers both loading and failure.
     */
    private void loadIcon(@Nullable String url, Drawable defaultDrawable) {
        int color = ThemeUtils.getThemeColor(getContext(), HomepageResources.ColorResources.theme_color_primary_tr_icon);
        Drawable tintDrawable = tintIcon(defaultDrawable, color);
        if (TextUtils.isEmpty(url)) {
            mIcon.setImageDrawable(tintDrawable);
        } else {
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setActualImageColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                    .setFadeDuration(0)
                    .setPlaceholderImage(tintDrawable)
                    .setFailureImage(tintDrawable)
                    .build();
            mIcon.setHierarchy(hierarchy);
            mIcon.setImageURI(createWebpUrl(url));
        }
    }

    private void startTopMenuAnimator(@NonNull LottieComposition composition, final String animatorIconUrl,
                                      final String animatorFinishKey) {
        if (mIcon == null || mAnimatorIcon == null || mLottieAnimationView == null) return;

        mIcon.setVisibility(VISIBLE);
        // The animator image is made visible but fully transparent so it keeps its place; Lottie
        // stays GONE until its animation actually starts, when the regular icon is hidden.
        mAnimatorIcon.setImageAlpha(0);
        mAnimatorIcon.setVisibility(VISIBLE);
        mLottieAnimationView.setVisibility(GONE);
        mLottieAnimationView.setComposition(composition);
        tintLottieView();
        // Clearing old listeners first stops a repeated start from chaining a second image
        // animation onto the same Lottie end.
        mLottieAnimationView.removeAllAnimatorListeners();
        mLottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIcon.setVisibility(INVISIBLE);
                mLottieAnimationView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startImageViewAnimator(animatorIconUrl, animatorFinishKey);
            }
        });
        mLottieAnimationView.playAnimation();
    }

    private void startImageViewAnimator(final String animatorIconUrl, final String animatorFinishKey) {
        if (mAnimatorIcon == null) return;

        // Values run from -90 to 0 and the listener applies their negative, so rotationY goes from
        // 90 to 0 over 300 ms and the image turns from edge-on to full face.
        mImageViewAnimator = ValueAnimator.ofFloat(-90.0f, 0.0f).setDuration(300);
        mImageViewAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mAnimatorIcon.setRotationY(-value);
        });
        mImageViewAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mLottieAnimationView.setVisibility(GONE);
                // Raising alpha to 255 makes the image, transparent until now, appear just as the
                // Lottie view is hidden.
                mAnimatorIcon.setImageAlpha(255);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                BLog.d(TAG, "mImageViewAnimator end===mIsDetachedFromWindow===" + mIsDetachedFromWindow);

                // remember that the animation for this icon has finished
                if (!mIsDetachedFromWindow) {
                    // Saving the URL under the finish key makes later calls with the same URL take
                    // the no-animation path in startLottieAnimator.
                    mIcon.setVisibility(INVISIBLE);
                    BiliPreferences.getSharedPreferences(mContext).edit().putString(animatorFinishKey, animatorIconUrl).apply();
                }
            }
        });
        mImageViewAnimator.start();
    }

    private String createWebpUrl(String url) {
        UrlBuilder.UrlParams params = UrlBuilder.UrlParams.createWebp(url, 0, 0, false);
        return ImageUrlProcessor.getInstance().buildUrl(params);
    }

    public void setTitle(@StringRes int titleRes) {
        setTitle(getResources().getString(titleRes));
    }

    public void setTitle(CharSequence title) {
        // The title is not drawn; it is only kept as the icon view's tag.
        mIcon.setTag(title);
    }

    public void showBadge(@Nullable BadgeInfo badge) {
        mBadgeManager.show(findBadgeView(), mIcon, this, badge);
    }

    public void hideBadge() {
        mBadgeManager.hide(findBadgeView());
    }

    @Nullable
    private BadgeView findBadgeView() {
        BadgeView bv = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof BadgeView) {
                bv = (BadgeView) child;
                break;
            }
        }
        return bv;
    }

    private View.OnLongClickListener mClickListener = (v) -> {
        Object o = v.getTag();
        if (o instanceof CharSequence) {
            CharSequence cs = (CharSequence) o;
            ToastHelper.showShort(getContext(), cs.toString());
            return true;
        }
        return false;
    };

    @Nullable
    private Drawable tintIcon(Drawable icon, int color) {
        if (icon == null) {
            return null;
        } else {
            // mutate keeps the tint from spreading to other drawables that share the same constant
            // state, and the wrapper lets setTint work on older platform versions.
            Drawable wrapped = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(wrapped, color);
            return wrapped;
        }
    }

    public void resetView() {
        // Clearing mParams also stops onWindowFocusChanged from replaying the Lottie animation.
        mParams = null;
        cancelAnimators();

        if (mAnimatorIcon != null) {
            mAnimatorIcon.setVisibility(GONE);
        }

        if (mLottieAnimationView != null) {
            mLottieAnimationView.setVisibility(GONE);
        }

        if (mIcon != null) {
            mIcon.setVisibility(VISIBLE);
        }
    }

    public void startLottieAnimator(DynamicMenuItem.DynamicMenuItemAnimatorParam params) {
        if (params != null) {
            mParams = params;
            startLottieAnimator(params.animatorIconUrl, params.lottieJson,
                    params.animatorFinishKey, params.lottieFileName);
        }
    }

    private void startLottieAnimator(final String animatorIconUrl, final String lottieJson,
                                     final String animatorFinishKey, final String lottieFileName) {
        // Nothing starts unless both the image URL and the Lottie JSON are non-empty, though the
        // public overload has already stored mParams.
        if (TextUtils.isEmpty(animatorIconUrl) || TextUtils.isEmpty(lottieJson)) return;

        // 相同的 URL 已经执行过动画了
        if (UrlUtils.isSameUrl(animatorIconUrl, BiliPreferences.getSharedPreferences(mContext).getString(animatorFinishKey, null))) {
            BLog.d(TAG, "URL IS ANIMATOR FINISH");
            // The stored URL already finished, so the static image replaces the regular icon; a
            // load failure restores the regular icon through resetView.
            mIcon.setVisibility(INVISIBLE);
            ImageLoader.getInstance().loadImageWithListener(createWebpUrl(animatorIconUrl), mAnimatorIcon, new SimpleImageLoadingListener() {
                @Override
                public void onLoadCompleted(String imageUrl, View view, Bitmap loadedImage) {
                    super.onLoadCompleted(imageUrl, view, loadedImage);
                    mLottieAnimationView.setVisibility(GONE);
                }

                @Override
                public void onLoadFailed(String imageUrl, View view, String reason) {
                    super.onLoadFailed(imageUrl, view, reason);
                    resetView();
                }
            });
        } else {
            // Both readiness markers are reset so startAnimator waits for this run's image and
            // composition.
            mLoadAnimatorIconSuccess = false;
            mLottieComposition = null;

            ImageLoader.getInstance().loadImageWithListener(createWebpUrl(animatorIconUrl), mAnimatorIcon, new SimpleImageLoadingListener() {
                @Override
                public void onLoadCompleted(String imageUrl, View view, Bitmap loadedImage) {
                    super.onLoadCompleted(imageUrl, view, loadedImage);
                    // The guard keeps a repeated completion callback from starting the animation a
                    // second time.
                    if (!mLoadAnimatorIconSuccess) {
                        mAnimatorIcon.setImageAlpha(0);
                        mLoadAnimatorIconSuccess = true;
                        startAnimator(animatorIconUrl, animatorFinishKey);
                    }
                }
            });

            // The composition loads on a background thread and the continuation runs on the UI
            // thread; whichever load finishes last finds both ready. If loading throws,
            // mLottieComposition stays null and the continuation's startAnimator returns without
            // animating.
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mLottieComposition = LottieFileCache.getInstance(mContext).loadComposition(lottieJson, lottieFileName);
                    return null;
                }
            }).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) throws Exception {
                    startAnimator(animatorIconUrl, animatorFinishKey);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void startAnimator(String animatorIconUrl, String animatorFinishKey) {
        // Example: the image completes first, sets mLoadAnimatorIconSuccess, and this call returns
        // on a null composition; the later continuation finds both set and starts the animation.
        if (!mLoadAnimatorIconSuccess || mLottieComposition == null) {
            return;
        }
        startTopMenuAnimator(mLottieComposition, animatorIconUrl, animatorFinishKey);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On regaining focus, Lottie is replayed only when params exist, an image animator has
        // been created, neither animation is running and no finish key is saved yet.
        if (hasWindowFocus) {
            mIsDetachedFromWindow = false;
            // animator is unstart
            if (mParams != null && mImageViewAnimator != null && mLottieAnimationView != null &&
                    !mImageViewAnimator.isRunning() && !mLottieAnimationView.isAnimating() &&
                    BiliPreferences.getSharedPreferences(mContext).getString(mParams.animatorFinishKey, null) == null) {
                mLottieAnimationView.playAnimation();
            }
        } else {
            mIsDetachedFromWindow = true;
            cancelAnimators();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDetachedFromWindow = true;
        cancelAnimators();
    }

    /**
     * Only the Lottie animation is cancelled; the image animator is not stopped but loses its
     * listeners, so its rotation updates and the finish-key save no longer happen.
     */
    public void cancelAnimators() {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.cancelAnimation();
        }

        if (mImageViewAnimator != null) {
            mImageViewAnimator.removeAllUpdateListeners();
            mImageViewAnimator.removeAllListeners();
        }
    }
}
