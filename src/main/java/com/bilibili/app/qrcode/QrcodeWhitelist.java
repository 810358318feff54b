package com.bilibili.app.qrcode;

import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/** Which scanned links the app opens. */
public final class QrcodeWhitelist {

    /**
     * action://qrcode/white-list: whether a scanned "url" may be opened in the app: the app's own
     * bilibili:// links, and web pages on its own hosts.
     */
    public static class CheckUrlWhitelistAction implements Action<Boolean> {
        @Override
        public Boolean act(RouteRequest2 request) {
            String url = request.extras.getString("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return "bilibili".equals(uri.getScheme())
                    || ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && host != null && (host.equals("bilibili.com") || host.endsWith(".bilibili.com"));
        }
    }
}
