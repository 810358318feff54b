/*
 * Splash screen with a full-screen image, an ad label and a skip button showing a countdown. The
 * skip text and pink duration span are built once in setupCountDown and reused by each
 * updateCountdown tick, which rebuilds only the number. When skipping is off they stay null and
 * ticks change nothing. Tapping the skip button dismisses with no clicked splash, while tapping
 * the image dismisses with the splash so the host can follow it. Subclasses change the countdown
 * background and skip color through the two protected hooks and can add a logo through setupLogo.
 */
package tv.danmaku.bili.ui.splash;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.PerfTracer;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.ui.ViewUtils;

public class CountDownSplashFragment extends BaseSplashFragment {

    protected TextView countDown; // 计时器

    private SpannableString skipText; // 跳过文字
    private SpannableString durationText; // 时长文字
    private ForegroundColorSpan durationSpan; // 时长颜色, 粉色

    /**
     * Ensures the real shown duration is recorded at most once, and not at all if time up already
     * recorded it.
     */
    private boolean clicked = false;

    @Override
    protected void updateCountdown(long countInMillis) {
        // These are null when skipping is off or setup returned early, so ticks are then ignored.
        if (countDown == null || skipText == null || durationSpan == null) {
            return;
        }

        // Integer division floors the count: 4000 ms left shows 4, so a 5 second splash shows 5
        // from setup, then 4, 3, 2, 1.
        durationText = new SpannableString(String.valueOf(countInMillis / 1000));
        durationText.setSpan(durationSpan, 0, durationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(skipText).append(" ").append(durationText);
        countDown.setText(builder);
    }

    @Override
    public void bindImage() {
        SimpleDraweeView imageView = ((SimpleDraweeView) getView().findViewById(AppResources.AppId.splash_view));
        // URLs starting with asset get a center-crop hierarchy; other URLs keep the view's
        // existing hierarchy.
        if (splash.imageUrl.startsWith("asset")) {
            imageView.setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP)
                    .build());
        }
        imageView.setImageURI(splash.imageUrl);
    }

    @Override
    public void bindLabel() {
        TextView labelText = (TextView) getView().findViewById(AppResources.AppId.label_ad);
        // Only cmMark 1 shows the ad label; any other value hides it.
        if (splash.cmMark == 1) {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(AppResources.StringRes2.splash_label_ad);
        } else {
            labelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupLogo() {
        //此布局不需要 logo,空方法,子类实现
    }

    @Override
    public void setupCountDown() {
        Activity activity = getActivity();
        // With no activity or view there is nothing to bind, and countDown stays null, so
        // updateCountdown does nothing.
        if (activity == null || getView() == null) {
            return;
        }
        // 找到View
        countDown = (TextView) getView().findViewById(AppResources.AppId.count_down);

        if (countDown == null) {
            return;
        }

        // 是否会跳过
        if (splash.skip == 1) {
            countDown.setVisibility(View.VISIBLE);

            // 设置可以点击的区域的大小
            if (countDown.getParent() instanceof View) {
                // Posted so the button has been laid out first; before layout its bounds are not
                // yet set.
                countDown.post(()->{

                    if (activityDie()) {
                        return;
                    }

                    if (countDown != null) {
                        Resources res = countDown.getResources();
                        int leftRightTouchPadding = ViewUtils.dpToPx(12);
                        // For example, if dpToPx(12) gives 12 and the top-bottom padding is 10, a
                        // button at 0,0,100,40 gets a touch rectangle of -12,-10,112,50.
                        int topBottomTouchPadding = res == null ? ViewUtils.dpToPx(10)
                                : res.getDimensionPixelSize(AppResources.DimenRes2.splash_skip_click_top_bottom);

                        Rect rect = new Rect(
                                countDown.getLeft() - leftRightTouchPadding,
                                countDown.getTop() - topBottomTouchPadding,
                                countDown.getRight() + leftRightTouchPadding,
                                countDown.getBottom() + topBottomTouchPadding);

                        // The parent forwards touches inside the enlarged rectangle to the button,
                        // widening its tap area beyond its own bounds.
                        TouchDelegate delegate = new TouchDelegate(rect, countDown);
                        View parent = (View) countDown.getParent();
                        if (parent != null) {
                            parent.setTouchDelegate(delegate);
                        }

                    }
                });
            }

            countDown.setOnClickListener( v -> {
                if (!clicked && !timeUp) {
                    clicked = true;
                    PerfTracer.recordDuration("SplashRealDuration", elapsedMillis());
                }
                //开屏上报
                SplashNavigator.reportAdPlayProgress(splash, elapsedSeconds());
                // Progress is reported on every skip tap, even after time up; null is passed
                // because the ad itself was not clicked.
                finishSplash((Splash) null);
            });

            // 文字
            ForegroundColorSpan skipSpan = new ForegroundColorSpan(skipTextColor());
            skipText = new SpannableString(activity.getString(AppResources.StringRes2.splash_skip));
            skipText.setSpan(skipSpan, 0, skipText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            durationSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, AppResources.ColorRes2.pink));
            // The first text shows the full duration in seconds; later ticks replace it with the
            // remaining count.
            durationText = new SpannableString(String.valueOf(splash.duration));
            durationText.setSpan(durationSpan, 0, durationText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //倒计时背景
            countDown.setBackgroundResource(countDownBackground());
            // 拼在一起
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(skipText).append(" ").append(durationText);
            countDown.setText(builder);
        } else {
            countDown.setVisibility(View.GONE);
        }
    }

    /**
     * 倒计时背景drawable
     */
    @DrawableRes protected int countDownBackground() {
        return AppResources.AppDrawable.shape_roundrect_black30_r20;
    }

    /**
     * 跳过文字颜色
     */
    @ColorInt protected int skipTextColor(){
        return Color.WHITE;
    }

    @Override
    public void setupClickListener() {
        // 设置 ImageView 点击事件
        ((ImageView) getView().findViewById(AppResources.AppId.splash_view)).setOnClickListener( v -> {
            PerfTracer.markClick();

            //开屏上报
            SplashNavigator.reportAdClick(splash);
            // Passing the splash tells the host the ad was clicked, unlike the skip button.
            finishSplash(splash);
        });
    }
}
