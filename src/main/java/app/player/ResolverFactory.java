/*
 * Selects a media resolver from the request's resolver key. "live" gets the free-data live
 * resolver, "vupload" gets the upload resolver, and any other key goes to the parent factory.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

public class ResolverFactory extends LiveMediaResourceResolverFactory {
    @Override
    public MediaResolver createResolver(Context context, ResolveRequest playerIntent) {
        // TextUtils.equals accepts null, so a null key reaches the parent factory instead of
        // throwing.
        if (TextUtils.equals(playerIntent.getResolverKey(), "live")) {
            return new FreeDataMediaResourceResolver();
        } else if (TextUtils.equals(playerIntent.getResolverKey(), "vupload")) {
            return new UploadMediaResourceResolver();
        } else {
            return super.createResolver(context, playerIntent);
        }
    }
}
