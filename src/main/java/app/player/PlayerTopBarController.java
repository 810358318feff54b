/*
 * Keeps the player's top bar in line with playback state. `bindViews` looks up the toolbar
 * children and routes their clicks through `onClick` to `TopBarCallback`; the other methods fade
 * the title views and set the visibility of the overflow, projection, cast-feedback, audio, ad and
 * replay views. The flags combine: `interactActive` with `interactReady` hides the overflow and
 * blocks the title click, `interactActive` alone keeps audio and projection hidden, and
 * `PlayerParamsHelper3.isPlayerFeatureEnabled()` keeps views hidden in the methods that check it.
 * `bindViews` must run first, since most methods use the looked-up views without null checks. The
 * projection button's tag carries its wanted visibility from `setProjectionTag` to
 * `restoreProjectionState`.
 */
package app.player;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.bili.R;

/**
 * 播放器顶部栏控制器
 * 管理顶部栏标题、按钮和其他顶栏交互
 */
public class PlayerTopBarController implements View.OnClickListener {
    


    
    /**
     * `onVisibilityChanged` gets true when the scale reaches 0 and the view is hidden, and false
     * at 1 or -1. `onAdVisible` comes from `notifyInteractChanged`. A title click goes to
     * `onBackClick`.
     */
    public interface TopBarCallback {
        void onBackClick();
        void onOverflowMenuClick(View v);
        void onProjectionScreenClick(View v);
        void onCastClick();
        void onAudioIconClick(View v);
        void onAdIconClick(View v);
        void onInteractReplay(View v);
        void onVisibilityChanged(Boolean visible);
        void onAdVisible();
    }
    
    private Toolbar toolbar;
    private View topBar;
    private ViewGroup titleLayout;
    private TextView playTitle;
    private TextView titleText;
    private ImageView overflowIcon;
    private View projectionButton;
    private View castFeedback;
    private TintImageView audioIcon;
    private ImageView adIcon;
    private TextView replayButton;
    
    private ValueAnimator titleTextAnimator;
    private ValueAnimator titleLayoutAnimator;
    
    private TopBarCallback callback;
    
    /**
     * Set true only by `showOverflowIfAllowed`. Once it is true, `hideControls` also recomputes
     * the overflow visibility.
     */
    private boolean overflowShown;
    /**
     * Set by `bindAdIcon`; `setAdVisible` can show the ad icon only while this is true.
     */
    private boolean adShowing;
    
    /**
     * Turned on only by `setInteractActive`, and nothing here turns it off.
     */
    private boolean interactActive = false;
    private boolean interactReady = false;
    
    /**
     * Gates only the VISIBLE case in `updateOverflowVisibility`. `showOverflowIfAllowed` and
     * `setReplayVisible` do not read it.
     */
    private boolean overflowEnabled = true;
    
    /**
     * One shared interpolator serves both title animators.
     */
    private static final ShakeInterpolator interpolator = new ShakeInterpolator();
    
    /**
     * Stretched horizontally and shown or hidden by `onScaleChanged`.
     */
    private View scaleView;
    
    /**
     * Starts with the title opaque, the title layout transparent and without a click listener, and
     * the audio icon unselected.
     */
    public void bindViews(Toolbar toolbar, View topBar, View scaleView, TopBarCallback callback) {
        this.toolbar = toolbar;
        this.topBar = topBar;
        this.scaleView = scaleView;
        this.callback = callback;
        
        titleLayout = (ViewGroup) toolbar.findViewById(R.id.title_layout);
        playTitle = (TextView) toolbar.findViewById(R.id.title_play);
        titleText = (TextView) toolbar.findViewById(R.id.title);
        audioIcon = (TintImageView) toolbar.findViewById(R.id.ic_audio);
        audioIcon.setSelected(false);
        projectionButton = toolbar.findViewById(R.id.projection_screen);
        castFeedback = toolbar.findViewById(R.id.cast_feedback);
        overflowIcon = (ImageView) toolbar.findViewById(R.id.overflow);
        adIcon = (ImageView) toolbar.findViewById(R.id.iv_ad);
        replayButton = (TextView) toolbar.findViewById(R.id.replay_interact);
        
        titleText.setAlpha(1.0F);
        titleLayout.setAlpha(0.0F);
        titleLayout.setOnClickListener(null);
        projectionButton.setOnClickListener(this);
        castFeedback.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        overflowIcon.setOnClickListener(this);
        adIcon.setOnClickListener(this);
        replayButton.setOnClickListener(this);
    }
    
    /**
     * The listener is removed first, so the layout cannot trigger back while fading out. Below API
     * 17 the alpha values are set at once instead of animated.
     */
    public void hideControls(int duration) {
        titleLayout.setOnClickListener(null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleText.setAlpha(1.0F);
            titleLayout.setAlpha(0.0F);
            if (overflowShown) {
                updateOverflowVisibility();
            }
        } else {
            animateTitleAlpha(1, duration, interpolator);
            animateTitleLayoutAlpha(0, duration, interpolator);
            if (overflowShown) {
                updateOverflowVisibility();
            }
        }
    }
    
    public void setOverflowEnabled(boolean enabled) {
        overflowEnabled = enabled;
        if (enabled) {
            refreshOverflow();
        } else {
            hideOverflow();
        }
    }
    
    /**
     * When interact is both active and ready, the layout stays unclickable. Below API 17 it is
     * forced to alpha 0; from API 17 on its alpha is not animated and keeps its current value.
     */
    public void showControls(int duration) {
        titleLayout.setOnClickListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleText.setAlpha(0.0F);
            if (interactReady && interactActive) {
                titleLayout.setAlpha(0.0F);
                disableTitleClick();
            } else {
                titleLayout.setAlpha(1.0F);
                enableTitleClick();
            }
        } else {
            animateTitleAlpha(0, duration, interpolator);
                        if (interactReady && interactActive) {
                            disableTitleClick();
                        } else {
                            enableTitleClick();
                            animateTitleLayoutAlpha(1, duration, interpolator);
                        }
        }
    }
    
    public void showTitle() {
        titleText.setVisibility(View.VISIBLE);
    }
    
    public void hideTitle() {
        titleText.setVisibility(View.INVISIBLE);
    }

    /**
     * The animator is built on the first call, so the duration and interpolator from that call are
     * kept. A running fade is cancelled and restarted from the current alpha; for example, if the
     * alpha is 0.4 when a hide starts, it animates from 0.4 to 1.
     */
    private void animateTitleAlpha(int target, int duration, Interpolator interpolator) {
        if (titleTextAnimator == null) {
            titleTextAnimator = new ValueAnimator();
            titleTextAnimator.setDuration(duration);
            titleTextAnimator.setInterpolator(interpolator);
            titleTextAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (titleText != null) {
                        ViewCompat.setAlpha(titleText, ((Float) animator.getAnimatedValue()).floatValue());
                    }
                }
            });
        } else if (titleTextAnimator.isRunning()) {
            titleTextAnimator.cancel();
        }

        titleTextAnimator.setFloatValues(ViewCompat.getAlpha(titleText), target);
        titleTextAnimator.start();
    }

    /**
     * Same scheme as `animateTitleAlpha`, applied to the title layout.
     */
    private void animateTitleLayoutAlpha(int target, int duration, Interpolator interpolator) {
        if (titleLayoutAnimator == null) {
            titleLayoutAnimator = new ValueAnimator();
            titleLayoutAnimator.setDuration(duration);
            titleLayoutAnimator.setInterpolator(interpolator);
            titleLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (titleLayout != null) {
                        ViewCompat.setAlpha(titleLayout, ((Float) animator.getAnimatedValue()).floatValue());
                    }
                }
            });
        } else if (titleLayoutAnimator.isRunning()) {
            titleLayoutAnimator.cancel();
        }

        titleLayoutAnimator.setFloatValues(ViewCompat.getAlpha(titleLayout), target);
        titleLayoutAnimator.start();
    }
    
    public void setTitle(CharSequence title) {
        playTitle.setText(title);
    }
    
    public void setTitleRes(@StringRes int resId) {
        playTitle.setText(resId);
    }
    
    /**
     * `&&` binds before `||`, so active-and-ready, or the feature flag, makes the overflow
     * INVISIBLE and keeps its space. Otherwise, visible cast feedback makes the overflow GONE and,
     * under interact, shows replay. Hidden cast feedback shows the overflow only if it is enabled,
     * and hides replay under interact.
     */
    private void updateOverflowVisibility() {
                if (interactActive && interactReady || PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                    overflowIcon.setVisibility(View.INVISIBLE);
                } else {
                    boolean castVisible = castFeedback != null && castFeedback.getVisibility() == View.VISIBLE;
                    if (!castVisible) {
                        if (overflowEnabled) {
                            overflowIcon.setVisibility(View.VISIBLE);
                        }
                        if (interactActive) {
                            replayButton.setVisibility(View.GONE);
                        }
                    } else {
                        overflowIcon.setVisibility(View.GONE);
                        if (interactActive) {
                            replayButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
    }
    
    /**
     * Ignores `overflowEnabled` and the interact flags, and does nothing while cast feedback is
     * visible.
     */
    public void showOverflowIfAllowed() {
                if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                    boolean castVisible = castFeedback != null && castFeedback.getVisibility() == View.VISIBLE;
                    if (!castVisible) {
                        overflowShown = true;
                        overflowIcon.setVisibility(View.VISIBLE);
                    }
                }
    }
    
    public void enableTitleClick() {
        titleLayout.setClickable(true);
    }
    
    public void disableTitleClick() {
        titleLayout.setClickable(false);
    }
    
    /**
     * A tag that is missing or not a `Boolean` counts as false. The cast feedback is always hidden
     * before the overflow is recomputed, so the overflow can become VISIBLE again if it is
     * enabled.
     */
    public void restoreProjectionState() {
                if (projectionButton != null) {
                        boolean state = false;
                        Object obj = projectionButton.getTag();
                        if (obj instanceof Boolean) {
                            state = (Boolean) obj;
                        }
                        if (!interactActive) {
                            projectionButton.setVisibility(state ? View.VISIBLE : View.GONE);
                        }
                    }
                if (this.castFeedback != null) {
                    this.castFeedback.setVisibility(View.GONE);
                }
                if (overflowIcon != null) {
                    updateOverflowVisibility();
                }
    }
    
    /**
     * With the feature flag on, the tag is always false, so a later `restoreProjectionState` hides
     * the button.
     */
    public void setProjectionTag(boolean hasProjection) {
        boolean tagValue = hasProjection && !PlayerParamsHelper3.isPlayerFeatureEnabled();
        if (projectionButton != null) {
            projectionButton.setTag(tagValue);
        }
    }
    
    public void updateCastFeedback(boolean isProjecting) {
                if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                        // Skips everything while projecting with cast feedback already VISIBLE,
                        // so the feedback is not swapped back to the button.
                        if (castFeedback == null || !isProjecting || castFeedback.getVisibility() != View.VISIBLE) {
                                if (projectionButton != null && !interactActive) {
                                    // The button shows when `isProjecting` is true and is hidden
                                    // when it is false. Under interact it is left untouched.
                                    projectionButton.setVisibility(isProjecting ? View.VISIBLE : View.GONE);
                                }
                                if (castFeedback != null) {
                                    castFeedback.setVisibility(View.GONE);
                                }
                                if (overflowIcon != null) {
                                    updateOverflowVisibility();
                                }
                            }
                    } else {
                        if (projectionButton != null) {
                            projectionButton.setVisibility(View.GONE);
                        }
                        if (castFeedback != null) {
                            castFeedback.setVisibility(View.GONE);
                        }
                    }
    }
    
    /**
     * The selector is reapplied so the drawable matches the new selected state.
     */
    public void setAudioSelected(boolean selected) {
        if (audioIcon != null) {
            audioIcon.setSelected(selected);
            audioIcon.setImageResource(R.drawable.biliplayer_selector_topbar_audio);
        }
    }
    
    /**
     * Under interact the current visibility is kept; `setInteractActive` has already hidden the
     * icon.
     */
    public void setAudioVisible(boolean visible) {
                if (PlayerParamsHelper3.isPlayerFeatureEnabled() && audioIcon != null) {
                    audioIcon.setVisibility(View.GONE);
                } else if (audioIcon != null && !interactActive) {
                    audioIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
    }
    
    /**
     * The icon shows only when both `adShowing` and `visible` are true.
     */
    public void setAdVisible(boolean visible) {
                if (PlayerParamsHelper3.isPlayerFeatureEnabled() && adIcon != null) {
                    adIcon.setVisibility(View.GONE);
                } else if (adIcon != null) {
                    adIcon.setVisibility(adShowing && visible ? View.VISIBLE : View.GONE);
                }
    }
    
    public void showTopBar() {
                if (toolbar != null) {
                    toolbar.setVisibility(View.VISIBLE);
                    // Runs after the toolbar becomes visible, because `notifyInteractChanged`
                    // requires a visible toolbar.
                    notifyInteractChanged();
                }
                topBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * INVISIBLE keeps the toolbar's layout space, while the top bar is removed from layout.
     */
    public void hideTopBar() {
                if (toolbar != null) {
                    toolbar.setVisibility(View.INVISIBLE);
                }
                if (topBar != null) {
                    topBar.setVisibility(View.GONE);
                }
    }
    
    @Override
    public void onClick(View v) {
                if (v == titleLayout) {
                    callback.onBackClick();
                } else if (v == overflowIcon) {
                    if (callback != null) {
                        callback.onOverflowMenuClick(v);
                    }
                } else if (v == projectionButton) {
                    if (callback != null) {
                        callback.onProjectionScreenClick(v);
                    }
                } else if (v == castFeedback) {
                    if (callback != null) {
                        callback.onCastClick();
                    }
                } else if (v == audioIcon) {
                    if (callback != null) {
                        boolean wasSelected = audioIcon.isSelected();
                        audioIcon.setSelected(!wasSelected);
                        callback.onAudioIconClick(v);
                    }
                } else if (v == adIcon) {
                    if (callback != null) {
                        callback.onAdIconClick(v);
                    }
                } else if (v == replayButton) {
                    if (callback != null) {
                        callback.onInteractReplay(v);
                    }
                }
    }
    
    /**
     * `icon_type` defaults to 100 when it is absent or `params` is null. 100 hides the icon, 101
     * shows the built-in drawable, and 102 loads `icon_url` through `ImageLoader`. Any other type
     * leaves `adShowing` and the icon unchanged.
     */
    public void bindAdIcon(Bundle params) {
                int iconType = 100;
                String iconUrl = "";
                if (params != null) {
                    iconType = params.getInt("icon_type", 100);
                    iconUrl = params.getString("icon_url");
                }
                if (iconType == 100) {
                    adShowing = false;
                    adIcon.setVisibility(View.GONE);
                } else if (iconType == 101) {
                    adShowing = true;
                    adIcon.setVisibility(View.VISIBLE);
                    adIcon.setImageResource(R.drawable.ic_ad_player_recommend_goods);
                } else if (iconType == 102) {
                    adShowing = true;
                    adIcon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(iconUrl, adIcon);
                }
                notifyInteractChanged();
    }
    
    /**
     * Fires only when the toolbar and the ad icon are both VISIBLE. It is called from both
     * `showTopBar` and `bindAdIcon`, so either call order reports once both conditions hold.
     */
    private void notifyInteractChanged() {
        if (toolbar != null && toolbar.getVisibility() == View.VISIBLE && 
            adIcon != null && adIcon.getVisibility() == View.VISIBLE) {
            if (callback != null) {
                callback.onAdVisible();
            }
        }
    }
    
    /**
     * When interact is both active and ready, the overflow is left as it is;
     * `updateOverflowVisibility` keeps it INVISIBLE in that state.
     */
    public void hideOverflow() {
                if (!interactActive || !interactReady) {
                    if (overflowIcon != null) {
                        overflowIcon.setVisibility(View.GONE);
                    }
                }
    }
    
    public void refreshOverflow() {
        if (overflowIcon != null) {
            updateOverflowVisibility();
        }
    }
    
    /**
     * One-way switch. It hides audio and projection at once, and `setAudioVisible`,
     * `restoreProjectionState` and `updateCastFeedback` then leave those views untouched.
     */
    public void setInteractActive() {
        interactActive = true;
        if (audioIcon != null) {
            audioIcon.setVisibility(View.GONE);
        }
        if (projectionButton != null) {
            projectionButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Without the feature flag, the cast feedback becomes VISIBLE and the overflow GONE. A later
     * `updateOverflowVisibility` then keeps the overflow GONE and shows replay under interact.
     */
    public void updateIconsVisibility() {
        if (PlayerParamsHelper3.isPlayerFeatureEnabled()) {
            if (projectionButton != null) {
                projectionButton.setVisibility(View.GONE);
            }
            if (castFeedback != null) {
                castFeedback.setVisibility(View.GONE);
            }
        } else {
            if (projectionButton != null) {
                projectionButton.setVisibility(View.GONE);
            }
            if (castFeedback != null) {
                castFeedback.setVisibility(View.VISIBLE);
            }
            if (overflowIcon != null) {
                overflowIcon.setVisibility(View.GONE);
            }
        }
    }
    
    public void setInteractReady(boolean ready) {
        interactReady = ready;
    }
    
    /**
     * Hiding replay shows the overflow unless the feature flag is on, without checking
     * `overflowEnabled` or the interact flags.
     */
    public void setReplayVisible(boolean visible) {
                if (visible) {
                    overflowIcon.setVisibility(View.GONE);
                    replayButton.setVisibility(View.VISIBLE);
                } else {
                    if (!PlayerParamsHelper3.isPlayerFeatureEnabled()) {
                        overflowIcon.setVisibility(View.VISIBLE);
                    }
                    replayButton.setVisibility(View.GONE);
                }
    }

    /**
     * Acts only under interact. The scale is applied within 0 to 100, so negative values skip
     * scaling. Exactly 0 hides the view and reports true; exactly 1 or -1 shows it and reports
     * false. For example, -1 leaves scaleX unchanged but still shows the view, while 0.5 only
     * rescales it.
     */
    public void onScaleChanged(float scale) {
        if (interactActive) {
            if (scale >= 0 && scale <= 100) {
                scaleView.setScaleX(scale);
            }
            if (scale == 0.0F) {
                scaleView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onVisibilityChanged(true);
                }
            } else if (scale == 1 || scale == -1) {
                scaleView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onVisibilityChanged(false);
                }
            }
        }
    }
}
