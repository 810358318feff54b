/*
 * Provides an RxJava error callback that reports each error and logs it with a tag fixed at
 * creation. In test environments the tag also holds the app's stack frames from the point where
 * the action was created, which ties a report back to the subscribing code. handleError sends
 * every error to ErrorReporter2 and the log, and also posts it to Bugly's CrashReport unless it is
 * a null-data or listed network exception.
 */
package com.bilibili.music.app.base.rx;

import app.player.ErrorReporter2;

import com.bilibili.music.app.base.utils.MusicPreferences;
import com.bilibili.music.app.domain.NullResponseDataException;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLProtocolException;

import rx.functions.Action1;

import tv.danmaku.android.log.BLog;

public final class RxErrorAction implements Action1<Throwable> {
    private String tag;

    private RxErrorAction(String tag) {
        this.tag = tag;
    }

    /**
     * The tag starts with a fixed marker text, followed in test environments by the stack frames.
     */
    public static RxErrorAction create() {
        StringBuilder stringBuilder = new StringBuilder("Rx errorAction1 have not tag");
        // In test builds, record the app's own stack frames to locate where the action was created
        if (MusicPreferences.isTestEnvironment()) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (StackTraceElement ste : elements) {
                // Only frames whose class name contains com.bilibili are kept, which drops JVM,
                // Android and RxJava frames.
                if (ste.getClassName().contains("com.bilibili")) {
                    stringBuilder
                            .append(ste.toString())
                            .append("\n");
                }
            }
        }

        return new RxErrorAction(stringBuilder.toString());
    }

    public static RxErrorAction createWithTag(String tag) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (MusicPreferences.isTestEnvironment()) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (StackTraceElement ste : elements) {
                if (ste.getClassName().contains("com.bilibili")) {
                    stringBuilder
                            .append(ste.toString())
                            .append("\n");
                }
            }
        }
        // The caller's tag comes after any frames; outside test environments the tag is just the
        // given text.
        return new RxErrorAction(stringBuilder.append(tag).toString());
    }

    @Override
    public void call(Throwable throwable) {
        handleError(throwable);
    }

    public void handleError(Throwable throwable) {
        ErrorReporter2.report(throwable);
        BLog.e("AAA", tag + "rx onError :" + throwable.getMessage());
        // Null-data, socket, socket-timeout, SSL-protocol and unknown-host errors are only
        // reported and logged; any other error is wrapped in a RuntimeException carrying its
        // message and the tag, with the original as cause, and posted.
        if (!(throwable instanceof NullResponseDataException) &&
                !(throwable instanceof SocketException) &&
                !(throwable instanceof SocketTimeoutException) &&
                !(throwable instanceof SSLProtocolException) &&
                !(throwable instanceof UnknownHostException)) {
            CrashReport.postCatchedException(new RuntimeException(throwable.getMessage() + "\n RxOnErrorOccur \n" + tag, throwable));
        }
    }
}
