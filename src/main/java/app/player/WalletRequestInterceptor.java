package app.player;

import com.bilibili.lib.bilipay.domain.api.PaymentHeaderInterceptor;

import okhttp3.y;

public class WalletRequestInterceptor
        extends PaymentHeaderInterceptor {

    /**
     * Only delegates, so the headers are exactly those PaymentHeaderInterceptor adds.
     */
    @Override
    protected void addHeaders(y.a_2 builder) {
        super.addHeaders(builder);


    }
}
