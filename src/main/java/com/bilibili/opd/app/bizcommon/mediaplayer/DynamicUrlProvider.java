/*
 * Resolves a playable audio URL for a media source and passes it through a chain of URL adapters.
 * resolveUrl takes one of three paths. Offline, it adapts the URL already held; online, it either
 * advances to the next URL of a retryable response or queries the server through buildQueryCall.
 * Server result codes become PlayerException types and set the source's limited and off flags.
 * adaptUrl runs the adapters in priority order, and every path fails with a PlayerException when
 * the adapted response has no current URL.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.NetworkMonitor;

import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.AudioGeneralResponse;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayerException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Emitter;
import rx.Observable;
import rx.exceptions.Exceptions;

import tv.danmaku.android.log.BLog;

/**
 * 音频动态链接资源二次打包此类.
 *
 */
public final class DynamicUrlProvider {
    private final MusicUrlService musicService;
    /**
     * Sorted by descending priority; empty when no extra adapters are given.
     */
    private List<UrlAdapter> adapters;
    private TempCacheHelper cacheHelper;

    public DynamicUrlProvider(@NonNull TempCacheHelper tempCacheHelper, UrlAdapter... extraAdapters) {
        cacheHelper = tempCacheHelper;
        musicService = ServiceFactory.create(MusicUrlService.class);

        // With no extra adapters the cache helper is stored but not added to the chain, so
        // adaptUrl then runs no adapter.
        if (extraAdapters == null || extraAdapters.length == 0) {
            adapters = Collections.emptyList();
        } else {
            adapters = new ArrayList<>(extraAdapters.length + 1);
            adapters.addAll(Arrays.asList(extraAdapters));
            adapters.add(tempCacheHelper);
            // o2 - o1 puts high priority first, so priorities 1 and -2 run as 1 then -2; equal
            // priorities keep their given order because Collections.sort is stable.
            Collections.sort(adapters, (o1, o2) -> o2.getPriority() - o1.getPriority());
        }
    }

    /**
     * Leaves cacheHelper null and the adapter chain empty.
     */
    public DynamicUrlProvider() {
        musicService = ServiceFactory.create(MusicUrlService.class);
        adapters = Collections.emptyList();
    }

    /**
     * 解析音频url: 在线时重试已有url或重新请求, 离线时只经过适配器处理已有url.
     * @param source minimal info
     * @param urlResponse maybe null
     * @return url and possible exception, or error with {@link PlayerException}
     */
    public Observable<ResultWithException<UrlResponseV2>> resolveUrl(MediaSource source, UrlResponseV2 urlResponse) {
        return Observable.create(emitter -> {
            try {
                // Offline, no request is made: the URL already held is adapted with markBad false
                // and must still yield a current URL.
                if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                    //offline
                    ResultWithException<UrlResponseV2> emits = adaptUrl(source.getId(), urlResponse, false);
                    if (UrlResponseV2.getCurrentUrl(emits.result) == null) {
                        throw new PlayerException(0,
                                source, null, 349857239);
                    }
                    // A usable URL clears the source's limited and off flags.
                    source.setLimited(false);
                    source.setOff(false);

                    emitter.onNext(emits);
                    emitter.onCompleted();
                } else {
                    // Retries only when the response is retryable and was fetched for the quality
                    // the source now wants; a quality change forces a new query.
                    if (UrlResponseV2.shouldRetry(urlResponse) && source.getQualityType() == urlResponse.urlType) {
                        // retry case
                        BLog.d("dynamic_url", "shouldRetry urlResponse: " + urlResponse);
                        // Advances to the next URL on the caller's own response object, and
                        // markBad true lets adapters such as CdnQualityTester start a retest.
                        urlResponse.indexOfUrlToUse++;
                        ResultWithException<UrlResponseV2> badUrlEmits = adaptUrl(source.getId(), urlResponse, true);
                        if (UrlResponseV2.getCurrentUrl(badUrlEmits.result) == null) {
                            throw new PlayerException(0,
                                    source, null, 349857239);
                        }

                        // No server query happens on this path, so both time splits are recorded
                        // together.
                        source.recordTimeSplit(1);
                        source.recordTimeSplit(2);

                        emitter.onNext(badUrlEmits);
                        emitter.onCompleted();
                    } else {
                        // A quality type of -1 is sent as quality 1, and privilege is always 2
                        // here.
                        ApiCall<AudioGeneralResponse<UrlResponseV2>> bPlayCall = buildQueryCall(source.getId(), 2,
                                source.getQualityType() == -1
                                        ? 1
                                        : source.getQualityType());
                        // Unsubscribing cancels the blocking query call.
                        emitter.setCancellation(() -> {
                            if (bPlayCall != null && !bPlayCall.isCanceled()) {
                                bPlayCall.cancel();
                            }
                        });

                        // not retry case
                        ResultWithException<UrlResponseV2> emits;
                        retrofit2.Response<AudioGeneralResponse<UrlResponseV2>> retrofitResponse;
                        BLog.d("dynamic_url", "queryUrl:  should query " + source);
                        try {
                            retrofitResponse = bPlayCall.execute();
                            source.recordTimeSplit(1);
                        } catch(IOException e) {
                            // no network
                            BLog.d("dynamic_url", "queryUrl fail: " + source + " exception : " + e);
                            // A network failure falls back to the response the caller passed,
                            // adapted with markBad false, and fails only when that yields no
                            // current URL.
                            emits = adaptUrl(source.getId(), urlResponse, false);
                            if (UrlResponseV2.getCurrentUrl(emits.result) == null) {
                                throw new PlayerException(0,
                                        source, e, 349857239);
                            }
                            emitter.onNext(emits);
                            emitter.onCompleted();
                            return ;
                        } catch (BiliApiParseException e) {
                            BLog.d("dynamic_url", "queryUrl api response return fail: " + source);
                            // Parse failures become type 0 errors with code 349857239, a code that
                            // NativeInvokeHandler does not report.
                            throw new PlayerException(0,
                                    source, e, 349857239);
                        }

                        AudioGeneralResponse<UrlResponseV2> generalResponse = retrofitResponse.body();
                        if (generalResponse == null) {
                            BLog.d("dynamic_url", "queryUrl api generalResponse return null: " + source);

                            throw new PlayerException(0,
                                    source, new Throwable("queryUrl api generalResponse return null"), 349857239);
                        } else if (generalResponse.code == 0 && generalResponse.data != null) {
                            UrlResponseV2 queryUrlResponse = generalResponse.data;
                            if (queryUrlResponse.urlType != source.getQualityType()) {
                            }

                            // Overwrites any sid the server sent with the source's id.
                            queryUrlResponse.sid = source.getId();
                            BLog.d("dynamic_url", "query success urlResponse: " + queryUrlResponse);

                            source.setLimited(false);
                            source.setOff(false);

                            // Freshly queried URLs go through the adapters with markBad true.
                            ResultWithException<UrlResponseV2> mixAcquireEmits = adaptUrl(source.getId(), queryUrlResponse,true);
                            if (UrlResponseV2.getCurrentUrl(mixAcquireEmits.result) == null) {
                                throw new PlayerException(0,
                                        source, null, 349857239);
                            }

                            source.recordTimeSplit(2);

                            emitter.onNext(mixAcquireEmits);
                            emitter.onCompleted();
                        } else if (generalResponse.code == AUDIO_STATE_OFF_SALE
                                || isOfflineCode(generalResponse.code)) {
                            BLog.d("dynamic_url", "queryUrl api response return music offline: " + source);

                            // Off-sale and offline codes mark the source off. Example: 72010087
                            // falls in the offline range and gives type 8, while 7201008 gives
                            // type 1.
                            source.setOff(true);
                            throw new PlayerException(isOfflineCode(generalResponse.code) ? 8 : 1,
                                    source, new Throwable(generalResponse.msg), generalResponse.code);
                        } else if (isLimitedCode(generalResponse.code)){
                            BLog.d("dynamic_url", "queryUrl api response return music limited: " + source);

                            // Codes 72010080 to 72010085 mark the source limited and fail with
                            // type 7.
                            source.setLimited(true);
                            throw new PlayerException(7,
                                    source, new Throwable(generalResponse.msg), generalResponse.code);
                        } else {
                            BLog.d("dynamic_url", "queryUrl api response return other fail code: " + generalResponse.code + "  " + source);

                            // Any other code, including 0 with null data, fails as type 0 with the
                            // server's code and message.
                            throw new PlayerException(0,
                                    source, new Throwable(generalResponse.msg), generalResponse.code);
                        }
                    }
                }
            } catch(PlayerException e) {
                // Attaches the source here because PlayerExceptions from adaptUrl are built with a
                // null source; only PlayerException is caught by this block.
                e.setToken(source);
                Exceptions.throwIfFatal(e);
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.DROP);
    }

    /**
     * 依次经过各个适配器处理url, 适配器抛出的异常会随结果一起返回.
     * @param urlResponse maybe null
     */
    private ResultWithException<UrlResponseV2> adaptUrl(long songId, UrlResponseV2 urlResponse, boolean markBad) throws PlayerException{
        // A null response becomes an empty one for the song, so adapters never receive null from
        // this call.
        if (urlResponse == null) {
            urlResponse = new UrlResponseV2(songId);
        }
        Exception e = null;
        // The first adapter that throws ends the chain; its exception travels in the result next
        // to the response left by the adapters before it.
        for (UrlAdapter adapter : adapters) {
            try {
                urlResponse = adapter.adapt(urlResponse, markBad);
                BLog.d("dynamic_url", "Adapt urlResponse: " + urlResponse);
            } catch (Exception exception) {
                e = exception;
                break;
            }
        }

        // Validity is checked after the chain even when an adapter failed, so an error is raised
        // only when nothing usable remains.
        if (!urlResponse.isValid()) {
            BLog.d("dynamic_url", "Adapt fail urlResponse: " + urlResponse);
            throw new PlayerException(0,
                    null, null, 349857239);
        }

        return new ResultWithException<UrlResponseV2>(urlResponse, e);
    }

    /**
     * Builds the call but does not execute it; the mid and access key come from the account
     * service, with an empty key when there is no token.
     */
    public ApiCall<AudioGeneralResponse<UrlResponseV2>> buildQueryCall(long songId, int supportPrivilege, int quality) {
        long mid = MusicContext.ensureTracker().createRouter().getAccountService().getMid();
        com.bilibili.opd.app.core.accountservice.AccessToken accountInfo = MusicContext.ensureTracker().createRouter().getAccountService().getAccessToken();
        return musicService.queryDynamicUrl(mid, songId, supportPrivilege, quality, accountInfo == null ? "" : accountInfo.accessKey);
    }

    /**
     * Both ranges are inclusive (offline 72010086 to 72010089, limited 72010080 to 72010085), and
     * they do not overlap.
     */
    public static boolean isOfflineCode(long code) {
        return code >= AUDIO_STATE_PLAYER_OFFLINE_CODE_START && code <= AUDIO_STATE_PLAYER_OFFLINE_CODE_END;
    }
    public static boolean isLimitedCode(long code) {
        return code >= AUDIO_STATE_PLAYER_LIMITED_CODE_START && code <= AUDIO_STATE_PLAYER_LIMITED_CODE_END;
    }


    /**
     * The off-sale code has seven digits and lies outside both eight-digit ranges, so callers test
     * it separately.
     */
    private static final long AUDIO_STATE_OFF_SALE = 7201008;
    private static final long AUDIO_STATE_PLAYER_OFFLINE_CODE_START = 72010086;
    private static final long AUDIO_STATE_PLAYER_OFFLINE_CODE_END = 72010089;
    private static final long AUDIO_STATE_PLAYER_LIMITED_CODE_START = 72010080;
    private static final long AUDIO_STATE_PLAYER_LIMITED_CODE_END = 72010085;

    @BaseUrl("https://api.bilibili.com/")
    public interface MusicUrlService {
        /**
         * Each query parameter maps one argument; both DynamicUrlProvider and CdnQualityTester
         * build calls through this interface.
         */
        @GET("audio/music-service-c/url")
        ApiCall<AudioGeneralResponse<UrlResponseV2>> queryDynamicUrl(
                @Query("mid") long mid,
                @Query("songid") long songid,
                @Query("privilege") int privileges,
                @Query("quality") int quality,
                @Query("access_key") String key);
    }
}
