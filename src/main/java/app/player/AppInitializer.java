/*
 * Builds one service configuration from a context module plus nine modules and installs it in the
 * service locator. Only the network module is added with an explicit false flag. Media resolver
 * initialization runs after the install, with the same context.
 */
package app.player;

import android.content.Context;

import tv.danmaku.bili.utils.MediaResolverInitializer;

public class AppInitializer {
    public static void init(Context context) {
        ServiceLocator2.install(new ServiceConfig.Builder(new ContextModule(context))
                .add(new NetworkModule(), false)
                .add(new PlaybackLinkBuilder())
                .add(new ResolverModule())
                .add(new StorageModule(context))
                .add(new ReporterModule())
                .add(new PlayerModule())
                .add(new ConfigModule())
                .add(new ImageModule())
                .add(new TrackerModule())
                .build());
        MediaResolverInitializer.init(context);
    }
}
