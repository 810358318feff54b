/*
 * Opens HTTP connections with both connect and read timeouts preset.
 */
package com.bilibili.lib.httpdns;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 创建设置了连接和读取超时(6秒)的{@link HttpURLConnection}
 */
public class HttpConnections {
    public static HttpURLConnection openConnection4(String url) throws IOException {
        // The cast needs an http or https URL; openConnection does not connect yet, so the
        // timeouts apply to the later connect and reads.
        HttpURLConnection httpConn = (HttpURLConnection) (new URL(url)).openConnection();
        httpConn.setConnectTimeout(6000);
        httpConn.setReadTimeout(6000);
        return httpConn;
    }
}
