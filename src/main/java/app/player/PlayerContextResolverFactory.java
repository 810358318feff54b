/*
 * Returns a new PlayerContextResolver on each call, ignoring its arguments; the context and
 * selector are later passed to init.
 */
package app.player;

import android.content.Context;

import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;

public class PlayerContextResolverFactory implements PlayerEngineFactory {
    @Override
    public PlayerEngine createEngine(Context context, PageSelector selector) {
        return new PlayerContextResolver();
    }
}
