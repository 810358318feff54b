/*
 * Retries requests to one API host against a list of other domains when connecting fails or times
 * out, and sends report events before the first attempt, after each such failure and after
 * success. intercept filters by host and by a settings switch, then interceptWithFallback rewrites
 * the request URL and loops on chain.proceed. A host that answers after at least one failure is
 * kept in currentHost under a read-write lock, and later requests start on it instead of their own
 * host.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.api.DeviceIdStore;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.bili.AppSettings;

/**
 * 提供一种回落连接机制，在发生ConnectException或SocketTimeoutException时，依次换用后备域名重试
 */
public class ConnectFallbackInterceptor implements Interceptor {
	/**
	 * Guards currentHost, which concurrent calls through the same interceptor instance read and
	 * update.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	/**
	 * Null until a fallback succeeds; after that, every filtered request is sent to this host
	 * first.
	 */
	private String currentHost = null;

    public ConnectFallbackInterceptor() {
    }

    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        String host = url.host();
        //只对主站API域名开启
        if (!"app.service.example".equalsIgnoreCase(host)) {
            return chain.proceed(request);
        }
        //开关
        if (!AppSettings.isConnectFallbackEnabled()) {
            return chain.proceed(request);
        }

        // One id per intercepted request, so every report event for its attempts carries the same
        // id.
        String requestId = generateRequestId();
        return interceptWithFallback(chain, request, requestId);
    }

    private Response interceptWithFallback(Interceptor.Chain chain, Request request, String requestId) throws IOException {
        Response response = null;
        // Read once per request, so the domain list and the failure and success codes stay the
        // same for all attempts of this request.
        boolean useBackupDomain = AppSettings.isCdnDomainSourceEnabled();
        // Never null: a null list from the source becomes empty, and with fewer than two entries
        // the first connect failure or timeout is rethrown.
        List<String> domainList = getHostList(useBackupDomain);


        String localHost = getCurrentHost();
        if (localHost != null) {
            HttpUrl url = request.url().newBuilder().host(localHost).build();
            request = request.newBuilder().url(url).build();
        }

        //打入第一个点
        reportFallback(null, request.url(), requestId, null, 1);

        int length = domainList.size();
        int fallbackIndex = 0;
        String preFix = null;
        IOException ioException = null;
            while (true) {
                try {
                    // The break is the only way out of the loop with a response; every other exit
                    // rethrows.
                    response = chain.proceed(request);
                    break;
                } catch (IOException e) {
                    // Any other IOException is rethrown at once, with no report and no host
                    // change.
                    if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
                        ioException = e;
                    } else {
                        throw e;
                    }
                    // preFix is null for the first failure, and after that it is the host that
                    // failed on the previous attempt.
                    reportFallback(preFix, request.url(), requestId, encodeError(e), useBackupDomain ? 3 : 5);
                    //新的preFix
                    preFix = request.url().host();
                    // The first retry uses element 1, so element 0 is never a retry target.
                    // Example with three entries: the request tries its starting host, then entry
                    // 1, then entry 2; when entry 2 fails, fallbackIndex is 2, 2 < 2 is false, and
                    // the last exception is rethrown.
                    if (fallbackIndex < length - 1) {
                        String newHost = domainList.get(++fallbackIndex);
                        HttpUrl url = request.url().newBuilder().host(newHost).build();
                        request = request.newBuilder().url(url).build();
                        if (fallbackIndex >= length) {
                            return null;
                        }
                    } else {
                        throw ioException;
                    }
                }
            }
            // preFix stays null only when the first attempt succeeded.
            if (preFix == null) {
                reportFallback(null, request.url(), requestId, null, 2);
            } else {
                // Only a success that follows at least one failure reports the failed host and
                // stores the host that answered.
                reportFallback(preFix, request.url(), requestId, null, useBackupDomain ? 4 : 6);
                setCurrentHost(request.url().host());
            }

        return response;
    }

    /**
     * 埋点上报
     */
    private void reportFallback(String preFix, HttpUrl url, String requestId, String errorMsg, int errorCode) {
        // Positional fields for event "000389". The full URL and the path are URI-encoded, and the
        // IP comes from resolving the host at report time.
        InfoEyesManager.getInstance().report(false, "000389",
                Uri.encode(url.toString()),//url
                url.scheme(),
                url.host(),
                Uri.encode(url.encodedPath()),
                null,
                NetworkInfoHelper.resolveHost(url.host()),//ip
                null,
                null,
                null,
                null,
                String.valueOf(errorCode),//error_code
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                requestId, //requestid
                errorMsg,
                preFix,
                url.host()
        );
    }

    /**
     * 生成请求id
     */
    private String generateRequestId() {
        String timeTick = String.valueOf(System.nanoTime());
        String did = DeviceIdStore.getDeviceId();
        // Hashes the device id, or an empty string when there is none, together with the current
        // nanoTime, so two calls get different ids only when their nanoTime values differ.
        return HashUtils.md5((TextUtils.isEmpty(did) ? "" : did) + timeTick);
    }

    @NonNull
    private List<String> getHostList(boolean useBackupDomain) {
        // A new source object is made on every request, and the flag decides which source supplies
        // the list.
        List<String> domains = (useBackupDomain ? new CdnDomainFetcher() : new DefaultCdnDomainSource()).getDomains();
        return domains == null ? new ArrayList<String>() : domains;
    }

    private String encodeError(IOException e) {
        // The simple class name and the message are joined by a colon and URI-encoded so they fit
        // in one report field; a null message appears as "null".
        return Uri.encode(e.getClass().getSimpleName() + ":" + e.getMessage());
    }

    private String getCurrentHost() {
        lock.readLock().lock();
        try {
            return currentHost;
        } finally {
            lock.readLock().unlock();
        }
    }

    private void setCurrentHost(@NonNull String currentHost) {
        // Checks under the read lock first, so an unchanged host never takes the write lock.
        if (currentHost.equals(getCurrentHost())) {
            return;
        }
        lock.writeLock().lock();
        try {
            this.currentHost = currentHost;
        } finally {
            lock.writeLock().unlock();
        }
    }

}
