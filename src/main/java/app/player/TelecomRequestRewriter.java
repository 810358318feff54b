/*
 * Rebuilds an OkHttp request for the ct carrier. The URL may be swapped through the ct rule
 * engine, an X-Tf-Isp header is added, and a tf:ct marker is appended to the User-Agent.
 * Everything else is copied from the original request.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.fd_service.telecom.filter.FdUrlResult;
import com.bilibili.fd_service.telecom.filter.FdUrlRuleManager;

import okhttp3.Request;

public class TelecomRequestRewriter {

    /**
     * 重写request
     */
    @Nullable
    public synchronized static Request rewriteRequest(Request original) {
        String originalUrl = original.url().url().toString();
        FdUrlResult fdUrlResult = FdUrlRuleManager.getInstance().getEngine("ct").replaceUrl(original.method(), originalUrl);
        // The original URL is kept unless the engine reports a replacement with a non-empty URL.
        String targetUrl = fdUrlResult.replaced && !TextUtils.isEmpty(fdUrlResult.url)
                ? fdUrlResult.url : originalUrl;
        final String KEY_UA = "User-Agent";
        String originalUa = original.header(KEY_UA);

        // addHeader adds X-Tf-Isp next to any value already copied from the original, while header
        // replaces User-Agent. For example, User-Agent okhttp/3 becomes okhttp/3;tf:ct, and a
        // missing one becomes tf:ct. Method, body, cache control and tag are copied so the request
        // otherwise matches the original.
        return new Request.Builder()
                .headers(original.headers())
                .addHeader("X-Tf-Isp", "ct")
                .header(KEY_UA, TextUtils.isEmpty(originalUa) ? "tf:ct" : originalUa + ";tf:ct")
                .cacheControl(original.cacheControl())
                .method(original.method(), original.body())
                .url(targetUrl)
                .tag(original.tag())
                .build();
    }

}
