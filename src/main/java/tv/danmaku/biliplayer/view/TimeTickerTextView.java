/*
 * A TextView that shows a time from a TimeProvider as a duration and refreshes it about once a
 * second. A Runnable reposts itself with postDelayed while the view is attached and has a
 * provider. Attaching and setTimeTicker each post it, and detaching removes it and clears the
 * attached flag, which ends the loop. A time of zero or less hides the view, but ticking goes on,
 * so it can show again later.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.TimeFormat2;

public class TimeTickerTextView extends AppCompatTextView {



    /**
     * When true, the ticker still updates the text but never makes the view visible again.
     */
    private boolean editMode;

    public interface TimeProvider {
        long getTimeMillis();
    }

    private TimeProvider timeProvider;
    private boolean attached;

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning here does not repost, so the loop stops until onAttachedToWindow or
            // setTimeTicker posts it again.
            if (timeProvider == null || !attached) {
                return;
            }
            long time = timeProvider.getTimeMillis();
            // Hides the view but still reposts below, so a later positive time shows it again.
            if (time <= 0) {
                setVisibility(GONE);
            } else {
                String text = TimeFormat2.formatDuration(time, true);
                // setTextKeepState keeps the view's selection and other state when the text
                // changes.
                setTextKeepState(text);
                if (!editMode && getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
            }
            TimeTickerTextView.this.postDelayed(this, 1000);
        }
    };

    public TimeTickerTextView(Context context) {
        super(context);
    }

    public TimeTickerTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeTickerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setInEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The posted run happens later on the main thread, after attached is set on the next line,
        // so the first tick passes its check.
        this.post(tickRunnable);
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(tickRunnable);
        attached = false;
    }


    public void setTimeTicker(TimeProvider provider) {
        this.timeProvider = provider;
        // A new provider is read on the next tick; if the view is not attached, that tick returns
        // without reposting.
        this.post(tickRunnable);
    }
}
