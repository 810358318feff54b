package com.bilibili.base;

import android.app.Application;

/**
 * The running application, as {@link BiliContext} holds it from attach on.
 */
public final class AppHolder {
    private AppHolder() {
    }

    public static Application getApplication() {
        return BiliContext.getApplication();
    }
}
