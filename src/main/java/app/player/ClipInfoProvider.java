package app.player;

import android.content.Context;

/**
 * Resolves a clip: its resolve params carry the play URL as the vid, played as it is (or through
 * free data where that applies).
 */
public class ClipInfoProvider implements MediaResolverFactory2 {

    @Override
    public MediaResolver4 createResolver(Context context, ResolveKeyProvider provider) {
        return new FreeDataResourceResolver();
    }
}
