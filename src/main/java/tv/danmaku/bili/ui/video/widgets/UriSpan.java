package tv.danmaku.bili.ui.video.widgets;

import android.support.annotation.NonNull;
import android.text.style.URLSpan;
import android.view.View;

import tv.danmaku.bili.ui.video.helper.LoginNavigator;

public class UriSpan extends URLSpan {
    public UriSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Clicks go to LoginNavigator.openUrl with the span's URL instead of URLSpan's default view
        // intent.
        LoginNavigator.openUrl(widget.getContext(), getURL());
    }
}
