/*
 * Samples a share of image requests to a set of image hosts and, for each sampled request, reports
 * timing, size, status, CDN headers and the connected server IP, whether the request succeeds or
 * throws. getInstance returns one shared instance. intercept reads the peer address when the chain
 * has a connection, then asks isSampledHost. It either passes the request through or wraps it in
 * fetchWithReport, which builds the field map and sends it as "track.cdn.img.track". Failures are
 * reported and then rethrown unchanged, so the outcome of a request is never altered.
 */
package app.player;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataManager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.AppSettings;

public class ImageLoaderNetworkInterceptor implements Interceptor {
	private static ImageLoaderNetworkInterceptor instance = new ImageLoaderNetworkInterceptor();

	public static ImageLoaderNetworkInterceptor getInstance() {
		return instance;
	}

	@Override
	public Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl url = request.url();
		String ip = null;
		// OkHttp gives a connection only to network interceptors; otherwise ip stays null and
		// cdn_ip is reported as null.
		if (chain.connection() != null) {
			ip = chain.connection().socket().getInetAddress().getHostAddress();
			BLog.d("ImageLoaderNetworkInterceptor", "ip = " + ip);
		}
		if (isSampledHost(url.host())) {
			return fetchWithReport(chain, request, ip);
		}
		return chain.proceed(request);
	}

	private Response fetchWithReport(Interceptor.Chain chain, Request request, String ip) throws IOException {
		long requestTime = SystemClock.elapsedRealtime();
		try {
			Response response = chain.proceed(request);
			reportTrack(requestTime, null, response, request.url(), ip);
			return response;
		} catch (IOException e) {
			// On failure, the encoded error fills msg and every field that depends on the response
			// is null.
			reportTrack(requestTime, encodeError(e), null, request.url(), ip);
			throw e;
		}
	}

	private boolean isSampledHost(String host) {
		boolean result = false;
		int rate = AppSettings.getSampleRate();
		// A rate of zero or below turns sampling off. Otherwise a request is picked when the draw
		// modulo rate is 0; with rate 100, draws of 0, 100 or 200 all pick it.
		if (rate > 0) {
			int rand = SeededRandom.nextRandomInt(rate) % rate;
			BLog.d("ImageLoaderNetworkInterceptor", "Random = " + rand);
			// String.matches anchors the whole host, so only i0 to i2 and s1 to s3 directly under
			// images.example qualify.
			if (rand == 0 && host != null && host.matches("((i[0-2])|(s[1-3]))\\.images\\.example")) {
				result = true;
			}
		}
		return result;
	}

	private void reportTrack(long requestTime, String error, @Nullable Response response, HttpUrl url, String ip) {
		EventReporter2.report(false, "track.cdn.img.track", buildReportParams(requestTime, error, response, url, ip));
	}

	@NotNull
	private HashMap<String, String> buildReportParams(long requestTime, String error, @Nullable Response response, HttpUrl url, String ip) {
		HashMap<String, String> map = new HashMap();
		long elapsedRealtime = SystemClock.elapsedRealtime();
		String total_time = String.valueOf(elapsedRealtime - requestTime);
		String content_length = response != null && response.body() != null ? String.valueOf(response.body().contentLength()) : null;
		String code = response == null ? null : String.valueOf(response.code());
		String isFreeCard = String.valueOf(FreeDataManager.getInstance().getOrderCondition(BiliContext.application()).enabled ? 1 : 0);
		String via = response == null ? null : response.header("Via");
		String xCache = response == null ? null : response.header("X-Cache");
		String xCacheWebcdn = response == null ? null : response.header("X-Cache-Webcdn");
		// The rate is read again at report time, so it can differ from the rate used to sample
		// this request.
		String sampleRate = String.valueOf(AppSettings.getSampleRate());
		map.put("total_time", total_time);
		map.put("queuing_time", null);
		map.put("content_length", content_length);
		map.put("code", code);
		map.put("msg", error);
		map.put("card_type", isFreeCard);
		map.put("via", via);
		map.put("x_cache", xCache);
		map.put("x_cache_webcdn", xCacheWebcdn);
		map.put("url", url.toString());
		map.put("sample_rate", sampleRate);
		map.put("signal", null);
		map.put("cdn_ip", ip);
		BLog.d("ImageLoaderNetworkInterceptor", "Report map: " + map.toString());
		return map;
	}

	private String encodeError(Exception e) {
		return Uri.encode(e.getClass().getSimpleName() + ":" + e.getMessage());
	}
}
