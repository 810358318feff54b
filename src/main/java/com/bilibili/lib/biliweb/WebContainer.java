/*
 * Declares what a web container supplies: uri opening, PvInfo message handling, callback
 * invocation, extra JSON info and dismissal.
 */
package com.bilibili.lib.biliweb;

import android.net.Uri;

import app.player.PvInfo;

import com.alibaba.fastjson.JSONObject;

public interface WebContainer {

    void openUri(Uri uri, boolean authorized);

    void handleMessage(PvInfo message);

    void invokeCallback(Object... args);

    JSONObject getExtraInfoContainerInfo();

    void dismiss();
}
