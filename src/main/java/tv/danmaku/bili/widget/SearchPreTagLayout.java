package tv.danmaku.bili.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The search page's row of tags (hot words, history). Each tag shows a Tag's name.
 */
public class SearchPreTagLayout extends LinearLayout {

    public SearchPreTagLayout(Context context) {
        super(context);
    }

    public SearchPreTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface Tag {
        String getTagName();
    }
}
