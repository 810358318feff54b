/*
 * Builds the player as a PlayerContextResolver2 with two providers registered under the
 * "resolver_tag_ad" and "resolver_tag_interact" tags. The context and page selector are not used.
 */
package app.player;

import android.content.Context;

import tv.danmaku.biliplayer.basic.context.PageSelector;

public class ResolverChainFactory implements PlayerFactory2 {
    @Override
    public Player createPlayer(Context context, PageSelector selector) {
        PlayerContextResolver2 playResolver = new PlayerContextResolver2();
        playResolver.putResolver("resolver_tag_ad", new AdResolverProvider());
        playResolver.putResolver("resolver_tag_interact", new InteractNodeResolverFactory());
        return playResolver;
    }
}
