/*
 * Resolves one segment of a play index, reusing a cached index while it is usable and re-resolving
 * the whole media resource otherwise. The constructor builds one MediaResolver2 from
 * createResolverList, whose MediaResolver3 entries become interceptors and SegmentResolver entries
 * segment preprocessors, plus a validity interceptor when retry is enabled. resolve reloads the
 * index when needed, picks the segment and passes it to resolveSegment. A reload updates the
 * cached index object in place, so references handed out earlier see the new data.
 */
package app.player;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
import com.bilibili.lib.media.MediaLog;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resolver.params.SegmentInfo;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 解析器的简单封装
 */
public class PlayIndexResolver implements SegmentResolverHolder.SegmentResolver {
    private final ResolveResourceParams params;
    @Nullable
    private PlayIndex playIndex;
    /**
     * Built once in the constructor; later changes to the list or the retry flag don't reach it.
     */
    private MediaResolver2 resolver;
    private boolean retryEnabled;

    /**
     * @param params     媒体资源解析所需的参数
     * @param playIndex  缓存的播放索引，允许为空。
     *                   - 传入时，如果索引未过期，无需请求网络。
     *                   - 未传入时，{@link #resolve(Context, int)} 会自动进行索引请求。
     * @param retryEnabled 是否允许重试
     */
    public PlayIndexResolver(ResolveResourceParams params, PlayIndex playIndex, boolean retryEnabled) {
        this.params = params;
        this.playIndex = playIndex;
        this.retryEnabled = retryEnabled;
        // Must follow the field assignments: buildResolver calls createResolverList(params) and
        // the overridable isRetryEnabled, which run before any subclass constructor body.
        resolver = createResolver();
    }

    /**
     * True when there is no index or segment list, the id is outside 0..size-1, or that segment's
     * URL is empty; e.g. id 3 on a three-segment list counts as empty.
     */
    private boolean isSegmentEmpty(int segmentId) {
        //分段为空
        return playIndex == null || playIndex.segments == null || playIndex.segments.isEmpty() ||
                segmentId < 0 || segmentId >= playIndex.segments.size() ||
                TextUtils.isEmpty(playIndex.segments.get(segmentId).url);
    }

    private boolean needsReload() {
        return playIndex == null || playIndex.isExpired();
    }

    //更新playindex
    @Nullable
    private PlayIndex reloadPlayIndex(Context context) throws ResolveException {
        MediaLog.info("PlayIndexResolver", "TypedPlayIndexResolver.resolve() reload play-index");
        try {
            // Resolves the full media resource using the media params and extra obtained from the
            // resolve params.
            MediaResource resource = resolver.resolve(context, params.obtainMediaResourceParams(), params.obtainResourceExtra());

            if (playIndex != null && resource != null) {
                try {
                    // Copies the new index into the existing object through a JSON round trip,
                    // keeping the same reference.
                    playIndex.fromJson(resource.getPlayIndex().toJson());
                } catch (JSONException e) {
                    // 因为是复用playIndex的引用，如果更新playIndex失败，改为直接指向新的playIndex
                    playIndex = resource.getPlayIndex();
                }
            }else {
                // With no prior index, or a null resource, the cache takes the resource's index or
                // becomes null.
                playIndex = resource == null ? null : resource.getPlayIndex();
            }
        } catch (InterruptedException e) {
            // An interrupt is logged, the thread's interrupt flag is restored and the reload fails.
            ErrorLogger2.log(e);
            Thread.currentThread().interrupt();
            throw new ResolveException("play-index reload interrupted");
        }
        return playIndex;
    }

    @Nullable
    @Override
    public Segment resolve(Context context, int segmentId) throws ResolveException {
        // A missing, expired or empty target segment forces a reload even when the rest of the
        // cache is usable.
        PlayIndex availablePlayIndex;
        //更新playIndex并赋值给availablePlayIndex
        if (needsReload() || isSegmentEmpty(segmentId)) {
            availablePlayIndex = reloadPlayIndex(context);
        } else {
            MediaLog.info("PlayIndexResolver", "TypedPlayIndexResolver.resolve() use cached play-index");
            availablePlayIndex = playIndex;
        }

        // Null when the reload produced no resource or no index.
        if (availablePlayIndex == null) {
            return null;
        } else {
            Segment segment;
            try {
                segment = availablePlayIndex.getSegment(segmentId);
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range id after reload becomes a ResolveException naming the id and the
                // list size.
                throw new ResolveException(String.format(Locale.US, "Invalid segment id:%s,segment list size:%s",
                        segmentId, availablePlayIndex.segments.size()));
            }
            SegmentInfo params = new SegmentInfo(availablePlayIndex, segment);
            // Handed to the built resolver, which holds the SegmentResolver preprocessors
            // registered in buildResolver.
            return resolver.resolveSegment(context, params);
        }
    }

    protected final MediaResolver2.Builder buildResolver() {
        MediaResolver2.Builder builder = new MediaResolver2.Builder(new AccountParamsProvider());
        List<Object> resolverList = createResolverList(params);
        // Entries are registered in list order; objects of neither type are ignored.
        if (resolverList != null && !resolverList.isEmpty()) {
            for (Object resolver : resolverList) {
                if (resolver instanceof MediaResolver3) {//加入Resolver的链条式回调
                    builder.addInterceptor((MediaResolver3) resolver);
                } else if (resolver instanceof SegmentResolver) {
                    builder.addPreProcessor((SegmentResolver) resolver);
                }
            }
        }
        // The validity check is added after every listed interceptor.
        if (isRetryEnabled()) {
            builder.addInterceptor(new ResourceValidityResolver());
        }
        return builder;
    }

    /**
     * Overrides should start from super's list; when HTTPS is enabled it holds the resource-level
     * and segment-level HTTPS resolvers.
     */
    @CallSuper
    protected List<Object> createResolverList(@NonNull ResolveResourceParams params) {
        List<Object> resolverList = new ArrayList<>();
        if (params.mEnablePlayUrlHttps) {
            resolverList.add(new HttpsUrlResolver());
            resolverList.add(new HttpsSegmentResolver());
        }
        return resolverList;
    }

    protected boolean isRetryEnabled() {
        return retryEnabled;
    }

    private MediaResolver2 createResolver() {
        return buildResolver().build();
    }
}
