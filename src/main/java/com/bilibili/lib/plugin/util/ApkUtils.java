/*
 * Static helpers for the plugin loader: reading this app's ApplicationInfo with meta-data, loading
 * a class by name through a given loader, and building a DexClassLoader for a dex path. Each
 * helper handles failure in its own way. getApplicationInfo logs and returns null. The class
 * helpers wrap any Throwable in a plain Exception. createDexClassLoader logs and throws LoadError
 * with ERROR_LOAD_CLASSLOADER.
 */
package com.bilibili.lib.plugin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.plugin.exception.LoadError;
import com.bilibili.lib.plugin.exception.PluginError;

import dalvik.system.DexClassLoader;

import tv.danmaku.android.log.BLog;

@SuppressWarnings("WeakerAccess")
public final class ApkUtils {
    private static final String TAG = "plugin.apkutils";

    /**
     * 获取{@link ApplicationInfo}
     *
     * @param context {@link Context}
     * @return app信息
     */
    @Nullable
    static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo info = null;
        PackageManager pm;
        String packageName;
        try {
            pm = context.getPackageManager();
            packageName = context.getPackageName();
            // A RuntimeException from the context, or a missing manager or package name, gives
            // null instead of an exception.
            if (pm == null || packageName == null) {
                return info;
            }
        } catch (RuntimeException e) {
            BLog.w(TAG, e);
            return info;
        }
        try {
            // GET_META_DATA is requested so that the metaData bundle is filled in. If the package
            // is not found, the failure is logged and null is returned.
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            BLog.w(TAG, e);
        }
        return info;
    }

    /**
     * 通过parentLoader加载class
     *
     * @param parentLoader 父classloader
     * @param className    class的full name
     * @return class
     */
    public static Class<?> loadClass(@NonNull ClassLoader parentLoader, @NonNull String className) throws Exception {
        return loadClassWithInit(parentLoader, className, true);
    }

    static Class<?> loadClassWithInit(@NonNull ClassLoader parentLoader, @NonNull String className, final boolean init) throws Exception {
        try {
            // Catching Throwable also turns errors such as NoClassDefFoundError or
            // ExceptionInInitializerError into a checked Exception. When init is true, the class's
            // static initializers run.
            return Class.forName(className, init, parentLoader);
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    public static DexClassLoader createDexClassLoader(@NonNull Context context, @NonNull String dexPath, @NonNull String odexPath,
                                                      @NonNull String librarySearchPath, boolean isPlugin) throws LoadError {
        // For plugins the parent is the system loader's parent, so the host app's classes are not
        // visible through the parent. Otherwise the app's own loader is the parent, and plugin
        // code can see host classes.
        ClassLoader parent = isPlugin
                ? ClassLoader.getSystemClassLoader().getParent()
                : context.getClassLoader();
        try {
            return new DexClassLoader(dexPath, odexPath, librarySearchPath, parent);
        } catch (Throwable t) {
            BLog.w(TAG, t);
            throw new LoadError(t, PluginError.ERROR_LOAD_CLASSLOADER);
        }
    }
}
