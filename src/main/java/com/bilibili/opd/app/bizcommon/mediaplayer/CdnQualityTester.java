/*
 * Ranks a URL response's CDN addresses by measured latency, in place, as a singleton URL adapter.
 * adapt sorts the list with the most recent results. Then, only for fetched responses and only
 * after a network change has set needsRetest, it starts a new background test whose results apply
 * to later calls. A test sends three rounds of HEAD requests to every CDN on the io scheduler and
 * replaces cdnLatencies with the summed times. fetchAndTestCdns runs a test straight from a fresh
 * server query, regardless of needsRetest.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.WorkerThread;
import android.util.Log;

import app.player.ErrorReporter2;
import app.player.HttpClientHolder;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.NetworkStateObserver;
import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * 此类用于对CDN进行测速并排序. adapt()方法会对入参对象的cdn列表就地排序并返回该对象.
 * 每次网络环境改变后都会重新对所有cdn进行一次测试.
 */
public class CdnQualityTester implements UrlAdapter {
    private static volatile CdnQualityTester instance;

    /**
     * The volatile field plus the second null check inside the lock make getInstance create at
     * most one instance, even when several threads call it at once.
     */
    public static CdnQualityTester getInstance() {
        if (instance == null) {
            synchronized (CdnQualityTester.class) {
                if (instance == null) {
                    instance = new CdnQualityTester();
                }
            }
        }

        return instance;
    }
    /**
     * 以cdn地址中 .com 之前的部分为key, 记录最近一次测速的总耗时.
     */
    private volatile Map<String, Long> cdnLatencies;
    /**
     * Starts false, so adapt runs no test until the network observer sees a change; it is cleared
     * only when a test completes successfully.
     */
    private boolean needsRetest = false;
    private boolean testing = false; //cdn测速是否正在进行中
    /**
     * Held so maybeTestCdns can unsubscribe a running test before starting a new one;
     * unsubscribing also cancels the HTTP call in flight.
     */
    private Subscription qualitySubscription;
    private final OkHttpClient httpClient;

    private CdnQualityTester() {
        cdnLatencies = new HashMap<>(4);
        httpClient = HttpClientHolder.getInstance().getClient();
        //监听网络状态变化, 当网络状态发生变化后, 标记需要重新测试cdn.
        NetworkStateObserver.getInstance().observeState().distinctUntilChanged().skip(1)
                .subscribe(integer -> {
                    // distinctUntilChanged plus skip(1) drops the state current at subscription,
                    // so only a real change to a non-zero state marks a retest.
                    if (integer != 0) {
                        needsRetest = true;
                    }
                }, RxErrorAction.create());
    }

    private void maybeTestCdns(UrlResponseV2 urlResponse) {
        // With fewer than two CDNs there is nothing to rank.
        if (!needsRetest || urlResponse == null || urlResponse.cdns == null || urlResponse.cdns.size() <= 1) {
            return;
        }
        // A test already running is dropped and restarted with this response's list rather than
        // left to finish.
        if (testing) {
            if (qualitySubscription != null && !qualitySubscription.isUnsubscribed()) {
                // 取消正在进行中的订阅
                qualitySubscription.unsubscribe();
            }
            testing = false;
        }
        testCdns(urlResponse);
    }

    private void testCdns(UrlResponseV2 urlResponse) {
        testing = true;
        // Copies the list so the background test does not depend on the in-place sort that adapt
        // performs on the same response.
        final ArrayList<String> cdns = new ArrayList<>(urlResponse.cdns);
        qualitySubscription =
                Observable.<Map<String, Long>>create(emitter -> {
                    try {
                        Map<String, Long> costTimes = new HashMap<>(cdns.size());
                        // 重复测速3次, 累加每个cdn的耗时
                        int repeat = 3;
                        // Example: times of 40, 50 and 60 ms over the three rounds give a total of
                        // 150 ms for that host key.
                        for (int i = 0; i < repeat; i++) {
                            for (String cdn : cdns) {
                                Request request = new Request
                                        .Builder()
                                        .url(cdn)
                                        .head()
                                        .build();
                                long startTime = System.currentTimeMillis();
                                Call call = httpClient.newCall(request);
                                // Replaced on every request, so unsubscribing cancels whichever
                                // request is currently executing.
                                emitter.setCancellation(() -> {
                                    if (call != null && !call.isCanceled()) {
                                        call.cancel();
                                    }
                                });
                                // Blocking call on the io scheduler; a network failure throws, and
                                // the whole test ends in onError with the previous latencies kept.
                                call.execute();
                                long useTime = System.currentTimeMillis() - startTime;
                                String host = cdn.substring(0, cdn.indexOf(".com"));
                                costTimes.put(host,
                                        useTime + (costTimes.get(host) == null ? 0L : costTimes.get(host)));
                            }
                        }
                        emitter.onNext(costTimes);
                        emitter.onCompleted();
                    } catch (Exception e) {
                        Exceptions.throwIfFatal(e);
                        emitter.onError(e);
                    }
                }, Emitter.BackpressureMode.DROP)
                        .subscribeOn(RxSchedulers.ioScheduler())
                        .subscribe(costTimes -> {
                            // The whole map is swapped through the volatile field instead of being
                            // edited in place.
                            cdnLatencies = costTimes;
                            Log.d("CDNQualityTester",
                                    "test cdn result: " + cdnLatencies.toString());
                            testing = false;
                            needsRetest = false;
                        }, RxErrorAction.createWithTag("test cdn fail"));
    }

    /**
     * 请求并测试CDN质量, 结果会更新到map中.
     * @param sid 音频id
     */
    @WorkerThread
    public void fetchAndTestCdns(long sid) {
        // Synchronous query with mid 0 and an empty access key, followed by testCdns without
        // checking needsRetest or the CDN count; a null body or null data skips the test, and
        // exceptions are reported rather than thrown.
        try {
            retrofit2.Response<AudioGeneralResponse<UrlResponseV2>> retrofitResponse =
                    ServiceFactory.create(DynamicUrlProvider.MusicUrlService.class)
                            .queryDynamicUrl(0L, sid,
                                    2, 1,
                                    "")
                            .execute();
            AudioGeneralResponse<UrlResponseV2> generalResponse = retrofitResponse.body();
            if (generalResponse != null && generalResponse.data != null) {
                testCdns(generalResponse.data);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * 按照cdn测速的结果进行排序, 耗时越少的cdn排的位置越靠前.
     */
    private void sortCdnsByLatency(UrlResponseV2 urlResponse) {
        // Empty results mean no test has succeeded yet, so the list keeps the order the server
        // sent.
        if (cdnLatencies.size() == 0
                || urlResponse == null
                || urlResponse.cdns == null
                || urlResponse.cdns.size() <= 1) {
            return;
        }
        try {
            Collections.sort(urlResponse.cdns, (cdn1, cdn2) -> {
                Long cdn1Latency = cdnLatencies.get(cdn1.substring(0, cdn1.indexOf(".com")));
                // A CDN with no measured time gets Long.MIN_VALUE instead of a latency.
                long cdn1LatencyMillis = cdn1Latency != null ? cdn1Latency : Long.MIN_VALUE;

                Long cdn2Latency = cdnLatencies.get(cdn2.substring(0, cdn2.indexOf(".com")));
                long cdn2LatencyMillis = cdn2Latency != null ? cdn2Latency : Long.MIN_VALUE;
                long result = cdn1LatencyMillis - cdn2LatencyMillis;
                // Only the sign of the difference is used: 120 ms against 300 ms gives -180, so
                // -1, and the 120 ms CDN goes first.
                return result > 0 ? 1 : (result == 0 ? 0 : -1);
            });
        } catch (Exception e) {
            // A sort failure, such as a URL without .com, is reported instead of thrown, so adapt
            // still returns the response.
            ErrorReporter2.report(e);
        }
    }

    @Override
    public UrlResponseV2 adapt(UrlResponseV2 urlResponse, boolean fetched) {
        // Sorting happens before the test, so a test started here only changes the order of later
        // responses.
        sortCdnsByLatency(urlResponse);
        if (fetched) {
            // 每次在获取到新的url, 且网络状态发生改变后, 需要重新测试cdn的质量.
            maybeTestCdns(urlResponse);
        }
        return urlResponse;
    }

    @Override
    public int getPriority() {
        // DynamicUrlProvider sorts adapters by descending priority, so 1 runs before lower values
        // such as FreeStreamUrlAdapter's -2.
        return 1;
    }
}
