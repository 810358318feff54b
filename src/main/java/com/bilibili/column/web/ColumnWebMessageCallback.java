/*
 * Adapts a WebContainer to PvInfoBridge.PvInfoCallback by passing every PvInfo straight to the
 * container's handleMessage. Because the constructor is private, instances come only from the
 * static create method.
 */
package com.bilibili.column.web;

import app.player.PvInfo;
import app.player.PvInfoBridge;

import com.bilibili.lib.biliweb.WebContainer;

final class ColumnWebMessageCallback implements PvInfoBridge.PvInfoCallback {

    private final WebContainer delegate;

    static PvInfoBridge.PvInfoCallback create(WebContainer delegate) {
        return new ColumnWebMessageCallback(delegate);
    }

    private  ColumnWebMessageCallback(WebContainer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onPvInfo(PvInfo pvInfo) {
        this.delegate.handleMessage(pvInfo);
    }
}
