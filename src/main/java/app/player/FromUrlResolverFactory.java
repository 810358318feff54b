/*
 * Chooses the resolver by the provider's key: "from_url" gets FreeDataResourceResolver, and any
 * other key or a null provider gets MediaResourceResolver2.
 */
package app.player;

import android.content.Context;

public class FromUrlResolverFactory implements MediaResolverFactory2 {

    @Override
    public MediaResolver4 createResolver(Context context, ResolveKeyProvider provider) {
        return provider != null && "from_url".equals(provider.getKey())
                ? new FreeDataResourceResolver()
                : new MediaResourceResolver2();
    }
}
