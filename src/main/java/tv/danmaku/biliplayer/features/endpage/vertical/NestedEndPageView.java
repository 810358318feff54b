/*
 * LinearLayout that lets an optional TouchInterceptor see each touch event before normal dispatch.
 * A move event the interceptor claims is reported as handled and never reaches the children. Any
 * other event, claimed or not, is dispatched as usual, so children still receive the down, up and
 * cancel events of a gesture.
 */
package tv.danmaku.biliplayer.features.endpage.vertical;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class NestedEndPageView extends LinearLayout {

    private TouchInterceptor interceptor;

    public NestedEndPageView(@NonNull Context context) {
        super(context);
    }

    public NestedEndPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedEndPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The interceptor is consulted for every event, not only moves, so it can follow a whole
        // gesture; with no interceptor set, dispatch is unchanged.
        boolean intercepted = interceptor != null && interceptor.intercept(ev);

        // Move events claimed by the interceptor are consumed here.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && intercepted) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * intercept returns true to claim an event; here a claim only has an effect on move events.
     */
    public interface TouchInterceptor {

        boolean intercept(MotionEvent ev);
    }
}
