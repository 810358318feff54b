/*
 * Tracks the first HTTP open of the current URL from IjkMediaPlayer native callbacks and uses it
 * both to decide reconnect retries and to enrich error reports. The constructor subscribes to the
 * player's errors and sends tracker events for player-side, URL-query and all-CDN failures,
 * reading the shared requestState. onNativeInvoke creates a new NativeRequestState when a new URL
 * starts and fills in its HTTP result on the open event. On each retry event it continues after a
 * capped backoff sleep, skips to the next track or stops retrying.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bilibili.commons.StringUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.PlayerException;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxMediaPlayer;
import com.bilibili.opd.app.sentinel.SentinelClient;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class NativeInvokeHandler implements IjkMediaPlayer.OnNativeInvokeListener {
    private RxMediaPlayer<? extends MediaSource> player;
    private IjkMediaPlayer ijkPlayer;

    public NativeInvokeHandler(RxMediaPlayer<? extends MediaSource> player) {
        this.player = player;

        if (this.player != null) {
            this.player.observeErrors()
                    .onBackpressureDrop()
                    .subscribe(new Action1<PlayerException>() {
                        @Override
                        public void call(PlayerException rxPlayerException) {
                            MediaSource mediaSource =  rxPlayerException.getToken();
                            SentinelClient tracker = MusicContext.ensureTracker().createRouter().getSentinel();
                            if (mediaSource != null && tracker != null) {
                                int errorCode = rxPlayerException.getErrorCode();
                                // url请求失败、下架、限制播放的错误不上报
                                if (errorCode == 349857239
                                        || errorCode == 7201008
                                        || DynamicUrlProvider.isOfflineCode(errorCode)
                                        || DynamicUrlProvider.isLimitedCode(errorCode)) {
                                    return;
                                }
                                Map<String, String> extras = new HashMap<>(4);
                                extras.put("sid", mediaSource.getId() + "");
                                // Type 5 is reported as an HTTP error only when the source URL
                                // starts with http and a request URL was captured; otherwise it
                                // becomes a generic ijk error carrying the error code. Types other
                                // than 5, 0 and 6 send nothing.
                                if (rxPlayerException.getType() == 5) {
                                    if (requestState != null && StringUtils.startsWith(mediaSource.getUrl(), "http")
                                            && !TextUtils.isEmpty(requestState.url)) {
                                        extras.put("ijk_http_code", requestState.httpCode + "");
                                        extras.put("url", requestState.url);
                                        tracker.newEvent("audio_behavior", "ijk_http_error")
                                                .error(rxPlayerException.getTypeMessage(), rxPlayerException)
                                                .putExtras(extras)
                                                .report();
                                    } else {
                                        extras.put("ijk_error_code", "" + errorCode);
                                        if (requestState != null) {
                                            extras.put("url", requestState.url);
                                        }
                                        tracker.newEvent("audio_behavior", "ijk_error")
                                                .error(rxPlayerException.getTypeMessage(), rxPlayerException)
                                                .putExtras(extras)
                                                .report();
                                    }

                                } else if (rxPlayerException.getType() == 0) {
                                    extras.put("url_error_code", "" + errorCode);
                                    extras.put("url_error_msg", rxPlayerException.getMessage());
                                    tracker.newEvent("audio_behavior", "query_url_error")
                                            .error(rxPlayerException.getTypeMessage(), rxPlayerException)
                                            .putExtras(extras)
                                            .report();
                                } else if (rxPlayerException.getType() == 6) {
                                    tracker.newEvent("audio_behavior", "cdn_all_fail_error")
                                            .error(rxPlayerException.getTypeMessage(), rxPlayerException)
                                            .putExtras(extras)
                                            .report();
                                }
                            }
                        }
                    }, new RxErrorHandler("PlayerErrorStatistics"));
        }
    }

    static class NativeRequestState {
        String url;
        /**
         * -6789 marks an HTTP result not yet received; the open event only fills in a state still
         * holding it, so only the first open per URL is kept.
         */
        int httpCode = -6789;
        /**
         * Set when the state is created, which happens when the retry event sees a new URL, so
         * elapsedMillis measures from there to the open result.
         */
        long startTimeMillis = System.currentTimeMillis();
        long elapsedMillis;
        int errorCode;
    }

    private NativeRequestState requestState;

    @Override
    public boolean onNativeInvoke(int what, Bundle args) {
        switch (what) {
            case 2: {
                // 记录当前url第一次http打开的结果
                String url = args.getString("url", "");
                int httpOrigin = url.indexOf("http://");
                int httpsOrigin = url.indexOf("https://");
                String finalUrl = "";
                if (-1 != httpOrigin) {
                    finalUrl = url.substring(httpOrigin);
                } else if (-1 != httpsOrigin) {
                    finalUrl = url.substring(httpsOrigin);
                }

                if (requestState != null && finalUrl.equals(requestState.url) && requestState.httpCode == -6789) {
                    requestState.httpCode = args.getInt("http_code");

                    // An http_code of 0 leaves elapsedMillis at 0.
                    if (requestState.httpCode != 0) {
                        requestState.elapsedMillis = System.currentTimeMillis() - requestState.startTimeMillis;
                    }

                    requestState.errorCode = args.getInt("error");
                }
                break;
            }
            case 0x00020003: {
                int counter = args.getInt("retry_counter", -1);
                String url_local = extractUrl(args);

                // 新的url, 重新记录请求状态
                if (requestState == null ||
                        !(TextUtils.isEmpty(url_local) || url_local.equals(requestState.url))) {
                    // A null state, or a non-empty URL that differs from the stored one, starts
                    // fresh; breaking here returns true, so that retry goes ahead without the
                    // checks below.
                    requestState = new NativeRequestState();
                    requestState.url = url_local;
                    break;
                }

                // 只有http打开成功(2xx/3xx)时才继续重试
                if (requestState.httpCode == 0
                        || requestState.httpCode < 200 || requestState.httpCode >= 400) {
                    // This also stops retries for a state still at -6789, since that value is
                    // below 200.
                    return false;
                }

                // After more than 250 retries the player skips to the next track and retrying
                // stops.
                if (counter > 250) {
                    if (player != null) {
                        player.next();
                        return false;
                    }
                    if (ijkPlayer != null) {
                        ijkPlayer.stop();
                        return false;
                    }
                }

                // backoff the retry, max 10s.
                final int timeToSleep = Math.max(0, Math.min(50, counter) * 200);
                // Example: counter 3 sleeps 600 ms, counter 60 sleeps 10000 ms and counter -1
                // sleeps 0; the sleep blocks the calling thread.
                SystemClock.sleep(timeToSleep);
                return true;
            }
            default:
                break;
        }
        // Unhandled events and a fresh URL start both return true.
        return true;
    }

    // 截取从http://或https://开始的url部分
    private static String extractUrl(Bundle args) {
        // Same extraction as the open event, returning an empty string when the URL contains
        // neither scheme.
        String cdn_mapping_url = "", url_local = "";
        cdn_mapping_url = args.getString("url", "");
        int startHttp = cdn_mapping_url.indexOf("http://");
        int startHttps = cdn_mapping_url.indexOf("https://");
        if (-1 != startHttp) {
            url_local = cdn_mapping_url.substring(startHttp);
        } else if (-1 != startHttps) {
            url_local = cdn_mapping_url.substring(startHttps);
        }
        return url_local;
    }
}
