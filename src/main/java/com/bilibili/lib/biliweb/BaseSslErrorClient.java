/*
 * Replaces the WebView content with a generated warning page and lets the user reopen the blocked
 * address outside the WebView. When the last path segment of the current url has no file
 * extension, onHttpAuthRequest stores that url, sets the pending flag and loads HTML that
 * describes the error and carries an sslerr: link. Tapping the link reaches shouldOverrideUrl,
 * which sends an ACTION_VIEW intent for the stored url and clears both fields. Every other url
 * goes to the subclass's handleUrl.
 */
package com.bilibili.lib.biliweb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import app.player.ResourceIds16;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.BiliWebViewClient;
import com.bilibili.app.comm.bh.interfaces.AuthCredentials;
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2;
import com.bilibili.commons.StringUtils;
import com.bilibili.commons.io.FileUtils;

import tv.danmaku.android.log.BLog;

public abstract class BaseSslErrorClient extends BiliWebViewClient {
    /**
     * True only from the moment the warning page is built until its link is tapped once; sslerr:
     * urls are intercepted only while it is set.
     */
    private boolean sslRetryPending = false;
    /**
     * The address to reopen, kept here because the page content is replaced and the link's href is
     * checked only for its prefix.
     */
    private String sslRetryUrl = null;

    @CallSuper
    @Override
    public boolean shouldOverrideUrl(BiliWebView webView, String url) {
        final Context context = webView.getContext();
        // The target that is opened is sslRetryUrl, not the text after sslerr: in the tapped url.
        if (sslRetryPending && url.startsWith("sslerr:")) {
            if (sslRetryUrl != null) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sslRetryUrl)));
                } catch (ActivityNotFoundException ignored) {
                    BLog.w("BaseWebViewClient", ignored);
                }
            }
            sslRetryPending = false;
            sslRetryUrl = null;
            // Returning true stops the WebView from trying to load the sslerr: address itself.
            return true;
        }
        return handleUrl(webView, url);
    }

    @CallSuper
    @Override
    public void onHttpAuthRequest(BiliWebView webView, HttpAuthHandler2 handler, AuthCredentials credentials) {
        final Context context = webView.getContext();
        super.onHttpAuthRequest(webView, handler, credentials);
        BLog.v("BaseWebViewClient SSL ERROR:", credentials.toString());
        // A null current url becomes the string "null", so the parsing below and the page text
        // still have a value.
        final String url = webView.getUrl() == null ? "null" : webView.getUrl();
        final Uri urlUri = Uri.parse(url);
        final String lastPathSegment = urlUri.getLastPathSegment();
        final int pos = FileUtils.indexOfExtension(lastPathSegment);
        if (pos == -1) {
            sslRetryPending = true;
            sslRetryUrl = url;
            StringBuilder sb = new StringBuilder();
            sb.append("<html>").
                    append("<head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head>").
                    append("<body>").
                    append("<h2>").
                    append(context.getString(ResourceIds16.string.ssl_error_warning)).
                    append("</h2>").
                    append("<p>").
                    append(TextUtils.htmlEncode(context.getString(ResourceIds16.string.ssl_error_notice, urlUri.getHost()))).
                    append("</p>").
                    append("<p>").
                    append("Error: ");
            // The value from credentials.getCount() is compared with the SslError constants; any
            // other value prints SSL_INVALID with no localized text.
            switch (credentials.getCount()) {
                case SslError.SSL_NOTYETVALID:
                    sb.append("SSL_NOTYETVALID ").
                            append(context.getString(ResourceIds16.string.ssl_error_notyetvalid));
                    break;
                case SslError.SSL_EXPIRED:
                    sb.append("SSL_EXPIRED ").
                            append(context.getString(ResourceIds16.string.ssl_error_expired));
                    break;
                case SslError.SSL_IDMISMATCH:
                    sb.append("SSL_IDMISMATCH ").
                            append(context.getString(ResourceIds16.string.ssl_error_idmismatch));
                    break;
                case SslError.SSL_UNTRUSTED:
                    sb.append("SSL_UNTRUSTED ").
                            append(context.getString(ResourceIds16.string.ssl_error_untrusted));
                    break;
                case SslError.SSL_DATE_INVALID:
                    sb.append("SSL_DATE_INVALID ").
                            append(context.getString(ResourceIds16.string.ssl_error_date_invalid));
                    break;
                default:
                    sb.append("SSL_INVALID");
                    break;
            }
            // The href is sslerr: followed by the escaped full url. The visible text is
            // abbreviate(url, 50) escaped, so long urls do not stretch the page.
            sb.append("</p>").
                    append("<p>").
                    append(context.getString(ResourceIds16.string.ssl_error_link)).
                    append("<a href=\"").
                    append("sslerr:").
                    append(TextUtils.htmlEncode(url)).
                    append("\">").
                    append(TextUtils.htmlEncode(StringUtils.abbreviate(url, 50))).
                    append("</a>").
                    append("</p>").
                    append("<p>").
                    append("<strong>").
                    append(context.getString(ResourceIds16.string.ssl_error_hints)).
                    append("</strong>").
                    append("</p>").
                    append("</body>").
                    append("</html>");
            // Loaded with a null base url as inline UTF-8 HTML, which replaces the current page.
            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        }
    }

    /**
     * Receives every url that is not an sslerr: link tapped while the warning is pending.
     */
    protected abstract boolean handleUrl(BiliWebView webView, String url);
}
