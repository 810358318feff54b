/*
 * A tappable tile that shows a title, a loading ring and a Lottie animation, and toggles a
 * switched state on touch. startLoading runs the ring, and when the ring ends the title grows from
 * size 1 to 18. All touches are taken from the children and handled here. Switching on is allowed
 * only when every animation is idle, switching off happens at once, and both report to the
 * OnStateChangedListener. setTitle breaks long titles into two-character lines and keeps the
 * original for getRawTitle.
 */
package tv.danmaku.bili.ui.splash.guide.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import tv.danmaku.bili.AppResources;

public class InterstView extends FrameLayout {

    CircleLoadView loadingView;

    TextView titleView;

    LottieAnimationView lottieView;

    boolean switched = false;

    String rawTitle;

    OnStateChangedListener clickListener;

    public InterstView(@NonNull Context context) {
        this(context, null);
    }

    public InterstView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterstView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    ValueAnimator textAnimator;

    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        setClickable(true);
        // The layout is inflated without a parent and then added to fill this frame; it must hold
        // the three ids with these view types for the casts below.
        View rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_splash_switch, null);
        addView(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lottieView = (LottieAnimationView) rootView.findViewById(AppResources.AppId.lav_water);
        loadingView = (CircleLoadView) rootView.findViewById(AppResources.AppId.load);
        titleView = (TextView) rootView.findViewById(AppResources.AppId.tv);
        titleView.setTextColor(CircleLoadView.COLOR_GHOST_WHITE);

        // Ties the text growth to the end of the ring animation.
        loadingView.setAniComplete(new OnAnimationCompleteListener() {
            @Override
            public void onComplete() {
                animateTextSize();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches; every event goes to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getAction();
        // Only the press acts, so one tap toggles once, and the listener hears the new value.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            if (switched) {
                switched = false;
                // Hides the Lottie view and brings the title and ring back.
                lottieView.setVisibility(INVISIBLE);
                titleView.setVisibility(VISIBLE);
                titleView.setTextColor(CircleLoadView.COLOR_GHOST_WHITE);
                loadingView.setVisibility(VISIBLE);
                if (clickListener != null) {
                    clickListener.onStateChanged(InterstView.this, switched);
                }
            } else {
                // Switching on waits until the ring and the text growth are idle and
                // the Lottie view is not playing. Switching off never waits.
                if (!loadingView.isAnimating() && (textAnimator == null || !textAnimator.isRunning()) &&
                        !lottieView.isAnimating()) {
                    titleView.setTextColor(CircleLoadView.COLOR_WHITE);
                    switched = true;
                    if (clickListener != null) {
                        clickListener.onStateChanged(InterstView.this, switched);
                    }
                    // The listener is told before the Lottie animation starts.
                    lottieView.setVisibility(VISIBLE);
                    lottieView.playAnimation();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (textAnimator != null) {
            // Cancelling stops size updates once the view has left the window.
            textAnimator.cancel();
            textAnimator = null;
        }
    }

    private void animateTextSize() {
        if (textAnimator != null && textAnimator.isRunning()) {
            return;
        }
        // The title is made visible first, then its size steps from 1 to 18 in scaled-pixel units
        // over 240 ms.
        titleView.setVisibility(VISIBLE);
        textAnimator = ValueAnimator.ofInt(1, 18).setDuration(240);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                titleView.setTextSize(value);
            }
        });
        textAnimator.start();
    }

    public void startLoading() {
        loadingView.startAnimation();
    }

    // Titles longer than three characters are shown two characters per line.
    public void setTitle(String rawTitle) {
        // Empty or null input clears the text but leaves the previous rawTitle.
        if (TextUtils.isEmpty(rawTitle)) {
            titleView.setText("");
        } else {
            this.rawTitle = rawTitle;
            StringBuilder sb = new StringBuilder();
            if (rawTitle.toCharArray().length > 3) {
                char[] titleChars = rawTitle.toCharArray();
                int index = 0;
                for (char c : titleChars) {
                    // A break goes before every even index after 0, so "ABCDE" becomes AB, CD and
                    // E on three lines, while "ABC" stays on one line.
                    if (index != 0 && index % 2 == 0) {
                        sb.append("\n");
                    } 
                    sb.append(c);
                    index++;
                }
            } else {
                sb.append(rawTitle);
            }
            titleView.setText(sb.toString());
        }
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public boolean isSwitched() {
        return switched;
    }

    public void setClickListener(OnStateChangedListener listener) {
        this.clickListener = listener;
    }
}
