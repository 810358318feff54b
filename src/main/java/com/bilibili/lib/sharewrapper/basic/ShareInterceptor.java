/*
 * Contract for share handlers: canHandle decides whether to take a media name, and share performs
 * it and reports through the callback.
 */
package com.bilibili.lib.sharewrapper.basic;

import android.os.Bundle;

import com.bilibili.lib.sharewrapper.ShareCallbacks;

public interface ShareInterceptor {

    boolean canHandle(String media);

    void share(String media, Bundle extras, ShareCallbacks.ShareCallback callback);

}
