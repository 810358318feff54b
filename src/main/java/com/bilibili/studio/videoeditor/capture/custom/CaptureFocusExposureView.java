/*
 * Shows a focus ring and a vertical exposure slider at a tapped point, then fades itself out.
 * Slider progress runs 0..200 with 100 as neutral, and setExposureRange chooses a scale that maps
 * the device range onto that span. Drags forwarded by the preview through adjustExposure and
 * direct slider moves both update exposureValue. onSeekProgressChanged relays progress minus 100
 * to the listener and restarts the fade, and onSeekStop snaps near-neutral values and reports.
 * devicePosition picks the drag axis and the side the slider sits on.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.player.ScreenUtils3;
import app.player.ShootReporter;

import com.bilibili.studio.videoeditor.EditorResources;

/**
 * 对焦及曝光View
 */
public class CaptureFocusExposureView extends RelativeLayout implements VerticalSeekBar.SeekChangeListener {

    private ExposureListener listener;
    private ImageView focusImage;
    private VerticalSeekBar seekBar;
    private RelativeLayout seekBarLayout;
    private AnimatorSet animatorSet;
    private View rootView;
    private ObjectAnimator hideAnimator;
    /**
     * Progress units per device exposure unit. It keeps its last value, initially 1, when min
     * equals max.
     */
    private float scalePro = 1;
    private int devicePosition = 0;
    /**
     * Float so that fractional drag steps accumulate across events before being truncated to int
     * progress.
     */
    private float exposureValue = 0;
    private int screenWidth;
    private int screenHeight;
    private Context context;
    private String from;
    private float centerY;
    private float centerX;

    public CaptureFocusExposureView(Context context) {
        this(context, null);
    }

    public CaptureFocusExposureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptureFocusExposureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with no parent, so the XML root's layout_ attributes are not applied; addView
        // then gives it default params.
        rootView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_view_capture_focus_exposure, null);
        focusImage = (ImageView) rootView.findViewById(EditorResources.IdRes2.capture_focus_exposure_image);
        focusImage.setImageResource(EditorResources.DrawableIds.ic_focuse);
        seekBar = (VerticalSeekBar) rootView.findViewById(EditorResources.IdRes2.capture_focus_exposure_seek_bar);
        seekBar.setSeekChangeListener(this);
        seekBarLayout = (RelativeLayout) rootView.findViewById(EditorResources.IdRes2.capture_focus_exposure_seek_bar_layout);
        addView(rootView);
        animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(focusImage, View.SCALE_X, new float[]{1f, 0.66f});
        animator1.setDuration(500);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(focusImage, View.SCALE_Y, new float[]{1f, 0.66f});
        animator2.setDuration(500);
        // Eight evenly spaced keyframes keep rootView opaque until the last segment. Under the
        // decelerate interpolator that segment (fraction 6/7 to 1) starts near 930 ms of the 1500
        // ms.
        hideAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f);
        hideAnimator.setDuration(1500);
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator1).with(animator2);
        // Screen size is read once here; later rotations do not refresh it.
        this.screenWidth = ScreenUtils3.getScreenWidth(context);
        this.screenHeight = ScreenUtils3.getScreenHeight(context);
    }

    /**
     * 保存 曝光上报来源
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * 设置手机横竖屏
     */
    public void setOrientation(int devicePosition) {
        this.devicePosition = devicePosition;
    }


    /**
     * 设置曝光变化监听
     */
    public void setCaptureExposureSeekbarListener(ExposureListener listener) {
        this.listener = listener;
    }

    /**
     * @param min 曝光最小值
     * @param max 曝光最大值
     * @param current 曝光当前值
     */
    public void setExposureRange(int min, int max, float step, int current) {
        // Maps the device range onto 0..200. For example, min -4 and max 4 give scalePro 25 and
        // max 200, and current 0 lands on progress 100.
        if (max - min != 0) {
            scalePro = 200f / (max - min);
        }
        if (seekBar != null) {
            seekBar.setMax((int) (scalePro * (max - min)));
            seekBar.setProgress((int) (scalePro * (current - min)));
            // Read back from the slider so later drags start from the displayed progress.
            exposureValue = seekBar.getProgress();
        }
    }

    /**
     * 曝光界面 view 跟手绘制
     */
    public void showAt(float x, float y) {
        // Each tap restarts both animations, so a tap during a fade brings the view back to full
        // size and opacity.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        setVisibility(VISIBLE);
        setAlpha(1.0f);
        if (animatorSet != null) {
            animatorSet.start();
        }
        if (hideAnimator != null) {
            hideAnimator.start();
        }
        // Negative coordinates come from a tap too near the preview's edge. The view still
        // animates, but the slider side is not recomputed.
        if (x < 0 || y < 0) {
            return;
        }
        // The view size is divided as an int before it is widened to float.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Positions 0 and 2 compare the centre's x with half the screen width; 1 and 3 compare y
        // with half the height, with opposite sides. Example: screenWidth 1080, width 200, x 300
        // gives 400 <= 540, so the slider goes right. Any other position keeps the previous
        // gravity.
        if (devicePosition == 0 || devicePosition == 2) {
            if (centerX + x <= screenWidth / 2) {
                seekBarLayout.setGravity(Gravity.RIGHT);
            } else {
                seekBarLayout.setGravity(Gravity.LEFT);
            }
        } else if (devicePosition == 1) {
            if (centerY + y <= screenHeight / 2) {
                seekBarLayout.setGravity(Gravity.LEFT);
            } else {
                seekBarLayout.setGravity(Gravity.RIGHT);
            }
        } else if (devicePosition == 3) {
            if (centerY + y <= screenHeight / 2) {
                seekBarLayout.setGravity(Gravity.RIGHT);
            } else {
                seekBarLayout.setGravity(Gravity.LEFT);
            }
        }
    }

    /**
     * 滑动手势事件 影响曝光
     */
    public boolean adjustExposure(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Ignores drags once the fade has finished.
        if (rootView.getAlpha() == 0) {
            return false;
        }
        if (devicePosition == 0) {
            // Adds the full offset from the gesture's start on every scroll event, not the
            // per-event distance. A finger held 150 px above its start therefore adds 2 on each
            // event, with the result clamped to 0..200.
            exposureValue += (e1.getY() - e2.getY()) / 75;
            if (exposureValue > 200) {
                exposureValue = 200;
            } else if (exposureValue < 0) {
                exposureValue = 0;
            }
            seekBar.setProgress((int) exposureValue);
        } else if (devicePosition == 2) {
            exposureValue += (e1.getY() - e2.getY()) / 75;
            if (exposureValue > 200) {
                exposureValue = 200;
            } else if (exposureValue < 0) {
                exposureValue = 0;
            }
            seekBar.setProgress((int) exposureValue);
        } else if (devicePosition == 1) {
            exposureValue += (e1.getX() - e2.getX()) / 75;
            if (exposureValue > 200) {
                exposureValue = 200;
            } else if (exposureValue < 0) {
                exposureValue = 0;
            }
            seekBar.setProgress((int) exposureValue);
        } else if (devicePosition == 3) {
            // Position 3 reverses the x sign used by position 1.
            exposureValue += (e2.getX() - e1.getX()) / 75;
            if (exposureValue > 200) {
                exposureValue = 200;
            } else if (exposureValue < 0) {
                exposureValue = 0;
            }
            seekBar.setProgress((int) exposureValue);
        }
        return false;
    }

    /**
     * 接近中间值时吸附到 100，并上报曝光
     */
    private void saveExposure() {
        if (seekBar != null) {
            // Snaps anything within 5 of the neutral 100 to it (97.4 becomes 100) before
            // reporting.
            if (exposureValue >= 95 && exposureValue <= 105) {
                exposureValue = 100;
                seekBar.setProgress((int) exposureValue);
            }
            ShootReporter.reportExposure(from, seekBar.getProgress());
        }
    }

    @Override
    public void onSeekProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
        if (hideAnimator != null) {
            // Cancelling and then starting restarts the fade from full opacity, keeping the slider
            // visible while it moves.
            hideAnimator.cancel();
        }
        exposureValue = progress;
        if (listener != null) {
            // Progress 150 is sent as 50, and progress 0 as -100.
            listener.onExposureChanged(progress - 100, scalePro);
        }
        if (hideAnimator != null) {
            hideAnimator.start();
        }
    }

    @Override
    public void onSeekStart(VerticalSeekBar seekBar) {
    }

    @Override
    public void onSeekStop(VerticalSeekBar seekBar) {
        saveExposure();
    }

    /**
     * 曝光变化回调
     */
    public interface ExposureListener {
        /**
         * @param exposure 进度减去 100 之后的曝光值
         * @param scalePro 进度与 SDK 曝光值之间的缩放比例
         */
        void onExposureChanged(int exposure, float scalePro);
    }
}
