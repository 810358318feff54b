package tv.danmaku.bili.ui.offline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of a downloading row: the percent done, drawn at full strength only while the
 * download runs, or an indeterminate bar while it prepares or stops.
 */
public class OfflineProgress extends ProgressBar {

    public OfflineProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setActive(boolean active) {
        setAlpha(active ? 1f : 0.5f);
    }
}
