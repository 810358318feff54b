package tv.danmaku.bili.ui.video.widgets;

import android.support.annotation.NonNull;
import android.text.style.URLSpan;
import android.view.View;

import tv.danmaku.bili.ui.video.helper.LoginChecker;

public class UriSpan extends URLSpan {
    public UriSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Clicks go to LoginChecker.openUrl with the span's URL instead of URLSpan's default view
        // intent.
        LoginChecker.openUrl(widget.getContext(), getURL());
    }
}
