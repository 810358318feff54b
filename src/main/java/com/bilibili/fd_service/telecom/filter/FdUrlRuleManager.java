/*
 * Keeps one lazily built FdUrlEngine per carrier key "cu", "ct" or "cm", each filled from a stored
 * JSON array of rules under that key with a leading underscore. getEngine and reload are
 * synchronized on the single instance, so building and reloading do not interleave. reload
 * refreshes only engines that already exist, because an engine not yet built reads storage when it
 * is first requested.
 */
package com.bilibili.fd_service.telecom.filter;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.storage.TfStorageHelper;

import java.util.List;

public class FdUrlRuleManager {

    private FdUrlEngine cuEngine;
    private FdUrlEngine ctEngine;
    private FdUrlEngine cmEngine;

    private FdUrlRuleManager() {
    }

    public static FdUrlRuleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * JVM class initialization creates INSTANCE on the first getInstance call.
     */
    public static class SingletonHolder {
        public static final FdUrlRuleManager INSTANCE = new FdUrlRuleManager();
    }

    public synchronized void reload() {
        if (cuEngine != null) {
            cuEngine.setRules(loadRules("_cu"));
        }
        if (ctEngine != null) {
            ctEngine.setRules(loadRules("_ct"));
        }
        if (cmEngine != null) {
            cmEngine.setRules(loadRules("_cm"));
        }
    }

    public synchronized FdUrlEngine getEngine(String isp) {
        switch (isp) {
            case "cu":
                if (cuEngine == null) {
                    cuEngine = new FdUrlEngine(loadRules("_cu"));
                }
                return cuEngine;
            case "ct":
                if (ctEngine == null) {
                    ctEngine = new FdUrlEngine(loadRules("_ct"));
                }
                return ctEngine;
            case "cm":
                if (cmEngine == null) {
                    cmEngine = new FdUrlEngine(loadRules("_cm"));
                }
                return cmEngine;
            default:
                // Any other key, including an upper-case "CU", throws instead of returning an
                // engine.
                throw new IllegalStateException("Error arg exception");
        }
    }

    private List<FdUrlRule.RuleBean> loadRules(String key) {
        String json = TfStorageHelper.queryColumn(BiliContext.getApplication(), key);
        // The stored text is parsed as a list of RuleBean objects for the engine.
        return JSON.parseArray(json, FdUrlRule.RuleBean.class);
    }
}
