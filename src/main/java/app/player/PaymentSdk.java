/*
 * Lazily created process-wide singleton that, on the first getInstance, takes the application
 * context and sets up payment monitoring. initSentinel builds a SentinelClient for the "payment"
 * module. It also registers a resolver with ServiceFactory that turns unsuccessful PaymentResponse
 * objects into error results carrying errno and showMsg. getSentinelClient reads a static field
 * filled only by that constructor path, so it returns null until getInstance has run.
 */
package app.player;

import android.content.Context;
import android.util.SparseIntArray;

import com.bilibili.api.ClientIdStore;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;

public class PaymentSdk {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed object,
     * which double-checked locking requires.
     */
    private static volatile PaymentSdk instance = null;

    private Context context = null;

    private PaymentSdk() {
        context = BiliContext.getApplication();
        initSentinel();
    }

    public static PaymentSdk getInstance() {
        if (instance == null) {
            synchronized (PaymentSdk.class) {
                if (instance == null) {
                    instance = new PaymentSdk();
                }
            }
        }
        return instance;
    }

    private static SentinelClient sentinelClient;

    private void initSentinel() {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sparseIntArray.put(2, 100);
        sparseIntArray.put(4, 100);
        sparseIntArray.put(1, 100);
        sparseIntArray.put(16, 100);
        sparseIntArray.put(8, 100);

        SentinelConfigBuilder sentinelConfig =
                SentinelConfigBuilder.newBuilder().setThreshold(5).setRateMap(sparseIntArray).setCallbacks(null, null).build();

        sentinelClient =
                SentinelFactory.with(context).setClientId(ClientIdStore.getClientId()).setModule("payment")
                        .setConfig(sentinelConfig).build();

        // Turns unsuccessful payment responses into error results
        ServiceFactory.register(new KeyValueResolver() {
            @Override
            public KeyValueResolver.ResolveResult resolve(final String key, final Object data) {
                KeyValueResolver.ResolveResult result = null;
                // isInstance is false for null, so null data and any object that is not a
                // PaymentResponse resolve to null, as do successful responses.
                if (PaymentResponse.class.isInstance(data)) {
                    final PaymentResponse<?> response = (PaymentResponse<?>) data;
                    if (!response.isSuccess()) {
                        // errno is narrowed to int before it goes into ResolveResult together with
                        // showMsg.
                        result = new KeyValueResolver.ResolveResult((int) response.errno, response.showMsg);
                    }
                }
                return result;
            }
        });
    }

    public SentinelClient getSentinelClient() {
        return sentinelClient;
    }
}
