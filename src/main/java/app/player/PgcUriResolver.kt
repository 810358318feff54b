/*
 * Fits bangumi links into the uriresolver UriAction contract by passing just the uri from each
 * resolve info to BangumiRouter2. Non-HTTP links are tested with isPgcLink and HTTP links with
 * isBangumiLink.
 */
package app.player

import android.content.Context
import android.content.Intent

import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo

/**
 * 番剧链接解析，判断与生成 Intent 均交由 [BangumiRouter2]。
 */
class PgcUriResolver : UriAction {
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return BangumiRouter2.isPgcLink(uriResolveInfo.uri)
    }

    /**
     * A null result from BangumiRouter2 passes straight through, because the return type is
     * nullable.
     */
    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return BangumiRouter2.resolveIntent(context, uriResolveInfo.uri)
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return BangumiRouter2.isBangumiLink(uriResolveHttpInfo.uri)
    }

    /**
     * The HTTP path, like the non-HTTP one, returns the router's Intent or null unchanged.
     */
    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return BangumiRouter2.resolveHttpIntent(context, uriResolveHttpInfo.uri)
    }
}
