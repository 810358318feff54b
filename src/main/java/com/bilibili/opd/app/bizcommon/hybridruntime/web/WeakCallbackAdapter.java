/*
 * Passes a handler's result back to the bridge through a weak reference, so that a pending
 * callback does not keep the bridge reachable. The callback info is held strongly and is sent
 * along with the result.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import app.player.HybridBridge;
import app.player.HybridHandler;
import app.player.JsResult2;

import java.lang.ref.WeakReference;

class WeakCallbackAdapter implements HybridHandler.ResultCallback {
    private HybridBridge.CallbackInfo listener;
    private WeakReference<HybridBridge> owner;

    WeakCallbackAdapter(HybridBridge.CallbackInfo callbackInfo, HybridBridge bridge) {
        super();
        this.listener = callbackInfo;
        this.owner = new WeakReference<HybridBridge>(bridge);
    }

    @Override
    public void onResult(JsResult2 result) {
        // If the bridge has already been collected, the result is dropped without error.
        HybridBridge bridge = this.owner.get();
        if(bridge != null) {
            bridge.sendResult(this.listener, result);
        }
    }
}
