/*
 * Interceptor named on every WalletApi endpoint; it adds only the headers its
 * PaymentHeaderInterceptor parent adds.
 */
package app.player;

import com.bilibili.lib.bilipay.domain.api.PaymentHeaderInterceptor;

import okhttp3.Request;

public class WalletRequestInterceptor
        extends PaymentHeaderInterceptor {

    @Override
    protected void addHeaders(Request.Builder builder) {
        super.addHeaders(builder);


    }
}
