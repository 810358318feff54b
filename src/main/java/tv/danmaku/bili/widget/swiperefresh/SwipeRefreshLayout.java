package tv.danmaku.bili.widget.swiperefresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/** The app's pull-to-refresh layout: the support library's, under the app's widget package. */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
