/*
 * Returns true only when the URI has the query parameter url_from_h5 equal to "1"; a null URI or a
 * missing or empty parameter gives false.
 */
package tv.danmaku.bili.utils

import android.net.Uri

fun isFromH5Url(uri: Uri?): Boolean {
    val h5FromQueryParam = uri?.getQueryParameter("url_from_h5")
    return if (h5FromQueryParam != null && h5FromQueryParam.isNotEmpty()) {
        "1" == h5FromQueryParam
    } else {
        false
    }

}
