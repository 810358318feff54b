/*
 * Creates a new AdMediaResolver for each non-null bundle; a null bundle yields no parser, which
 * callers must check for.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.media.resource.MediaResource;

public class AdResolverProvider implements ResourceParserFactory<MediaResource> {

    @Override
    public ResourceParser<MediaResource> createParser(Context context, Bundle bundle) {
        return bundle == null ? null:new AdMediaResolver();
    }
}
