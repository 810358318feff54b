package tv.danmaku.bili.ui.webview;

import android.support.annotation.Nullable;

/**
 * What a kind of account page adds to MWebAPActivity: it joins the screen as the screen opens and
 * leaves it as the screen closes. The plain delegate adds nothing.
 */
public class WebViewDelegate {
    @Nullable
    protected MWebAPActivity activity;

    public void attach(MWebAPActivity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }
}
