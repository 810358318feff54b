package com.bilibili.bililive.videoliveplayer.net;

import android.content.Context;

import com.bilibili.api.ClientIdStore;

/** The device's client id that a sent gift carries: the process's {@link ClientIdStore} id. */
final class ClientIdHelper {
    private ClientIdHelper() {
    }

    static String getClientId(Context context) {
        return ClientIdStore.getClientId();
    }
}
