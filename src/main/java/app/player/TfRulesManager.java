/*
 * Loads URL rewriting rules for three operators into local storage, then reloads FdUrlRuleManager.
 * One second after requestRules, a task on HandlerFactory handler 2 reads the "tf_rules" A/B
 * experiment. Its JSON is saved when nothing is stored yet or when its version is higher than the
 * stored one. If the experiment is not hit, has no variable, or its JSON fails to parse, the
 * bundled tf_rules.json asset is saved instead, but only when the stored version is 0. The rule
 * manager is reloaded at the end on every run.
 */
package app.player;

import android.app.Application;
import android.content.Context;

import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestHandle;
import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataConfigs;
import com.bilibili.fd_service.storage.TfStorageHelper;
import com.bilibili.fd_service.telecom.filter.FdUrlRuleManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class TfRulesManager {
    public static void requestRules() {
        FreeDataConfigs.getLogger().info("freerule", "获取电信免流规则...");
        HandlerFactory.getHandler(2).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean useLocal = false;

                TestHandle handle = AbTestManager.getExperiment("tf_rules");

                Application application = BiliContext.getApplication();
                if (handle.isHit() && handle.getVariable() != null) {
                    String value = handle.getVariable().getValue();
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        // getInt throws JSONException when version is missing or not a number,
                        // which sends this run to the asset fallback.
                        int version = jsonObject.getInt("version");

                        int oldVersion = TfStorageHelper.getVersion(application);

                        FreeDataConfigs.getLogger().info("TfRulesManager", "ab test value " + value + " \n oldVer " + oldVersion);
                        // Example: with 3 stored, an experiment version of 4 is saved, while 3 or
                        // 2 keeps the stored rules. A stored version of 0 or less always takes the
                        // experiment's rules.
                        if (oldVersion > 0) {
                            if (version > oldVersion) {//AbTest中新规则版本大于本地
                                saveRules(application, jsonObject);
                            }
                        } else {
                            //本地无规则时，保存AbTest中的规则
                            saveRules(application, jsonObject);
                        }
                    } catch (JSONException e) {
                        useLocal = true;
                        // Any parse error, including one thrown from saveRules, also falls back to
                        // the asset rules below.
                        ErrorReporter2.report(e);
                    }
                } else {
                    useLocal = true;
                }

                //规则缺省，上一个版本也没有页面规则
                if (useLocal) {
                    int version = TfStorageHelper.getVersion(application);
                    FreeDataConfigs.getLogger().info("TfRulesManager", "ab test no result oldVer " + version);
                    // The asset only acts as a first-time default; once any version is stored it
                    // is never applied again.
                    if (version == 0) {
                        // readAssetFile returns an empty string on failure, which makes the
                        // JSONObject constructor throw and the error get reported.
                        String assetRules = readAssetFile("tf_rules.json");
                        try {
                            JSONObject jsonObject = new JSONObject(assetRules);
                            saveRules(application, jsonObject);
                        } catch (JSONException e) {
                            ErrorReporter2.report(e);
                        }
                    }
                }

                // Reloads even when nothing was saved on this run.
                FdUrlRuleManager.getInstance().reload();
            }
        }, 1000);
    }

    public static String readAssetFile(String name) {
        BufferedReader reader = null;

        // Lines are appended without their line breaks, so the result is the file joined into one
        // line. On error, whatever was read so far is returned.
        StringBuilder builder = new StringBuilder();
        try {
            InputStreamReader inputReader =
                    new InputStreamReader(BiliContext.getApplication().getResources().getAssets().open(name));
            reader = new BufferedReader(inputReader);

            String line = null;
            while ((line = reader.readLine()) != null) builder.append(line);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            StreamUtils.closeQuietly(reader);
        }
        return builder.toString();
    }

    private static void saveRules(Context context, JSONObject rs) throws JSONException {
        // All four keys are read before the insert, so a missing one throws JSONException and
        // nothing is written.
        TfStorageHelper.insertRules(context,
                rs.getString("cu"),
                rs.getString("ct"),
                rs.getString("cm"),
                rs.getInt("version")
        );
    }

}
