/*
 * Hooks into module bootstrap so that each initialization starts the Ijk server with the given
 * context, whatever processName is passed.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.ModuleBootstrap;

public class AppStartup extends ModuleBootstrap {
    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        IjkServerStarter.startIjkServer(context);
    }
}
