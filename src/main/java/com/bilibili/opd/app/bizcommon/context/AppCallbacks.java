/*
 * Gives the foreground callback an app-level type that AppContext requires.
 */
package com.bilibili.opd.app.bizcommon.context;

public interface AppCallbacks extends ActivityStateDispatcher.ForegroundCallback {
}
