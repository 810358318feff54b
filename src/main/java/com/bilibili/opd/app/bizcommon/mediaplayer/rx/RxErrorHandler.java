/*
 * Error callback for Rx subscriptions. In the test environment it rethrows each error; otherwise
 * it reports the error to Bugly with its tag in the message.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.music.app.base.utils.MusicPreferences;
import com.tencent.bugly.crashreport.CrashReport;

import rx.functions.Action1;

public class RxErrorHandler implements Action1<Throwable> {

    private final String tag;

    /**
     * In the test environment the com.bilibili frames of the stack are captured when the handler
     * is built, so the tag shows where the subscription was set up, not where the error happened.
     */
    public RxErrorHandler(String tag) {
        StringBuilder builder = new StringBuilder(tag);
        if (MusicPreferences.isTestEnvironment()) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : trace) {
                String className = element.getClassName();
                if (className.contains("com.bilibili")) {
                    builder.append("\n").append(element.toString());
                }
            }
        }
        builder.append("\n");
        this.tag = builder.toString();
    }


    @Override
    public void call(Throwable throwable) {
        report(throwable);
    }

    public void report(Throwable e) {
        if (MusicPreferences.isTestEnvironment()) {
            throw new RuntimeException("RxStreamOnErrorOccur", e);
        } else {
            String msg = e.getMessage() +"\n RxStreamOnErrorOccur \n"+ this.tag;
            CrashReport.postCatchedException(new RuntimeException(msg, e));
        }
    }

}
