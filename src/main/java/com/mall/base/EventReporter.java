/*
 * Lazily created singleton that forwards string-array events to InfoEyesManager under fixed event
 * ids. It takes the application and the test-environment flag from MallContext. Every reporting
 * method first reads the application's package name and does nothing when that name contains
 * "mall". The int-typed overloads choose the id from type 0 or 1 and drop any other type.
 */
package com.mall.base;

import android.content.Context;

import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.mall.base.context.MallContext;

public class EventReporter {

    private static volatile EventReporter instance;
    private Context context;

    private EventReporter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance, and the lock ensures that only one instance is created. MallContext must
     * already hold the application when this first runs.
     */
    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter(MallContext.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    @SuppressWarnings({"unchecked", "varargs"})
    public void onEvent(String... str) {
        // Takes the test flag from MallContext and reports under id 000221.
        onEvent(MallContext.isTestEnv(), str);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    public void onEvent(boolean testEvent, String... str) {
        if (!MallContext.getInstance().getApplication().getPackageName().contains("mall")) {
            InfoEyesManager.getInstance().report(testEvent, "000221", str);
        }
    }

    @SuppressWarnings({"unchecked", "varargs"})
    public void onPageEvent(String... str) {
        if (!MallContext.getInstance().getApplication().getPackageName().contains("mall")) {
            InfoEyesManager.getInstance().report(MallContext.isTestEnv(), "000220", str);
        }
    }

    @SuppressWarnings({"unchecked", "varargs"})
    public void onEvent(int type, String... str) {
        if (MallContext.getInstance().getApplication().getPackageName().contains("mall")) {
            return;
        }
        // For example, type 0 reports under 000221 and type 1 under 000225, while type 2 reports
        // nothing.
        if (type == 0) {
            InfoEyesManager.getInstance().report(MallContext.isTestEnv(), "000221", str);
        } else if (1 == type) {
            InfoEyesManager.getInstance().report(MallContext.isTestEnv(), "000225", str);
        }
    }

    @SuppressWarnings({"unchecked", "varargs"})
    public void onPageEvent(int type, String... str) {
        if (MallContext.getInstance().getApplication().getPackageName().contains("mall")) {
            return;
        }
        // Type 0 reports under 000220, type 1 under 000225, and any other type is ignored.
        if (type == 0) {
            InfoEyesManager.getInstance().report(MallContext.isTestEnv(), "000220", str);
        } else if (1 == type) {
            InfoEyesManager.getInstance().report(MallContext.isTestEnv(), "000225", str);
        }
    }

}
