/*
 * Tells whether a path starts with "http". A null path gives false.
 */
package app.player

object UrlChecker {

    /**
     * 判断路径是否是网络url
     */
    fun isHttpUrl(url: String?): Boolean {
        return url?.startsWith("http") == true || url?.startsWith("https") == true
    }
}
