/*
 * Carries one resolve request through an ordered list of MediaResolver3 resolvers as a chain of
 * responsibility. Each chain object holds the position of the resolver to run next. proceed builds
 * a new chain one step further on and hands it to the resolver at the current index, so a resolver
 * that calls proceed on its context delegates to the one after it. The list is shared by all chain
 * objects, while params, token and extra may change at each step.
 */
package app.player;

import android.content.Context;

import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.AccessToken;
import com.bilibili.lib.media.resolver.params.ResolveMediaResourceParams;
import com.bilibili.lib.media.resolver.params.ResolveResourceExtra;
import com.bilibili.lib.media.resource.MediaResource;

import java.util.List;

public final class ResolveChain implements MediaResolver3.ResolveContext {
    /**
     * Position of the resolver that proceed runs; the chain handed to that resolver carries index
     * + 1.
     */
    private final int index;
    private final List<MediaResolver3> resolvers;
    private Context context;
    private ResolveResourceExtra extra;
    private ResolveMediaResourceParams params;
    private AccessToken playerParams;

    public ResolveChain(int index, List<MediaResolver3> resolvers, Context context, ResolveMediaResourceParams params, AccessToken
            playerParams, ResolveResourceExtra extra) {
        this.index = index;
        this.resolvers = resolvers;
        this.context = context;
        this.extra = extra;
        this.params = params;
        this.playerParams = playerParams;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ResolveMediaResourceParams getParams() {
        return params;
    }

    @Override
    public AccessToken getPlayerParams() {
        return playerParams;
    }

    @Override
    public ResolveResourceExtra getExtra() {
        return extra;
    }

    @Override
    public MediaResource proceed(ResolveMediaResourceParams params, AccessToken accessToken, ResolveResourceExtra extra) throws ResolveException, InterruptedException {
        // With three resolvers, a chain at index 2 runs the third and gives it index 3; a proceed
        // from there fails with AssertionError rather than a ResolveException.
        if (index >= resolvers.size()) {
            throw new AssertionError();
        }
        // The new chain keeps this chain's Android context but takes the params, token and extra
        // given here, so changes made by one resolver are seen by every later one.
        ResolveChain chain = new ResolveChain(index + 1, resolvers, context, params, accessToken, extra);
        MediaResolver3 interceptor = resolvers.get(index);
        return interceptor.resolve(chain);
    }

    /**
     * Runs the resolver at this chain's index with this object's own params, token and extra
     * unchanged.
     */
    public MediaResource resolveNext() throws ResolveException, InterruptedException {
        return proceed(this.params, this.playerParams, this.extra);
    }
}
