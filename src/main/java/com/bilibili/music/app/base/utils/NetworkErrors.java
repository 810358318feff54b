/*
 * Turns a network failure into a short toast. Timeouts, unreachable hosts or refused connections,
 * and SSL handshake failures each get their own message, and anything else, including null, gets a
 * generic one. Only the throwable itself is checked, not its cause.
 */
package com.bilibili.music.app.base.utils;

import android.content.Context;

import player.R;

import app.player.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

public class NetworkErrors {

    public static void showNetworkError(Context context, Throwable throwable) {
        if (throwable instanceof TimeoutException || throwable instanceof SocketTimeoutException) {
            ToastUtils.showShort(context, R.string.music_error_timeout);
        } else if (throwable instanceof UnknownHostException || throwable instanceof ConnectException) {
            ToastUtils.showShort(context, R.string.music_network_unavailable2);
        } else if (throwable instanceof SSLHandshakeException) {
            ToastUtils.showShort(context, R.string.music_network_ssl_handshake);
        } else {
            ToastUtils.showShort(context, R.string.music_error_other);
        }
    }

}
