/*
 * Module startup hook that wraps the supplied Context in an AdContext and hands it to
 * CommercialHelper, which passes it on to AdReporter.init; processName is not used.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.ModuleBootstrap;

public class AdInitializer extends ModuleBootstrap {

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        final AdContext ctx = new AdContext.Builder().setContext(context).build();
        CommercialHelper.init(ctx);
    }
}
