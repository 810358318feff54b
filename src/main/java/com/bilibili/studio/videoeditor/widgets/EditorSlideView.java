/*
 * Touch overlay that turns horizontal drags into seek positions and confirmed single taps into a
 * tap callback. On press it records the finger's x and asks the listener for the current position.
 * Each move maps the distance travelled to a time offset, adds it to that start, clamps the sum at
 * zero, shows the offset and the new time in a floating label and reports the position through
 * onSlide. Lifting or cancelling hides the label. The view's width, refreshed on every layout,
 * sets the scale of the mapping.
 */
package com.bilibili.studio.videoeditor.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.VideoUtils;

import com.bilibili.studio.videoeditor.EditorResources;

public class EditorSlideView extends RelativeLayout {
    
    private OnSlideListener slideListener;
    
    /**
     * Width from the last layout pass, used as the denominator of the drag-to-time mapping.
     */
    private int slideWidth;

    private long startPosition;//手指按压时视频所在位置
    private float touchDownX;//手指按压坐标
    private TextView timeText,slideTimeText;//预览时间和时间变化

    private View timeView;//时间view

    private GestureDetector gestureDetector;

    public EditorSlideView(Context context) {
        this(context, null);
    }

    public EditorSlideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorSlideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_app_upper_editor_time_show, this, false);
        timeView = rootView;
        // Hidden until the first move of a drag.
        timeView.setVisibility(GONE);
        timeText = rootView.findViewById(EditorResources.IdRes2.tv_time);
        slideTimeText = rootView.findViewById(EditorResources.IdRes2.tv_time_slide);
        addView(rootView);

        // Only confirmed single taps are forwarded, so a tap that turns into a drag or becomes
        // part of a double tap is not reported.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (EditorSlideView.this.slideListener!=null){
                    EditorSlideView.this.slideListener.onTap();
                }
                return true;
            }
        });
    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        slideWidth = r-l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so tap detection sees the whole gesture, whatever
        // branch follows.
        gestureDetector.onTouchEvent(event);
        float xDown = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = xDown;//手指按压坐标
                if (slideListener!=null){
                    // Without a listener startPosition keeps its value from the previous drag, or
                    // 0 if there was none.
                    startPosition = slideListener.getPosition();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (timeView.getVisibility()!=VISIBLE){
                    timeView.setVisibility(VISIBLE);
                }
                long slideTime = 0;//移动的时间变化
                float xD = xDown-touchDownX;
                //将手指move行进的距离映射到时间变化，滑过整个宽度对应2000*1000
                slideTime = (long) ((xD / slideWidth) * 2E06F);
                long currentTime = startPosition+slideTime;
                // Only the lower bound is enforced here; no upper limit is applied to the sum
                // before it reaches the listener.
                currentTime = currentTime<0 ? 0 : currentTime;
                if (slideListener!=null){
                    String slideTimeStr;
                    // The label shows the magnitude with a sign chosen from the drag direction,
                    // and a zero offset is labelled with a minus.
                    slideTime = Math.abs(slideTime);
                    if (xD>0){
                        slideTimeStr = "+"+ VideoUtils.formatSeconds(slideTime)+" S";
                    }
                    else {
                         slideTimeStr = "-"+ VideoUtils.formatSeconds(slideTime)+" S";
                    }
                    slideTimeText.setText(slideTimeStr);//显示时间变化情况
                    timeText.setText(VideoUtils.formatTimeWithMillis(currentTime));//显示当前时间
                    // Text updates and the callback are both skipped when no listener is set,
                    // though the label itself is still made visible.
                    slideListener.onSlide(currentTime);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                timeView.setVisibility(GONE);
                break;
            default:
                break;
        }
        // Returning true for every action keeps this view as the touch target, so it receives the
        // move and up events of a gesture that began on it.
        return true;
    }

    public void setOnSlideListener(OnSlideListener listener){
        this.slideListener = listener;
    }

    public interface OnSlideListener{
        void onTap();
        void onSlide(long position);
        long getPosition();
    }
}
