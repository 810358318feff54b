/*
 * Process-wide holder of the payment module's monitoring client. The first getInstance call builds
 * the single instance, which sets up the sentinel client and registers a resolver that turns
 * failed PaymentResponse bodies into error codes for ServiceFactory. Other classes pass
 * getReporter to ServiceFactory when creating PaymentApi. The report methods send pay-process and
 * query-error events through the same client.
 */
package app.player;

import android.content.Context;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.ClientIdStore;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelInfo;
import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelConfigBuilder;
import com.bilibili.opd.app.sentinel.SentinelFactory;

import java.util.HashMap;

public class PaymentReporter {

    private Context context;
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile PaymentReporter instance = null;
    /**
     * Static and set only during construction. It stays null if initialisation throws, because the
     * constructor logs and swallows the exception.
     */
    private static SentinelClient reporter;

    public static PaymentReporter getInstance() {
        if (instance == null) {
            synchronized (PaymentReporter.class) {
                if (instance == null) {
                    instance = new PaymentReporter();
                }
            }
        }
        return instance;
    }

    private PaymentReporter() {
        try {
            context = BiliContext.getApplication();
            initReporter();
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
    }

    /**
     * 初始化sentinel模块
     */
    private void initReporter() {
        // Each key is given the same rate of 100 in the config.
        SparseIntArray rateMap = new SparseIntArray();
        rateMap.put(2, 100);
        rateMap.put(4, 100);
        rateMap.put(1, 100);
        rateMap.put(16, 100);
        rateMap.put(8, 100);

        SentinelConfigBuilder configBuilder = SentinelConfigBuilder.newBuilder()
                .setThreshold(5)
                .setRateMap(rateMap)
                .setCallbacks(null, null)
                .build();

        reporter = SentinelFactory.with(context)
                .setClientId(ClientIdStore.getClientId())
                .setModule("payment")
                .setConfig(configBuilder)
                .build();

        // Registered only once, since the constructor runs at most once per process.
        ServiceFactory.register(new KeyValueResolver() {

            @Override
            public ResolveResult resolve(String url, Object response) {
                ResolveResult resolveResult = null;
                // Non-payment responses and successful ones yield null; a failed one maps to its
                // errno, narrowed to int, and its showMsg.
                if (PaymentResponse.class.isInstance(response)) {
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    if (!paymentResponse.isSuccess()) {
                        resolveResult = new ResolveResult((int) paymentResponse.errno, paymentResponse.showMsg);
                    }
                }
                return resolveResult;
            }
        });
    }

    /**
     * May return null when construction failed, in which case PaymentApi instances are created
     * with a null reporter.
     */
    public SentinelClient getReporter() {
        return reporter;
    }

    public void reportPayProcess(Object paramsJO, String traceName, String payWays, int trackIdType, boolean isPreLoading, boolean isReportErrorRate) {
        HashMap<String, String> extrasMap;
        // A null payload reports nothing, and so does one that is neither a JSONObject nor a
        // ChannelInfo.
        if (paramsJO == null) {
            return;
        }
        // Reports from different threads are serialized on the class lock.
        synchronized (PaymentReporter.class) {
            if (paramsJO instanceof JSONObject) {

                JSONObject params = (JSONObject) paramsJO;
                extrasMap = buildReportParams(params);
                // trackId is looked up from BiliPay on each call for the given id type and sent as
                // a string.
                extrasMap.put("trackId", "" + BiliPay.getTrackId(trackIdType));
                extrasMap.put("isPreload", isPreLoading ? "1" : "0");
                extrasMap.put("type", payWays);
                reporter.newEvent("payProcess", traceName).putExtras(extrasMap).monitorBySucRate(isReportErrorRate).report();

            } else if (paramsJO instanceof ChannelInfo) {
                ChannelInfo params = (ChannelInfo) paramsJO;
                // This branch sends only the channel name and id along with trackId and isPreload,
                // with no type extra.
                reporter.newEvent("payProcess", traceName).putExtraString("trackId", "" + BiliPay.getTrackId(trackIdType))
                        .putExtraString("isPreload", isPreLoading ? "1" : "0")
                        .putExtraString("payChannel", params.payChannel)
                        .putExtraString("payChannelId", "" + params.payChannelId)
                        .monitorBySucRate(isReportErrorRate).report();

            }
        }
    }

    public void reportQueryError(long errorCode, String errorMsg, String traceName, String payParams) {
        HashMap<String, String> extrasMap = new HashMap<>(3);
        extrasMap.put("errorCode", String.valueOf(errorCode));
        extrasMap.put("errorMsg", errorMsg);
        extrasMap.put("payParams", payParams);

        // Counted rather than rate-monitored; a null traceName is sent as an empty name.
        reporter.newEvent("payQueryError", traceName == null ? "" : traceName).putExtras(extrasMap).monitorByCount().report();
    }

    /**
     * Copies a fixed set of twenty order fields. A key absent from params is stored with a null
     * value, which HashMap accepts.
     */
    private HashMap<String, String> buildReportParams(JSONObject params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("customerId", params.getString("customerId"));
        map.put("orderId", params.getString("orderId"));
        map.put("payChannel", params.getString("payChannel"));
        map.put("payChannelId", params.getString("payChannelId"));
        map.put("serviceType", params.getString("serviceType"));
        map.put("deviceType", params.getString("deviceType"));
        map.put("traceId", params.getString("traceId"));
        map.put("originalAmount", params.getString("originalAmount"));
        map.put("feeType", params.getString("feeType"));
        map.put("cashierTheme", params.getString("cashierTheme"));
        map.put("showTitle", params.getString("showTitle"));
        map.put("deviceInfo", params.getString("deviceInfo"));
        map.put("orderExpire", params.getString("orderExpire"));
        map.put("payAmount", params.getString("payAmount"));
        map.put("productId", params.getString("productId"));
        map.put("timestamp", params.getString("timestamp"));
        map.put("showContent", params.getString("showContent"));
        map.put("createIp", params.getString("createIp"));
        map.put("notifyUrl", params.getString("notifyUrl"));
        map.put("returnUrl", params.getString("returnUrl"));
        return map;
    }
}
