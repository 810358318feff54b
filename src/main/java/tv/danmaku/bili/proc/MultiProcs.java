/*
 * Chooses the setup object for the current process from its name and caches it. A name with no
 * colon gets MainBiliAppProc, a known colon suffix selects its matching class, and any other
 * suffix falls back to DefaultAppProc. The first result is kept in a static field and returned by
 * every later call, whatever name is passed.
 */
package tv.danmaku.bili.proc;

import android.support.annotation.NonNull;
import android.support.v4.os.TraceCompat;
import android.util.Log;

import com.bilibili.app.lib.biliapp.ProcessRegistry;
import com.bilibili.base.ApplicationListener;
import com.bilibili.base.MainThread2;
import com.bilibili.commons.StringUtils;

public final class MultiProcs implements ProcessRegistry{
    private static ApplicationListener sApp = null;

    @NonNull
    @Override
    public ApplicationListener get(@NonNull String processName) {
        // The static cache is read and written without locking; confining calls to the main thread
        // is what keeps only one instance from being created.
        if (!MainThread2.isMainThread()) {
            throw new IllegalStateException("Should run in main thread!");
        }

        ApplicationListener app ;
        if (sApp != null) {
            app = sApp;
        } else {
            TraceCompat.beginSection("create IApp");
            app = createProc(processName);
            TraceCompat.endSection();
            sApp = app;
        }
        return app;
    }

    @NonNull
    private ApplicationListener createProc(@NonNull String processName) {
        Log.e("performance","process = " + processName);
        int loc = StringUtils.indexOf(processName,':');
        if (loc < 0){
            return new MainBiliAppProc();
        }
        // Suffix matches are exact, so "pkg:pushservice" selects PushServiceAppProc and never
        // matches ":push"; the order of the checks does not change the result.
        if (StringUtils.endsWith(processName,":download")){
            return new DownloadAppProc();
        }else if (StringUtils.endsWith(processName,":web")){
            return new WebAppProc();
        }else if (StringUtils.endsWith(processName,":stats")){
            return new StatsAppProc();
        }else if (StringUtils.endsWith(processName,":ijkservice")){
            return new IjkBiliAppProc();
        }else if (StringUtils.endsWith(processName,":pushservice")){
            return new PushServiceAppProc();
        }else if (StringUtils.endsWith(processName,":push")){
            return new IMPushProc();
        }else if (StringUtils.endsWith(processName,":game")){
            return new GameAppProc();
        }else if (StringUtils.endsWith(processName,":patch")){
            return new BaseAppProc2();
        }
        return new DefaultAppProc();
    }
}
