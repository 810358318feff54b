/*
 * Resolves one hostname over HTTP DNS. It builds an encrypted query URL through DnsRequestUtils,
 * requests it up to three times, and decrypts the reply into an HttpDnsResult. When run as an
 * AsyncTask, it stores the first returned IP in the resolver's cache and then removes itself from
 * the resolver's task map. fetchRecord is the synchronous path: it fills a DnsRecord and a quality
 * report Event, which getReport exposes afterwards. Each fetch method sets the url field before
 * requestWithRetry reads it.
 */
package app.player;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bilibili.httpdns.bean.DomainInfo;
import com.bilibili.httpdns.bean.HttpDnsResult;
import com.bilibili.lib.httpdns.DnsRecord;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DnsLookupTask extends AsyncTask<Void, Void, String> {
    /**
     * Set in the constructor only.
     */
    private DnsLookupState state;
    private String hostname;
    private DnsResolver resolver;
    /**
     * One event per task, filled in by requestWithRetry, decryptResponse and fetchRecord, so
     * several fetches on one task write into the same event.
     */
    private HttpDNSApiQualityReporter.Event report;
    /**
     * Holds the last query URL built; it stays null if the first attempt to build one failed.
     */
    private URL url;

    public DnsLookupTask(DnsResolver resolver, String hostname) {
        this.resolver = resolver;
        state = new DnsLookupState();
        this.hostname = hostname;
        report = new HttpDNSApiQualityReporter.Event();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Runs on a pool thread and blocks for up to three attempts, with one-second pauses after
        // failures.
        List<String> ipList = fetchIpList();
        if (ipList != null && ipList.size() > 0) {
            DomainInfo domainInfo = new DomainInfo();
            domainInfo.domain = hostname;
            if (null != url) {
                domainInfo.url = url.toString();
            }
            // The resolver compares this timestamp against its 180000 ms freshness window.
            domainInfo.beginTime = System.currentTimeMillis();
            // Only the first IP is kept; the rest of the list is dropped.
            domainInfo.ip = ipList.get(0);
            resolver.getCache().put(hostname, domainInfo);
        }
        // The hostname goes to onPostExecute so the matching task-map entry is removed whether or
        // not the lookup succeeded.
        return hostname;
    }

    @Override
    protected void onPostExecute(String s) {
        // Removing the entry lets a later refreshAsync start a new task for this host.
        removeTask(s);
    }

    protected void removeTask(String host) {
        resolver.getTasks().remove(host);
    }

    @Nullable
    public List<String> fetchIpList() {
        // Provider 0 selects the default key config, used both to encrypt the domain and to
        // decrypt the reply.
        final String urlText = DnsRequestUtils.buildUrl(hostname, 0);
        try {
            url = new URL(urlText);
        } catch (MalformedURLException e) {
            ErrorLogger2.log(e);
            // Every failure returns null rather than an empty list, so callers check for both.
            return null;
        }
        try {
            HttpDnsResult result = requestWithRetry(0);
            return result == null ? null : result.ips;
        } catch (InterruptedException e) {
            ErrorLogger2.log(e);
            // restore interruption
            Thread.currentThread().interrupt();
            return null;
        }
    }

    @Nullable
    public DnsRecord fetchRecord() {
        // Measured with elapsedRealtime so that wall-clock changes do not skew timeCost.
        final long startTime = SystemClock.elapsedRealtime();
        report.httpDnsIp = "119.29.29.29";
        DnsRecord record = new DnsRecord();
        record.accountId = "tencent";
        record.host = hostname;
        try {
            final String urlText = DnsRequestUtils.buildUrl(hostname, 1);
            url = new URL(urlText);
            HttpDnsResult result = requestWithRetry(1);
            // The finally block still records the attempt on this early return.
            if (result == null) {
                return null;
            }
            record.ips = result.ips;
            record.ttl = result.ttl;
            return record;
        } catch (MalformedURLException e) {
            ErrorLogger2.log(e);
            // ignore
        } catch (InterruptedException e) {
            ErrorLogger2.log(e);
            // restore interruption
            Thread.currentThread().interrupt();
        } finally {
            // This runs on success and failure alike, so a failed lookup still shows up in the
            // report without ips set by this method.
            report.records.add(record);
            report.timeCost = SystemClock.elapsedRealtime() - startTime;
        }
        return null;
    }


    public HttpDNSApiQualityReporter.Event getReport() {
        return report;
    }

    @Nullable
    private HttpDnsResult requestWithRetry(int provider) throws InterruptedException {
        InputStream is = null;
        HttpURLConnection con = null;
        HttpDnsResult result = null;
        int maxTry = 3;
        while (--maxTry >= 0) {
            try {
                con = openConnection(url);// 请求连接
                int e = con.getResponseCode();
                switch (e) {
                    case HttpURLConnection.HTTP_OK:
                        report.httpCode = HttpURLConnection.HTTP_OK;
                        report.throwable = null;
                        is = con.getInputStream();// 获取输入流

                        // A decryption failure yields an empty string, which is still handed to
                        // HttpDnsResult.parse.
                        result = HttpDnsResult.parse(DnsRequestUtils.decryptResponse(is, provider, report));
                        return result;
                    default:
                        report.httpCode = e;
                        report.throwable = new Exception("http status code " + e);
                        Thread.sleep(1000L);
                }
            } catch (IOException e) {
                report.httpCode = -1;
                report.throwable = e;
                ErrorLogger2.log(e);
                Thread.sleep(1000L);
            } finally {
                // Also runs after the return above, so the connection and stream are released
                // before the result reaches the caller.
                closeConnection(con);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        ErrorLogger2.log(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Redirects are not followed, so a 3xx reply is treated like any other non-200 status and
     * retried.
     */
    public HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = null;
        if (null != url) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Six-second connect and read limits bound each attempt.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setInstanceFollowRedirects(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
        }
        return connection;
    }

    public void closeConnection(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

}
