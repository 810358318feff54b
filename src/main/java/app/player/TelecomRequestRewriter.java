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
        String originalUrl = original.a().a().toString();
        FdUrlResult fdUrlResult = FdUrlRuleManager.getInstance().getEngine("ct").filter(original.b(), originalUrl);
        String targetUrl = fdUrlResult.replaced && !TextUtils.isEmpty(fdUrlResult.url)
                ? fdUrlResult.url : originalUrl;
        final String KEY_UA = "User-Agent";
        String originalUa = original.a(KEY_UA);

        return new Request.Builder()
                .a(original.c())
                .b("X-Tf-Isp", "ct")
                .a(KEY_UA, originalUa + ";tf:ct")
                .a(original.g())
                .a(original.b(), original.d())
                .a(targetUrl)
                .a(original.e())
                .c();
    }

}
