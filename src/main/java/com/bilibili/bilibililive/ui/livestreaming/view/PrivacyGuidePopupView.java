/*
 * One-time pink tooltip with a small arrow on its top edge, placed in an overlay window just below
 * a given view and removed after a countdown. show sets the text, positions and adds the window,
 * marks it showing and starts the timer. When the timer reaches zero, dismiss removes the window,
 * notifies the RemoveGuideListener and records in CameraLivePrefs that the guide was seen. dismiss
 * does nothing unless the prefs still report the first guide, so after one successful dismissal
 * later calls leave the window alone. hide only sets GONE and keeps the window attached.
 */
package com.bilibili.bilibililive.ui.livestreaming.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.player.AppEnvironment;
import app.player.BuildUtils;
import app.player.CameraLivePrefs;
import app.player.DensityUtils2;
import app.player.ResourceIds3;
import app.player.ThemeUtils;

import com.bilibili.bilibililive.ui.livestreaming.util.LiveCountDownTimer;

import tv.danmaku.android.log.BLog;

public class PrivacyGuidePopupView extends AppCompatTextView {

    private Paint paint = new Paint();
    private Path arrowPath = new Path();
    private RectF bodyRect = new RectF();

    @ColorInt
    private int backgroundColor;
    private int arrowWidth;
    private int arrowHeight;
    private int cornerRadius;
    private int arrowX;
    private Context context;

    private boolean showing = false;

    private RemoveGuideListener removeListener;
    private LiveCountDownTimer timer;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public PrivacyGuidePopupView(Context context) {
        this(context, null);
    }

    public PrivacyGuidePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDrawing();
        initWindowParams();
    }

    /**
     * All sizes are converted from dp once here and reused by onDraw. The arrow tip sits 20dp from
     * the left edge, the arrow is 8dp wide and 4dp tall, and corners are 5dp.
     */
    private void initDrawing() {
        paint.setAntiAlias(true);
        backgroundColor = ThemeUtils.getThemeColor(getContext(), ResourceIds3.ColorRes2.pink);
        arrowWidth = DensityUtils2.dpToPx(getContext(), 8f);
        arrowHeight = DensityUtils2.dpToPx(getContext(), 4f);
        cornerRadius = DensityUtils2.dpToPx(getContext(), 5f);
        arrowX = DensityUtils2.dpToPx(getContext(), 20f);
        //set text style
        setTextSize(12);
        setTextColor(ContextCompat.getColor(context, ResourceIds3.ColorRes2.white));
        int p = DensityUtils2.dpToPx(context, 10f);
        int horizontalPadding = DensityUtils2.dpToPx(context, 6f);
        setPadding(horizontalPadding, p, horizontalPadding, p);
        setGravity(Gravity.CENTER);
    }

    /**
     * The window type is chosen by API level: application overlay from O, system alert from M,
     * toast earlier. The height is fixed at 54dp while the width wraps the text.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (BuildUtils.isAtLeast(Build.VERSION_CODES.O)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (BuildUtils.isAtLeast(Build.VERSION_CODES.M)) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = DensityUtils2.dpToPx(context, 54f);
    }

    /**
     * The triangle and the body share one paint, and super.onDraw runs last so the text is painted
     * over the background rather than under it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        //draw trigon
        float startX = arrowX - arrowWidth / 2f;
        float startY = arrowHeight;
        arrowPath.reset();
        arrowPath.moveTo(startX, startY);
        arrowPath.rLineTo(arrowWidth / 2f, -arrowHeight);
        arrowPath.rLineTo(arrowWidth / 2f, arrowHeight);
        canvas.drawPath(arrowPath, paint);

        //draw round rect
        bodyRect.set(0, arrowHeight, getMeasuredWidth(), getMeasuredHeight() - arrowHeight);
        // The body starts arrowHeight down to leave room for the arrow above it, and also stops
        // arrowHeight short of the bottom.
        canvas.drawRoundRect(bodyRect, cornerRadius, cornerRadius, paint);

        super.onDraw(canvas);
    }

    public void show(View clickView) {
        setText(ResourceIds3.StringRes2.live_streaming_record_privacy_guide);

        int[] location = new int[2];
        clickView.getLocationOnScreen(location); // 相对屏幕坐标
        BLog.e("PrivacyGuidePopupView", "x = " + location[0] + ";  y = " + location[1] );
        // Window x matches the clicked view's left edge on screen, and y is 15dp below its top. If
        // addView throws, the error is only logged, and showing and the timer stay unset.
        try {
            layoutParams.x = location[0];
            layoutParams.y = location[1] + DensityUtils2.dpToPx(context, 15f);
            windowManager.addView(this, layoutParams);
            showing = true;
            startTimer();
        } catch (Exception e) {
            BLog.e(e.toString());
        }
    }

    private void startTimer() {
        if (timer == null) {
            timer = new LiveCountDownTimer();
        }
        // Each show starts a fresh countdown of 3 on the one reused timer object; only the
        // callback that reports zero remaining triggers dismiss.
        timer.start(3, remaining -> {
            if (remaining == 0) {
                dismiss();
            }
        });
    }

    public void hide(){
        if (showing){
            setVisibility(GONE);
        }
    }

    public void dismiss(){
        // Requires a non-null app context and the first-guide pref. The pref is marked only after
        // removeView and the listener call succeed, so an exception leaves it unmarked.
        if (AppEnvironment.getContext() != null && CameraLivePrefs.getInstance(AppEnvironment.getContext()).isFirstGuidePrivacyFloat()) {
            try {
                windowManager.removeView(this);
                showing = false;
                if (removeListener != null) {
                    removeListener.onGuideRemoved();
                }
                //标记引导已经显示过一次，不需要再显示
                CameraLivePrefs.getInstance(AppEnvironment.getContext()).markGuidePrivacyFloatShown();
            } catch (Exception e) {
                BLog.e(e.toString());
            }
        }
    }

    public void setOnRemoveGuideVieListener(RemoveGuideListener listener) {
        this.removeListener = listener;
    }

    /**
     * Drops the listener so a later dismissal does not call back into it.
     */
    public void clearRemoveListener() {
        if (removeListener != null) {
            removeListener = null;
        }
    }

    interface RemoveGuideListener {
        void onGuideRemoved();
    }

}
