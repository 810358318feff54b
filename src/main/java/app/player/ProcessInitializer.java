/*
 * Startup hooks for the process. At process start, only in the main process (no ':' in its name)
 * or one whose name ends in ":web", it may set an RxJava system property, then starts
 * ActivityTracker2, creates the music module, starts ModuleBootstrap, initialises the module and
 * sets up MusicRouter. Worker setup runs its music preparation only in the main process.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.base.Stage;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.ui.home.MusicHomeFragment;

public class ProcessInitializer extends Stage {
    @Override
    public void onProcessStart(@NonNull Context ctx, @Nullable String process) {
        // && binds tighter than ||, so this reads as (main process) or (ends with ":web"). "app"
        // and "app:web" pass, "app:push" does not, and a null name passes neither test.
        if (process != null && process.indexOf(':') == -1 || process != null && process.endsWith(":web")) {
            // disable RxJava's unsafe-based queues on Samsung devices running API 21
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && "samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                // Set first, so the property is already present when the RxJava-using setup below
                // runs.
                System.setProperty("rx.unsafe-disable", "True");
            }
            // Must come before any code that calls ActivityTracker2.getInstance or isForeground,
            // which fail or break before init.
            ActivityTracker2.init(ctx.getApplicationContext());

            MusicModule module = new MusicModule(ctx, process);
            // The module is constructed before ModuleBootstrap.start and initialised after it;
            // that order is kept here.
            ModuleBootstrap.start();
            module.init((Application) ctx.getApplicationContext());

            MusicRouter.init(process);
        }
    }

    @Override
    public void onUiSetup(@NonNull Context ctx, @Nullable String process) {
    }

    @Override
    public void onWorkerSetup(@NonNull Context ctx, @Nullable String process) {
        // Unlike onProcessStart, a ":web" process is excluded here.
        if (process != null && process.indexOf(':') == -1) {
            MusicContext.ensureTracker().createRouter().getConfig().prepare();
            MusicContext.ensureTracker().getRxPlayer();
            MusicHomeFragment.debug = true;
        }
    }
}
