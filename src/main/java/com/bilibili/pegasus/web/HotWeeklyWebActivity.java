package com.bilibili.pegasus.web;

import android.support.annotation.NonNull;

import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;

import java.util.Map;

import tv.danmaku.bili.ui.webview.MWebActivity;

/**
 * The weekly recommendation page (http(s)://www.bilibili.com/h5/weekly-recommend): the app's web
 * page, whose script can also ask for the notification settings through the hot-weekly bridge.
 */
public class HotWeeklyWebActivity extends MWebActivity {

    @NonNull
    @Override
    protected Map<String, JsBridgeModuleFactoryV2> getJsObjects() {
        Map<String, JsBridgeModuleFactoryV2> modules = super.getJsObjects();
        modules.put("hotweekly", new HotWeeklyJsBridgeFactory(this));
        return modules;
    }
}
