/*
 * Adapts the resolver's UriAction hooks to ColumnUriRouter. For app URIs and for http URIs, the
 * can-handle check and the intent builder each pass the unwrapped Uri to the matching router
 * method, so the check and the builder use the same routing rules.
 */
package app.player

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo

class ColumnUriResolver : UriAction {

    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return ColumnUriRouter.isColumnUri(uriResolveInfo.uri)
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return ColumnUriRouter.resolveColumnIntent(context, uriResolveInfo.uri)
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return ColumnUriRouter.isColumnHttpUri(uriResolveHttpInfo.uri)
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return ColumnUriRouter.resolveColumnHttpIntent(context, uriResolveHttpInfo.uri)
    }
}
