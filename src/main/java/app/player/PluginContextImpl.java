/*
 * The context given to a plugin's entry class, holding the environment's extra data and the host
 * Context. The host Context stays null until attachContext is called, which BasePlugin does right
 * after constructing the context.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.lib.plugin.model.context.PluginContext;

public class PluginContextImpl implements PluginContext {

    private Context hostContext;

    @NonNull
    private final PluginExtra resource;

    public PluginContextImpl(@NonNull PluginExtra resource) {
        this.resource = resource;
    }

    @Override
    public void attachContext(Context hostContext) {
        this.hostContext = hostContext;
    }

    @Override
    @NonNull
    public PluginExtra getPluginResource() {
        return resource;
    }

    @Override
    public Context getHostContext() {
        return hostContext;
    }
}
