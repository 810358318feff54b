/*
 * Keeps proxy rules in local storage. A delayed background task downloads the rule list as JSON
 * and stores each parsed rule, with its regex and host encrypted by RuleCipher. Reading reverses
 * this: it loads the stored value for a type, checks its code and status, decrypts the two fields
 * and parses a ProxyRule. Failed downloads are retried at once, and once the attempts run out all
 * stored rule statuses are reset; a single rule that fails to parse resets only its own type.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.fd_service.FDException;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.storage.BiliStorageHelper;

import java.util.ArrayList;

/**
 * 流量规则管理类
 */

class ProxyRulesManager {

    /**
     * Attempts left for the current refresh. It is shared by the recursive retries and restored to
     * 3 after a success or after the attempts run out.
     */
    private static int retryCount = 3;

    static void applyRules(ArrayList<ProxyRule> rules) {
        saveRules(rules);
    }

    /**
     * Runs on the handler numbered 2 one second after the call. A null or empty result stores
     * nothing.
     */
    static void refreshRulesDelayed() {
        HandlerFactory.getHandler(2)
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applyRules(loadRulesWithRetry());
                    }
                }, 1000l);
    }

    /**
     * Trace with 3 attempts: a failure leaves 2 and retries, a second failure leaves 1 and
     * retries, and a third failure leaves 0, so statuses are reset and null is returned. Retries
     * follow each other with no delay.
     */
    private static ArrayList<ProxyRule> loadRulesWithRetry() {
        ArrayList<ProxyRule> freeDataRules = null;
        try {
            freeDataRules = fetchRules();
            retryCount = 3;
        } catch (Exception e) {
            FreeDataConfigs.getLogger()
                    .error("FreeData-ProxyRulesManager", e.getMessage());
            if (--retryCount > 0) {
                freeDataRules = loadRulesWithRetry();
            } else {
                hasStoredRules(AppHolder.getApplication());
                retryCount = 3;
            }
        }
        return freeDataRules;
    }

    /**
     * Blocking network call, so it runs off the main thread. A non-zero code throws FDException
     * 3014. An entry that throws FDException while parsing is skipped and its type's stored status
     * is reset, but any other exception ends the whole fetch.
     */
    @WorkerThread
    static ArrayList<ProxyRule> fetchRules() throws Exception {
        String url = "https://rules-cdn.example/rule.json";
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).get().build();
        String body = HttpClientHolder.getInstance()
                .getClient()
                .newCall(request)
                .execute()
                .body().string();
        FreeDataConfigs.getLogger()
                .info("FreeData-ProxyRulesManager", "request result = %s ", body);
        JSONObject object = JSON.parseObject(body);
        int code = object.getIntValue("code");
        if (code == 0) {
            JSONArray ruleArray = object.getJSONArray("data");
            ArrayList<ProxyRule> rules = new ArrayList<>();
            for (int i = 0; i < ruleArray.size(); i++) {
                JSONObject ruleJsonObj = ruleArray.getJSONObject(i);
                try {
                    ProxyRule rule = ProxyRule.parseRule(ruleJsonObj);
                    rules.add(rule);
                } catch (FDException e) {
                    FreeDataConfigs.getLogger().error("FreeData-ProxyRulesManager", e.toString());
                    int type = ruleJsonObj.getIntValue("type");
                    hasStoredRule(AppHolder.getApplication(), type);
                }
            }
            return rules;
        } else {
            // code 错误,直接抛错
            throw new FDException(3014
                    , " response code = " + code);
        }
    }

    /**
     * A null or empty list leaves storage as it was. Otherwise regex and host are stored
     * encrypted, while type and version are stored as they are.
     */
    private static void saveRules(ArrayList<ProxyRule> rules) {
        if (rules == null || rules.size() == 0) {
            FreeDataConfigs.getLogger().warn("FreeData-ProxyRulesManager", "rule list is empty!");
            return;
        }
        Context context = AppHolder.getApplication();
        for (ProxyRule rule : rules) {
            BiliStorageHelper.insertRule(context
                    , RuleCipher.encrypt(rule.getRegex())
                    , RuleCipher.encrypt(rule.getHost())
                    , rule.getType()
                    , rule.getVersion());
        }
    }

    /**
     * Only types 1 to 3 are supported; any other type throws FDException 3020. Returns null when
     * nothing is stored, or when the stored JSON lacks code 0 or a positive status.
     */
    @Nullable
    static ProxyRule loadStoredRule(Context context, int type) throws Exception {
        switch (type) {
            case 1:
            case 2:
            case 3:
                String value = BiliStorageHelper.queryRule(context, type);
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                JSONObject object = JSONObject.parseObject(value);
                // code 不为 0 或 status 不大于 0 则存储的值无效,直接返回
                if (object == null || !object.containsKey("code")
                        || object.getIntValue("code") != 0
                        || object.getIntValue("status") <= 0) {
                    return null;
                }
                JSONObject obj = decryptRuleFields(object);
                return ProxyRule.parseRule(obj);
            default:
                throw new FDException(3020
                        , "type not support");
        }
    }

    /**
     * Modifies the given object in place. Missing fields throw 3022; since RuleCipher.decrypt
     * returns an empty string on failure, a bad ciphertext throws 3024.
     */
    private static JSONObject decryptRuleFields(JSONObject object) throws Exception {
        String regex = object.getString("regrex");
        String host = object.getString("host");
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(host)) {
            throw new FDException(3022
                    , "value = " + object.toString());
        }
        regex = RuleCipher.decrypt(regex);
        host = RuleCipher.decrypt(host);
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(host)) {
            throw new FDException(3024
                    , "value = " + object.toString()
                    + "regrex = " + regex
                    + "plain host = " + host);
        }
        object.put("regrex", regex);
        object.put("host", host);
        return object;
    }

    /**
     * Resets the status of every stored rule rather than querying it, and returns the storage
     * helper's result.
     */
    static boolean hasStoredRules(Context context) {
        return BiliStorageHelper.resetAllRuleStatus(context);
    }

    /**
     * Resets the stored status of the one given type only.
     */
    static boolean hasStoredRule(Context context, int type) throws FDException {
        return BiliStorageHelper.resetRuleStatus(context, type);
    }

}
