/*
 * Abstract BizContext that keeps the AppCallbacks it also hands to the superclass, so subclasses
 * can read them back; getTag defaults to an empty string.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Application;

public abstract class AppContext extends BizContext {

    private AppCallbacks callbacks;

    public AppContext(AppCallbacks callbacks, Application application, String guid, String buvid) {
        super(application, callbacks, guid, buvid);
        this.callbacks = callbacks;
    }

    public AppCallbacks getCallbacks() {
        return callbacks;
    }

    public String getTag() {
        return "";
    }
}
