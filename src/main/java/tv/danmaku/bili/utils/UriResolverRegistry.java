package tv.danmaku.bili.utils;

import com.bilibili.comm.uriresolver.RouteUriAction;
import com.bilibili.comm.uriresolver.RouterConfig;
import com.bilibili.comm.uriresolver.UriResolver;
import com.bilibili.music.app.base.router.MusicUriResolver;
import com.bilibili.norraria.videoliveplayer.routers.action.LiveUriHandler;

import app.player.AdUriResolver;
import app.player.ColumnUriResolver;
import app.player.ComicUriResolver;
import app.player.GameCenterUriResolver;
import app.player.MallUriResolverAdapter;
import app.player.PgcUriResolver;
import app.player.SearchUriResolver;
import app.player.UperUriResolver;
import tv.danmaku.bili.ui.intent.IntentUriResolver;

/**
 * Gives UriResolver the app's URI actions, each part's own first and the app's general one
 * (bilibili:// and web links by UriIntentHelper) last, since the first match wins. A link that
 * none takes goes to the router's routes (RouteUriAction).
 */
public final class UriResolverRegistry {

    private UriResolverRegistry() {
    }

    public static void registerUriResolvers() {
        UriResolver.setConfig(new RouterConfig.ConfigBuilder()
                .addAction(new MusicUriResolver())
                .addAction(new ComicUriResolver())
                .addAction(new MallUriResolverAdapter())
                .addAction(new SearchUriResolver())
                .addAction(new UperUriResolver())
                .addAction(new AdUriResolver())
                .addAction(new LiveUriHandler())
                .addAction(new PgcUriResolver())
                .addAction(new GameCenterUriResolver())
                .addAction(new ColumnUriResolver())
                .addAction(new IntentUriResolver())
                .setDefaultAction(new RouteUriAction())
                .build());
    }
}
