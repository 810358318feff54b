package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import com.alibaba.fastjson.JSONObject;

import app.player.HybridBridge;
import app.player.JsResult2;

/**
 * The page that hosts a hybrid JS bridge: it answers the page's native calls and sends their
 * results back to the page's callbacks.
 */
public interface WebHost extends HybridBridge {
    boolean isFinished();

    JsResult2 handleRequest(HybridRequest request, JSONObject json);
}
