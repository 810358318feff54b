/*
 * Holds the base per-process setup for the process classes that extend it. onAppCreate installs
 * MultiDex, initializes the foundation layer and registers hotfix callbacks. onAppStart applies VM
 * and serializer policies, looks up the user service and initializes the account layer. Subclasses
 * call super first, so this work runs before theirs.
 */
package tv.danmaku.bili.proc;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.os.TraceCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bilibili.base.ApplicationListener;

import tv.danmaku.bili.utils.FoundationInitializer;
import tv.danmaku.bili.utils.HotfixHelper;

abstract class BaseAppProc implements ApplicationListener {

    @Override
    public void onAppCreate(@NonNull Application app) {
        Log.e("performance","BaseAppProc onApplicationAttach start");
        // Each step is wrapped in a trace section so its duration shows up in system traces; begin
        // and end must pair on the same thread.
        TraceCompat.beginSection("MultiDex install");
        // MultiDex must be installed before classes from secondary dex files are loaded, so it
        // comes ahead of the foundation initializer.
        MultiDex.install(app);
        FoundationInitializer.initFoundation(app);
        TraceCompat.endSection();
        TraceCompat.beginSection("tinker init");
        HotfixHelper.initHotfixCallbacks();
        TraceCompat.endSection();
        Log.e("performance","BaseAppProc onApplicationAttach end");
    }

    @Override
    public void onAppStart(@NonNull Application app) {
        Log.e("performance","BaseAppProc onApplicationCreate start");
        enableStrictMode();
        disableCircularRefDetect();
        warmUpUserService(app);

        FoundationInitializer.initAccount(app);
        Log.e("performance","BaseAppProc onApplicationCreate end");
    }


    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onAppStop(@NonNull Application app) {

    }

    private void enableStrictMode() {
        // Guarded to API 24 and later; on older devices the existing VM policy is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Replace the VM policy with an empty one
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * 禁用fastjson的循环引用检测
     */
    private void disableCircularRefDetect() {
        // OR-ing the mask into the global default affects every later fastjson serialization in
        // this process: objects that appear more than once are written out in full instead of as
        // $ref references.
        JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.DisableCircularReferenceDetect.mask;
    }

    private void warmUpUserService(Application app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The returned service is discarded; only the side effect of the lookup is wanted, and
            // the constant exists from API 17.
            app.getSystemService(Context.USER_SERVICE);
        }
    }

}
