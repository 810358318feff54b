/*
 * Routes WebView navigations and replaces pages that fail TLS checks with a locally built warning
 * page. shouldOverrideUrlLoading sends mailto: and tel: links to system apps and passes every
 * other URL to the subclass's handleUrl. onReceivedSslError records the failing URL in sslErrorUrl
 * and renders HTML whose sslerr: link points back to that URL. The next navigation reads and
 * clears the field, so the link opens the page externally only while it matches the most recent
 * error.
 */
package com.bilibili.lib.ui.webview2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import res.R;

import com.bilibili.commons.StringUtils;
import com.bilibili.commons.io.FileUtils;

import tv.danmaku.android.log.BLog;

/**
 * A web view client to intercept request
 */
public abstract class BaseWebViewClient extends WebViewClient {
    /**
     * The page URL that the error page's sslerr: link points to; set only while the SSL error
     * page built below is showing, and only then is that sslerr: link opened.
     */
    private String sslErrorUrl;

    @Override
    @CallSuper
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Context context = view.getContext();
        boolean handled;
        // The link must equal "sslerr:" plus the stored URL exactly; any other URL, including a
        // sslerr: link to a different page, falls through to the normal branches below.
        if (sslErrorUrl != null && url.equals("sslerr:" + sslErrorUrl)) {
            try {
                // Strips the sslerr: marker to recover the page URL and hands it to an external
                // app. A missing handler is only logged, and the link still counts as handled, so
                // the WebView never tries to load sslerr: itself.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.stripPrefix(url, "sslerr:"))));
            } catch (final ActivityNotFoundException e) {
                BLog.w("BaseWebViewClient", e);
            }
            sslErrorUrl = null;
            handled = true;
        } else {
            // Any other navigation leaves the error page, so the stored URL is dropped and a later
            // click on an old sslerr: link no longer matches.
            sslErrorUrl = null;
            final Uri uri = Uri.parse(url);
            if (url.startsWith("mailto:")) {
                handled = startMailIntent(context, uri);
            } else if (url.startsWith("tel:")) {
                handled = startDialIntent(context, url);
            } else {
                handled = handleUrl(view, url);
            }
        }
        // True stops the WebView from loading the URL; false lets it load as usual.
        return handled;
    }

    /**
     * Subclass hook for every URL that is neither the current sslerr: link nor mailto: or tel:;
     * its return value becomes the result of shouldOverrideUrlLoading.
     */
    protected abstract boolean handleUrl(WebView view, String url);

    private boolean startMailIntent(final Context context, final Uri uri) {
        boolean handled;
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
            handled = true;
        } catch (Exception e) {
            // Any failure, such as having no mail app, returns false so the WebView treats the
            // mailto: URL as it would by default.
            handled = false;
        }
        return handled;
    }

    private boolean startDialIntent(final Context context, final String url) {
        boolean handled;
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            handled = true;
        } catch (final Exception e) {
            handled = false;
        }
        return handled;
    }

    @Override
    @CallSuper
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        final Context context = view.getContext();
        // The base implementation cancels the request, so the failing load never proceeds; the
        // rest of this method only decides what to show.
        super.onReceivedSslError(view, handler, error);
        BLog.v("BaseWebViewClient SSL ERROR:", error.toString());
        // A null URL becomes the text "null" so that parsing and the string work below always have
        // a value.
        final String url = (error.getUrl() == null) ? "null" : error.getUrl();
        // determine filetype
        final Uri uri = Uri.parse(url);
        final String filename = uri.getLastPathSegment();
        if (FileUtils.indexOfExtension(filename) != -1) {
            // Don't trigger error message box for e.g. images/css/js files.
            return;
        }
        // Set before rendering so that a click on the generated link matches in
        // shouldOverrideUrlLoading.
        sslErrorUrl = url;
        // display error page
        final StringBuilder errorHtml = new StringBuilder();
        errorHtml.append("<html>");
        errorHtml.append("<head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"></head>");
        errorHtml.append("<body>");
        errorHtml.append("<h2>").append(context.getString(R.string.ssl_error_warning)).append("</h2>");
        // The host is escaped before it is put in the page; a null host shows as "null" through
        // escapeHtml.
        errorHtml.append("<p>").append(context.getString(R.string.ssl_error_notice, escapeHtml(uri.getHost()))).append("</p>");
        errorHtml.append("<p>Error: ");
        // Known error codes print their constant name plus a localized explanation; any other code
        // shows SSL_INVALID with no explanation.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                errorHtml.append("SSL_UNTRUSTED ").append(context.getString(R.string.ssl_error_untrusted));
                break;
            case SslError.SSL_EXPIRED:
                errorHtml.append("SSL_EXPIRED ").append(context.getString(R.string.ssl_error_expired));
                break;
            case SslError.SSL_IDMISMATCH:
                errorHtml.append("SSL_IDMISMATCH ").append(context.getString(R.string.ssl_error_idmismatch));
                break;
            case SslError.SSL_NOTYETVALID:
                errorHtml.append("SSL_NOTYETVALID ").append(context.getString(R.string.ssl_error_notyetvalid));
                break;
            case SslError.SSL_DATE_INVALID:
                errorHtml.append("SSL_DATE_INVALID ").append(context.getString(R.string.ssl_error_date_invalid));
                break;
            default:
                errorHtml.append("SSL_INVALID");
                break;
        }
        errorHtml.append("</p><p>");
        errorHtml.append(context.getString(R.string.ssl_error_link));
        // The href carries the full URL, escaped only for the markup, so the clicked link decodes
        // back to "sslerr:" plus sslErrorUrl; only the visible text goes through truncate with a
        // limit of 50.
        errorHtml.append("<a href=\"").append("sslerr:").append(escapeHtml(url)).append("\">")
                .append(escapeHtml(StringUtils.truncate(url, 50))).append("</a>");
        errorHtml.append("</p>");
        errorHtml.append("<p><strong>").append(context.getString(R.string.ssl_error_hints)).append("</strong></p>");
        errorHtml.append("</body></html>");
        // Replaces the current content with the generated page; the null base URL gives the page
        // no origin of its own.
        view.loadDataWithBaseURL(null, errorHtml.toString(), "text/html", "utf-8", null);
    }

    /**
     * String.valueOf turns null into "null" before encoding, so callers may pass a null host or
     * URL.
     */
    private static String escapeHtml(final String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

}
