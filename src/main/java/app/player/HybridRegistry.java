/*
 * Static process-wide table from a module name to that module's builders, filled by registerModule
 * and read by getModule.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bilibili.api.BiliConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Hybrid管理类, 包含各个模块所提供的jsbridge
 */
public class HybridRegistry {

    /**
     * Code here only adds entries; none are removed or replaced.
     */
    public static final Map<String, Map<String, HybridModuleBuilder>> modules = new HashMap<>();

    // 是否为debug模式
    public static boolean debugMode = "test".equals(BiliConfig.getAppKey());

    /**
     * 添加module的所有hybrid service
     *
     * @param moduleName 模块名
     * @param module     模块所提供的service
     */
    public static void registerModule(String moduleName, Map<String, HybridModuleBuilder> module) {
        if (TextUtils.isEmpty(moduleName) || module == null) {
            throw new IllegalArgumentException();
        }

        // The first registration of a name wins; later ones are logged as warnings and dropped.
        if (modules.containsKey(moduleName)) {
            Log.w("hybrid_configuration", "already config module[" + moduleName + "]'s hybrid ablity!");
        } else {
            modules.put(moduleName, module);
        }
    }

    @Nullable
    public static Map<String, HybridModuleBuilder> getModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            throw new IllegalArgumentException();
        }
        // Returns null for a name never registered; an empty name throws instead.
        return modules.get(moduleName);
    }
}
