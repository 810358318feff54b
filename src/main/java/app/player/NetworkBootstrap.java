/*
 * Sets up the shared networking stack: HttpDNS with hosts to pre-resolve from remote config, the
 * shared HTTP client's interceptors, dispatcher and network-change listener, and the process-wide
 * URL stream handler factory. prefetchHttpDns resolves a configured host list in the background
 * when HttpDNS exists and is enabled. The nested user agent interceptor rewrites the User-Agent
 * header on every request, appending a client token plus device, app, channel, version and network
 * fields.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.api.BiliConfig;
import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.commons.StringUtils;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.dblconfig.DblConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.httpdns.HttpDns;
import com.bilibili.lib.httpdns.HttpDnsConfig;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.report.biz.api.ReportDefaults;

public class NetworkBootstrap
{
	public NetworkBootstrap()
	{
	}
	
	public static void init(Context context)
	{
		Context appContext = context.getApplicationContext();
		// A "|"-separated host list, used when remote config has no "net.httpdns_list".
		String defaultHttpDnsList = "app.service.example|api.service.example";
		String[] httpDnsList = null;
		String listStr = (String) BLConfig.Companion.getValueConfig().get("net.httpdns_list", defaultHttpDnsList);
		// An empty config value leaves httpDnsList null, and that null goes to the builder as it
		// is.
		if (!TextUtils.isEmpty(listStr)) {
			httpDnsList = listStr.split("\\|");
		}
		HttpDnsConfig config = new HttpDnsConfig.Builder()
			.setPolicy(new HttpDnsManager2(DnsClientProvider.provide()))
			.setExecutor(OkRetroManager.getExecutor())
			.setPreResolveHosts(httpDnsList)
			.build();
		HttpDns.initialize(config);
		// A single helper both reacts to network changes and is handed to the client.
		final NetworkInfoHelper networkInfoHelper = new NetworkInfoHelper(appContext);
		NetworkMonitor.getInstance().addListener(networkType -> networkInfoHelper.onNetworkChanged());
		HttpClientHolder.getInstance()
			.with(new RequestParamInterceptor())
			.with(new Dispatcher(OkRetroManager.getExecutor()))
			.with(networkInfoHelper)
			.with(new UserAgentInterceptor())
			.with(new TrafficInterceptor())
			.with(new ConnectFallbackInterceptor())
			.with(FreeDataNetInterceptor.getInstance())
			.with(DblConfig.INSTANCE)
			.withCdn(new CdnInterceptor())
			.with(ReportDefaults.getListenerFactory());
		try { // throws an Error when a factory has already been set
			// Catching the Error lets init run more than once without crashing; the existing
			// factory stays in place.
			URL.setURLStreamHandlerFactory(new HttpUrlStreamHandlerFactory());
		} catch (Error error){
			BLog.w(error.getMessage(), error);
		}
		
	}
	
	public static void prefetchHttpDns()
	{
		final HttpDns httpDns = HttpDns.getInstance();
		// When HttpDNS is missing or disabled, nothing is queued.
		if (httpDns != null && httpDns.isEnabled())
		{
			bolts.Task.callInBackground(new Callable<Boolean>(){
			
					@Override
					public Boolean call() throws Exception
					{
						String defaultDnsHost = "app.service.example|api.service.example";
						String dnsList = (String) BLConfig.Companion.getValueConfig().get("net.httpdns_prefetch", defaultDnsHost);
						if (!TextUtils.isEmpty(dnsList))
						{
							String[] dnsArray = dnsList.split("\\|");
							if (dnsArray != null && dnsArray.length > 0)
							{
								// Copied into an ArrayList because Arrays.asList is fixed-size;
								// the configured hosts replace the pre-resolve list and are then
								// resolved in one batch.
								httpDns.setPreResolveHosts(new ArrayList<String>(Arrays.asList(dnsArray)));
								httpDns.resolveBatch(dnsArray);
							}
						}
						return true;
					}
				});
		}
	}
	
	private static int getNetworkType() {
        // Maps monitor type 1 to 2, type 2 to 1 and any other type to 0; the result is sent as the
        // network field.
        switch (NetworkMonitor.getInstance().getNetworkType()) {
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }
	
	private static class UserAgentInterceptor implements Interceptor {
		static final String MOBILE_HTTP_HEADER = "ClientDroid/5.47.0";
		/**
		 * Built from the base agent the first time a request has no User-Agent, then reused.
		 */
		static String userAgentCache;

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request request = chain.request();
			String previousUserAgent = request.header("User-Agent");
			String userAgent;
			// Three cases: no header gets the cached default; the game host, or a header that
			// already has the token, keeps its value; any other header gets the token appended, so
			// "Foo/1.0" becomes "Foo/1.0 ClientDroid/5.47.0".
			if (TextUtils.isEmpty(previousUserAgent)) {
				if (userAgentCache == null) {
					userAgentCache = sanitizeHeader(DefaultUserAgent.baseUserAgent + " ClientDroid/5.47.0");
				}
				userAgent = userAgentCache;
			} else if ("apigame.service.example".equals(request.url().host()) || StringUtils.contains(previousUserAgent, MOBILE_HTTP_HEADER)) {
				userAgent = null;
			} else {
				userAgent = previousUserAgent + " ClientDroid/5.47.0";
			}
			// Null stands for keeping the existing header as it is.
			if (userAgent == null) {
				userAgent = previousUserAgent;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(userAgent);
			sb.append(" os/android model/");
			sb.append(Build.MODEL);
			sb.append(" mobi_app/");
			sb.append(BiliConfig.getMobiApp());
			sb.append(" build/");
			sb.append(6010600);
			sb.append(" channel/");
			sb.append(BiliConfig.getChannel());
			sb.append(" innerVer/");
			sb.append(String.valueOf(Foundation.obtain().getAppInfo().getInternalVersionCode()));
			sb.append(" osVer/");
			sb.append(Build.VERSION.RELEASE);
			sb.append(" network/");
			sb.append(NetworkBootstrap.getNetworkType());
			userAgent = sb.toString();
			// header() replaces any existing User-Agent instead of adding a second one.
			return chain.proceed(request.newBuilder().header("User-Agent", userAgent).build());
		}

		/**
		 * Replaces every code point outside printable ASCII (32 to 126) with '?', so "Ab\tC"
		 * becomes "Ab?C", and a two-char surrogate pair becomes a single '?'. Nothing is copied
		 * until the first bad code point; the inner loop then rewrites the rest, leaving i at
		 * length so the outer loop ends.
		 */
		private static String sanitizeHeader(String value) {
			String result = value;
			int length = result.length();
			int i = 0;
			while (i < length) {
				int cp = result.codePointAt(i);
				if (cp <= 31 || cp >= 127) {
					Buffer out = new Buffer();
					out.writeUtf8(result, 0, i);
					out.writeUtf8CodePoint(63);
					i += Character.charCount(cp);
					while (i < length) {
						cp = result.codePointAt(i);
						out.writeUtf8CodePoint(cp > 31 && cp < 127 ? cp : 63);
						i += Character.charCount(cp);
					}
					result = out.readUtf8();
				} else {
					i += Character.charCount(cp);
				}
			}
			return result;
		}
	}
}
