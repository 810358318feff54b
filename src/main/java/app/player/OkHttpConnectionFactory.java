package app.player;

import app.player.era;

import com.bilibili.lib.okhttp.huc.OkHttpURLConnection;
import com.bilibili.lib.okhttp.huc.OkHttpsURLConnection;

import java.net.HttpURLConnection;
import java.net.URL;

final class OkHttpConnectionFactory {

    static HttpURLConnection open(URL url) {
        String protocol = url.getProtocol();
        HttpURLConnection result;
        if ("http".equals(protocol)) {
            result = new OkHttpURLConnection(url, era.getClient());
        } else if ("https".equals(protocol)) {
            result = new OkHttpsURLConnection(url, era.getClient());
        } else {
            throw new IllegalArgumentException("Unexpected protocol: " + protocol);
        }
        return result;
    }
}
