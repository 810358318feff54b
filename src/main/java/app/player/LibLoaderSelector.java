/*
 * Picks a BaseLibLoader from the app ABI and CPU features and hands native library loading and
 * lookup to it. Both entry points rerun the selection on every call, and each loader is a
 * singleton, so repeated selection returns the same instance.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.playercore.android.utils.CpuFeatureInfo;

import java.io.File;

import tv.danmaku.android.log.BLog;

/**
 * 加载so 统一入口
 *
 */
public class LibLoaderSelector {
    public static final String TAG = LibLoaderSelector.class.getName();

    /**
     * Order of checks: an x86 app ABI leads to DefaultLibLoader; otherwise an x86 CPU leads to
     * X86LibLoader; otherwise armeabi-v7a leads to SystemLibLoader, and every other case leads to
     * ArmLibLoader. Any exception during detection falls back to SystemLibLoader.
     */
    public static final BaseLibLoader createLoader(Context context) {
        BaseLibLoader loader;
        try {

            CpuFeatureInfo info = CpuFeatureInfo.getInstance();

            boolean hasx86 = false;
            if (!AbiUtils.isX86()) {
                hasx86 = CpuArch.isX86();
                if (!hasx86) {
                    if (AbiUtils.isArmeabiV7a()) {

                        return SystemLibLoader.getInstance(context);

                    } else if (info.hasNeon()) {

                        if (info.hasVfp())
                            return ArmLibLoader.getInstance(context);
                        else
                            return ArmLibLoader.getInstance(context);

                    } else {
                        return ArmLibLoader.getInstance(context);
                    }
                }
            }
            // Reached only in two cases: an x86 app ABI, where hasx86 stays false and
            // DefaultLibLoader is used, or an x86 CPU, where X86LibLoader is used.
            loader = hasx86 ? X86LibLoader.getInstance(context) : DefaultLibLoader.getInstance(context);
        } catch (Exception e) {
            loader = SystemLibLoader.getInstance(context);
        }

        return loader;
    }

    public static void loadLibrary(Context context, String libName) {
        BaseLibLoader loader = createLoader(context);
        BLog.i(TAG, "loadLibrary " + libName);
        loader.loadLibrary(libName);
    }

    /**
     * @see #loadLibrary(Context context, String libName)
     */
    public static File findLibrary(Context context, String libName) {
        BaseLibLoader loader = createLoader(context);
        BLog.i(TAG, "findLibrary " + libName);
        return loader.findLibrary(libName);
    }
}
