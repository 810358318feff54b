/*
 * Retries image requests for one host against a list of alternative hosts when connecting fails or
 * times out, and reports each failure and any success that follows a retry. getInstance exposes a
 * single shared instance. intercept filters by host and by a settings switch.
 * interceptWithFallback then loops on chain.proceed and moves to the next list entry after each
 * connect failure or timeout. reportCdnResult sends timing, response size, status and CDN headers
 * for each reported attempt. No host is remembered between requests, so each request starts on its
 * own URL host.
 */
package app.player;

import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.api.DeviceIdStore;
import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.bili.AppSettings;

public class ImageHostFallbackInterceptor implements Interceptor {
	private static ImageHostFallbackInterceptor instance = new ImageHostFallbackInterceptor();

	public static ImageHostFallbackInterceptor getInstance() {
		return instance;
	}

	@Override
	public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl url = request.url();
		String host = url.host();
		if (!"i0.images.example".equalsIgnoreCase(host)) {
			return chain.proceed(request);
		}
		if (!AppSettings.isImageFallbackEnabled()) {
			return chain.proceed(request);
		}
		return interceptWithFallback(chain, request, generateRequestId());
	}

	private Response interceptWithFallback(Interceptor.Chain chain, Request request, String requestId) throws IOException {
		// A new list is fetched for every request.
		List<String> hosts = new ImageHostList().getHosts();
		// Set to 3 after a failure on the original host and to 5 after a failure on a fallback
		// host; its last value decides the success code.
		int errorStage = 0;
		String oldHost = null;
		// Starts at -1 so that the first retry uses element 0 of hosts.
		int i = -1;
		while (true) {
			// Reset on each attempt, so total_time in a report covers only that attempt.
			long requestTime = SystemClock.elapsedRealtime();
			try {
				Response response = chain.proceed(request);
				// A success on the first attempt returns with no report.
				if (oldHost != null) {
					int code = 0;
					// Example: the original host fails (stage 3) and hosts[0] answers, so the code
					// is 4; if hosts[0] also fails (stage 5) and hosts[1] answers, the code is 6.
					switch (errorStage) {
						case 3:
							code = 4;
							break;
						case 5:
							code = 6;
							break;
					}
					reportCdnResult(requestTime, code, null, response, oldHost, request.url(), requestId);
				}
				return response;
			} catch (IOException e) {
				if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
					if (oldHost == null) {
						errorStage = 3;
					} else {
						errorStage = 5;
					}
					// oldHost is null when the failure happens on the original host.
					reportCdnResult(requestTime, errorStage, encodeError(e), null, oldHost, request.url(), requestId);
					oldHost = request.url().host();
					i++;
					// Once every entry has failed, control falls through and the last exception is
					// rethrown; other IOExceptions go straight to the throw.
					if (i < hosts.size()) {
						HttpUrl url = request.url().newBuilder().host(hosts.get(i)).build();
						request = request.newBuilder().url(url).build();
						if (i >= hosts.size()) {
							return null;
						}
						continue;
					}
				}
				throw e;
			}
		}
	}

	private String generateRequestId() {
		String timeTick = String.valueOf(System.nanoTime());
		String did = DeviceIdStore.getDeviceId();
		return HashUtils.md5((TextUtils.isEmpty(did) ? "" : did) + timeTick);
	}

	private void reportCdnResult(long requestTime, int errorCode, String error, @Nullable Response response, String oldHost, HttpUrl url, String requestId) {
		String total_time = String.valueOf(SystemClock.elapsedRealtime() - requestTime);
		// OkHttp's contentLength gives -1 when the length is unknown; the field is null only when
		// there is no response or no body.
		String content_length = response != null && response.body() != null ? String.valueOf(response.body().contentLength()) : null;
		String response_code = response == null ? null : String.valueOf(response.code());
		// The free-data order state is read for each report and sent as "1" or "0".
		String isFreeCard = String.valueOf(FreeDataManager.getInstance().getOrderCondition(BiliContext.application()).enabled ? 1 : 0);
		String via = response == null ? null : response.header("Via");
		String xCache = response == null ? null : response.header("X-Cache");
		InfoEyesManager.getInstance().report(false, "001593",
				total_time,
				null,
				content_length,
				response_code,
				error,
				isFreeCard,
				via,
				xCache,
				url.toString(),
				String.valueOf(errorCode),
				oldHost,
				url.host(),
				requestId
		);
	}

	private String encodeError(Exception e) {
		return Uri.encode(e.getClass().getSimpleName() + ":" + e.getMessage());
	}
}
