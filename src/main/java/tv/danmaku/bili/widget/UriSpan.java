/*
 * A clickable link span that, when tapped, parses its URL string into a Uri and opens it through
 * UriNavigationKt.openUri using the clicked view's context.
 */
package tv.danmaku.bili.widget;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.style.URLSpan;
import android.view.View;

import tv.danmaku.bili.utils.UriNavigationKt;

public class UriSpan extends URLSpan {
    public UriSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(@NonNull View widget) {
        String uriString = getURL();
        Uri uri = Uri.parse(uriString);
        UriNavigationKt.openUri(uri, widget.getContext(), false);
    }

}
