/*
 * Returns a new MediaResourceResolver2 on each call, ignoring the context and the key provider.
 */
package app.player;

import android.content.Context;

public class MediaResourceResolverFactory implements MediaResolverFactory2 {
    @Override
    public MediaResolver4 createResolver(Context context, ResolveKeyProvider resolveKeyProvider){
        return new MediaResourceResolver2();
    }
}
