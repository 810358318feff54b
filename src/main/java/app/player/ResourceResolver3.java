/*
 * Resolves the resource a request describes, returning nothing and signalling failure with
 * ResolveException.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public interface ResourceResolver3 {

    void resolve(Context context, ResolveRequest3 resolveRequest) throws ResolveException;
}
