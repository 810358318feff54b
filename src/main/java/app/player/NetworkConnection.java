/*
 * Runs one GET or POST described by a Request and fills an HttpResponse created reflectively from
 * the request's response class. Each execute call uses a fresh instance that opens a connection
 * through ConnectionFactory, applies options and headers, reads and decodes the body, then
 * disconnects. Failures are sent to CrashReporter and stored on the response instead of being
 * thrown. If a secure request that allows downgrade fails certificate validity, the same request
 * is sent again over plain http.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.commons.io.IoUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * HttpConnection and HttpsConnection
 */
public class NetworkConnection {

    private URL url;
    /**
     * Non-null only between open and disconnect; every helper checks for null, so a failed open
     * makes the later steps do nothing.
     */
    private HttpURLConnection connection;
    private String method;

    private NetworkConnection() {
    }

    @Nullable
    public static HttpResponse execute(Request request) {
        return execute(request, "GET");
    }

    @Nullable
    public static HttpResponse execute(Request request, String method) {
        // newInstance needs an accessible no-arg constructor, and the abstract HttpResponse itself
        // cannot be created; in that case the failure is reported and null is returned, so callers
        // must check for null.
        HttpResponse response = null;
        try {
            response = request.getResponseClass().newInstance();
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e);
        }
        if (response == null) {
            return null;
        }

        NetworkConnection connection = new NetworkConnection();
        // Methods are matched case-insensitively. Any other method sends nothing and returns the
        // response with status 0, so isSuccess is false.
        if ("GET".equalsIgnoreCase(method)) {
            connection.openGet(response, request);
            // This overrides the follow-redirects value set in openGet. It must run before
            // readResponse, because getResponseCode connects and HttpURLConnection rejects
            // settings made after that.
            connection.applyOptions(request);
            connection.applyHeaders(request);
            connection.readResponse(response);
        } else if ("POST".equalsIgnoreCase(method)) {
            connection.openPost(response, request);
            connection.readResponse(response);
        }

        Request redirect = toHttpRedirect(response, request);
        if (redirect != null) {
            response = execute(redirect, method);
        }

        return response;
    }

    /**
     * Returns null unless the certificate check, the downgrade flag and the https flag all hold.
     * toBuilder keeps headers, params and timeouts, and only the scheme changes.
     */
    private static Request toHttpRedirect(HttpResponse response, Request request) {
        Request redirect = null;
        // redirect normal https certificates failure to http
        if (response.isCertificateError() && request.isDowngradeAllowed() && request.isSecure()) {
            Request.Builder redirectBuilder = request.toBuilder();
            redirectBuilder.setUrl(request.getUrl().replace("https://", "http://"));
            redirect = redirectBuilder.build();
        }
        return redirect;
    }

    private void openGet(HttpResponse response, Request request) {
        try {
            if (connection != null) disconnect();
            // GET uses the full URL, so encoded params travel in the query string.
            url = new URL(request.getFullUrl());
            method = "GET";
            connection = ConnectionFactory.open(url);
            connection.setDoInput(true);
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(true);
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e);
            response.setException(e);
            disconnect();
        }
    }

    private void openPost(HttpResponse response, Request request) {
        OutputStream out = null;
        BufferedWriter writer = null;
        try {
            if (connection != null) disconnect();
            // POST uses the bare URL; its params are written as the body.
            url = new URL(request.getUrl());
            method = "POST";
            connection = ConnectionFactory.open(url);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod(method);
            connection.setInstanceFollowRedirects(true);
            // Options and headers are applied before getOutputStream, because that call connects.
            applyOptions(request);
            applyHeaders(request);
            String params = request.getEncodedParams();
            out = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(out));
            writer.write(params);
            writer.flush();
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e);
            response.setException(e);
            // After a failure the connection is null, so readResponse skips and the response keeps
            // the exception with status 0.
            disconnect();
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(writer);
        }
    }

    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    private void applyOptions(Request request) {
        if (connection != null) {
            connection.setInstanceFollowRedirects(request.isFollowRedirects());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setConnectTimeout(request.getConnectTimeout());
        }
    }

    private void applyHeaders(Request request) {
        if (connection != null) {
            Map<String, String> header = request.getHeaders();
            if (header.size() > 0) {
                for (String key : header.keySet()) {
                    connection.setRequestProperty(key, header.get(key));
                }
            }
        }
    }

    private void readResponse(HttpResponse response) {
        if (connection != null) {
            InputStream is = null;
            ByteArrayOutputStream os = null;
            try {
                // The status is stored before getInputStream, because HttpURLConnection throws
                // from getInputStream on error statuses; the code is then kept, the body stays
                // null and the exception is recorded.
                response.setStatusCode(connection.getResponseCode());
                is = connection.getInputStream();
                String contentEncoding = connection.getContentEncoding();
                if (!TextUtils.isEmpty(contentEncoding)) {
                    // Inflater(true) reads raw deflate without a zlib header. Encodings other than
                    // deflate and gzip are read as they are.
                    if (contentEncoding.equalsIgnoreCase("deflate")) {
                        is = new InflaterInputStream(is, new Inflater(true));
                    } else if (contentEncoding.equalsIgnoreCase("gzip")) {
                        is = new GZIPInputStream(is);
                    }
                }
                os = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;
                while ((read = is.read(buffer, 0, buffer.length)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.flush();
                response.setBody(os.toByteArray());
            } catch (IOException e) {
                CrashReporter.INSTANCE.reportException(e);
                response.setException(e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        CrashReporter.INSTANCE.reportException(e);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        CrashReporter.INSTANCE.reportException(e);
                    }
                }
                // Runs in finally, so each instance serves exactly one exchange.
                disconnect();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (connection != null) {
            Log.e("NetworkConnection", "Connection is not explicit closed!!!");
            disconnect();
        }
        super.finalize();
    }
}
