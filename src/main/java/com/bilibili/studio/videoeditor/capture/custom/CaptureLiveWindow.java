/*
 * A camera preview window that handles its own touches. Multi-pointer events go to a scale
 * detector for zoom; single-pointer events go to a gesture detector for tap-to-focus, exposure
 * drags and swipe paging. Taps and flings within 100 ms of the last zoom activity are dropped, so
 * the end of a pinch is not read as a tap or swipe. Before focusing or zooming, camera
 * capabilities are looked up through NvsStreamingContext for CameraManager's current camera id.
 * Results go to the GestureListener and to the attached CaptureFocusExposureView.
 */
package com.bilibili.studio.videoeditor.capture.custom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.player.CameraManager;
import app.player.GestureListener;

import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsStreamingContext;

/**
 *
 * 自定义拍摄预览画布
 *
 */

public class CaptureLiveWindow extends NvsLiveWindow implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private GestureListener mListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * Time of the last handled scale step or scale end; this is the reference point for the 100 ms
     * guard.
     */
    private long mLastZoomTime;
    private boolean mIsTouchEnabled = true;
    private CaptureFocusExposureView mCaptureFocusExposureView;

    public CaptureLiveWindow(Context context) {
        super(context);
        init(context);
    }

    public CaptureLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // The view is its own touch listener, so every touch passes through onTouch first.
        setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(context, new ZoomScaleListener());
        mGestureDetector = new GestureDetector(context, this);
    }

    /**
     * 设置界面手势事件监听
     */
    public CaptureLiveWindow setCaptureListener(GestureListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 设置对焦曝光 View
     */
    public void setExposureView(View exposureView) {
        // Any view other than a CaptureFocusExposureView throws ClassCastException here. Null is
        // accepted and turns off focus placement and exposure drags.
        mCaptureFocusExposureView = (CaptureFocusExposureView) exposureView;
    }

    /**
     * 启用手势事件
     */
    public void enableTouch() {
        mIsTouchEnabled = true;
    }

    /**
     * 禁用手势事件
     */
    public void disableTouch() {
        mIsTouchEnabled = false;
    }

    /**
     * 触摸屏幕 手势 事件监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsTouchEnabled) {
            // Events with two or more pointers go only to the scale detector and are reported as
            // consumed. Single-pointer events go only to the gesture detector and return its
            // result.
            if (event.getPointerCount() > 1) {
                if (mScaleDetector != null) {
                    mScaleDetector.onTouchEvent(event);
                }
            } else {
                if (mGestureDetector != null) {
                    return mGestureDetector.onTouchEvent(event);
                }
            }
        } else {
            // When touch is disabled, returning false leaves the event to the view's own handling.
            return false;
        }
        return true;
    }

    /**
     * 按下屏幕 事件
     */
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture at ACTION_DOWN, so the later move and up events keep
        // arriving.
        return true;
    }

    /**
     * 短按 迅速触摸屏幕 事件
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * 单击 触摸屏幕 事件
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean result = true;
        // Skips taps that are really the tail of a pinch.
        if (System.currentTimeMillis() - mLastZoomTime < 100)
            return false;
        // Try to focus and expose at the tap point
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext != null) {
            NvsStreamingContext.CaptureDeviceCapability captureCapability = streamingContext.getCaptureDeviceCapability(CameraManager.getInstance().getCameraId());
            if (captureCapability != null && (captureCapability.supportAutoFocus || captureCapability.supportAutoExposure)) {
                if (mCaptureFocusExposureView != null) {
                    float exposureViewWidth = mCaptureFocusExposureView.getWidth();
                    // The exposure view is treated as a square of its own width; half that width
                    // is the offset from its corner to its centre.
                    float exposureViewHeight = exposureViewWidth;
                    float exposureViewDisplayWidth = exposureViewWidth / 2;
                    float exposureViewDisplayHeight = exposureViewDisplayWidth;
                    float eventX = e.getX();
                    float eventY = e.getY();
                    RectF focusRect = new RectF();
                    // Moves the exposure view only when the whole square fits inside this window.
                    // With the window 1080 wide and the square 200, x must lie in 100..980.
                    if (eventX - exposureViewDisplayWidth >= 0 && eventX + exposureViewDisplayWidth <= this.getWidth() && eventY - exposureViewDisplayHeight >= 0 && eventY + exposureViewDisplayHeight <= this.getHeight()) {
                        mCaptureFocusExposureView.setX(eventX - exposureViewDisplayWidth);
                        mCaptureFocusExposureView.setY(eventY - exposureViewDisplayHeight);
                        // Reads back the new top-left corner, which becomes both the focus
                        // rectangle's origin and the point passed to showAt.
                        eventX = mCaptureFocusExposureView.getX();
                        eventY = mCaptureFocusExposureView.getY();
                        focusRect.set(eventX, eventY, eventX + exposureViewWidth, eventY + exposureViewHeight);
                        mCaptureFocusExposureView.showAt(eventX, eventY);
                    } else {
                        // Too near an edge, the exposure view shows at its previous place and
                        // focusRect stays empty, yet it is still sent to the listener.
                        mCaptureFocusExposureView.showAt(-1, -1);
                    }
                    if (mListener != null) {
                        mListener.onCropRectChanged(focusRect);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 滑动 触摸屏幕 事件
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mCaptureFocusExposureView != null) {
            // Every single-finger drag adjusts exposure; the exposure view itself ignores drags
            // once it has faded.
            mCaptureFocusExposureView.adjustExposure(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    /**
     * 长按 触摸屏幕 事件
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * 快速滑动 触摸屏幕 事件
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (System.currentTimeMillis() - mLastZoomTime < 100) {
            return false;
        }
        // A page code needs more than 150 px of travel and a nonzero velocity on that axis. A
        // diagonal fling can send a horizontal and a vertical code, horizontal first: from (500,
        // 800) to (300, 600) sends 2 and then 4.
        if (e1.getX() - e2.getX() > 150 && Math.abs(velocityX) > 0) {
            if (mListener != null) {
                mListener.onPageSelected(2);//左划
            }
        } else if (e2.getX() - e1.getX() > 150 && Math.abs(velocityX) > 0) {
            if (mListener != null) {
                mListener.onPageSelected(1);//右划
            }
        }
        if (e1.getY() - e2.getY() > 150 && Math.abs(velocityY) > 0) {
            if (mListener != null) {
                mListener.onPageSelected(4);//上划
            }
        } else if (e2.getY() - e1.getY() > 150 && Math.abs(velocityY) > 0) {
            if (mListener != null) {
                mListener.onPageSelected(3);//下划
            }
        }
        return false;
    }

    /**
     * Inner, non-static class, so it can read mListener and write mLastZoomTime of the enclosing
     * window.
     */
    class ZoomScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * 缩放 触摸屏幕 事件
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean result = true;
            // Start zooming
            NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
            if (streamingContext != null) {
                NvsStreamingContext.CaptureDeviceCapability captureDeviceCapability = streamingContext.getCaptureDeviceCapability(CameraManager.getInstance().getCameraId());
                // Returning false when zoom is unsupported tells the detector the event was not
                // handled, so it keeps accumulating movement. Without a streaming context, the
                // method returns true and notifies nobody.
                if (captureDeviceCapability != null && captureDeviceCapability.supportZoom) {
                    // Stamped on each handled step, so taps and flings stay blocked throughout the
                    // pinch.
                    mLastZoomTime = System.currentTimeMillis();
                    if (mListener != null) {
                        mListener.onScale(detector);
                    }
                } else {
                    result = false;
                }
            }
            return result;
        }

        /**
         * 缩放开始 触摸屏幕 事件
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (mListener != null) {
                mListener.onScaleBegin(detector);
            }
            // Always true, so the detector goes on to deliver onScale calls.
            return true;
        }

        /**
         * 缩放结束 触摸屏幕 事件
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (mListener != null) {
                mListener.onScaleEnd(detector);
            }
            // Stamped after notifying, so the 100 ms guard counts from the end of the pinch.
            mLastZoomTime = System.currentTimeMillis();
        }
    }
}
