/*
 * A single shared store for cached mall home data and some home flags kept in PreferenceStore.
 * saveHomeData saves the router config's "homeData" section as JSON on a background handler.
 * getCacheTimestamp reads the timestamp back out of that saved copy, and getEntryList parses the
 * entry list from a separate V2 key. On bad or missing data the readers return 0, null or false
 * instead of throwing.
 */
package com.mall.ui.home2;

import android.text.TextUtils;

import app.player.ConfigProvider;
import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.PreferenceStore;

import com.alibaba.fastjson.JSONObject;
import com.mall.base.context.MallContext;
import com.mall.domain.home2.bean.HomeEntryListBean;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class HomeDataCache {

    private volatile static HomeDataCache instance;  //静态的DataCache类型的属性

    /**
     * Uses double-checked locking: the volatile field makes an instance created inside the lock
     * visible to threads that skip the lock.
     */
    public static HomeDataCache getInstance() {
        if (instance == null) {
            synchronized (HomeDataCache.class){
                if (instance == null){
                    instance = new HomeDataCache();  //实例化该单例
                }
            }
        }
        return instance;   //返回该实例
    }

    /**
     * Assigned on the handler thread each time saveHomeData runs.
     */
    private ConfigProvider homeData;

    public void saveHomeData() {

        // Runs asynchronously, so a getCacheTimestamp call right after this can still see the
        // older copy. A null section or empty JSON leaves the stored value unchanged, and any
        // failure is reported instead of thrown.
        HandlerFactory.post(3, () -> {
            try {
                homeData = MallContext.getInstance().createRouter().getConfig();
                JSONObject node = homeData.getSection("homeData");
                if (node != null) {
                    String bean = node.toJSONString();
                    if (!TextUtils.isEmpty(bean)) {
                        PreferenceStore.getInstance().putString("MALL_HOME_VO_DATA_KEY", bean);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter2.report(e);
            }
        });
    }

    /**
     * Returns 0 when nothing is stored, when the JSON has no "timestamp", or when parsing fails.
     */
    public long getCacheTimestamp() {
        try {
            String jsonData = PreferenceStore.getInstance().getString("MALL_HOME_VO_DATA_KEY", null);
            if (!TextUtils.isEmpty(jsonData)) {
                JSONObject data = JSONObject.parseObject(jsonData);
                if (data != null && data.containsKey("timestamp")) {
                    return data.getLong("timestamp");
                }
            }
        } catch (Throwable e) {
            ErrorReporter2.report(e);
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, when the V2 key is missing, has no usable "entryList", or
     * fails to parse.
     */
    public List<HomeEntryListBean> getEntryList() {
        String jsonDataV2 = PreferenceStore.getInstance().getString("MALL_HOME_VO_DATA_KEY_V2", null);
        List entryList = null;
        if (!TextUtils.isEmpty(jsonDataV2)) {
            try {
                JSONObject data = JSONObject.parseObject(jsonDataV2);
                if (data != null && data.containsKey("entryList")) {
                    String entryListStr = data.getString("entryList");
                    if (!TextUtils.isEmpty(entryListStr)) {
                        entryList = JSONObject.parseArray(entryListStr, HomeEntryListBean.class);
                    }
                }
            } catch (Exception e) {
                BLog.e("JSONObject.parseArray home entry Exception!");
            }
        }
        return entryList;
    }

    public void setAbTestValue(Boolean abtest) {
        try {
            PreferenceStore.getInstance().putBoolean("HOME_AB_TEST_VALUE", abtest);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * Acts as a one-time flag: the first call returns the default true and stores false, so later
     * calls return false. If the read itself fails, it returns false.
     */
    public boolean checkAndClearBottomTips() {
        boolean showBottomTips = false;
        try {
            showBottomTips = PreferenceStore.getInstance().getBoolean("HOME_BOTTOM_TIPS_SHOW", true);
            if (showBottomTips) {
                PreferenceStore.getInstance().putBoolean("HOME_BOTTOM_TIPS_SHOW", false);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return showBottomTips;
    }

}
