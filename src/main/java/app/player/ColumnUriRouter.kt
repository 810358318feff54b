package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bilibili.column.ui.articlelist.ColumnArticleListActivity
import com.bilibili.column.ui.detail.ColumnDetailActivity
import com.bilibili.column.ui.home.ColumnHomeActivity
import com.bilibili.column.ui.hotspot.ColumnHotspotDetailActivity
import com.bilibili.column.ui.rank.ColumnRankCategoryActivity
import com.bilibili.column.ui.upper.ColumnArticleEditActivity
import java.util.regex.Matcher
import java.util.regex.Pattern

object ColumnUriRouter {
    /**
     * The http patterns need a cv or rl prefix before the digits, so /read/cv123 gives id 123.
     * Matching uses find, so the path may have text before or after the match.
     */
    private val cvPatternInBili = Pattern.compile("/read/cv(\\d+)", Pattern.CASE_INSENSITIVE)
    private val readListCvPatternInBili = Pattern.compile("/read/readlist/rl(\\d+)", Pattern.CASE_INSENSITIVE)
    private val mobilePattern = Pattern.compile("/article-text/mobile", Pattern.CASE_INSENSITIVE)
    /**
     * Any slash followed by digits matches, so category, rank, hotspot and read list paths also
     * match this pattern; that is why it is tried last in resolveColumnIntent.
     */
    private val detailPattern = Pattern.compile("/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val categoryPattern = Pattern.compile("/category/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val rankPattern = Pattern.compile("/rank/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val editorPattern = Pattern.compile("/editor", Pattern.CASE_INSENSITIVE)
    private val hotspotPattern = Pattern.compile("/hotspots/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val readListPattern = Pattern.compile("/readlist/(\\d+)", Pattern.CASE_INSENSITIVE)

    @JvmStatic
    fun isColumnUri(uri: Uri): Boolean {
        val host = uri.host
        val path = uri.path
        // && binds tighter than ||, so host article is accepted for any path, while host category
        // needs a path starting with /65541.
        return "article" == host || "category" == host && (path?.startsWith("/65541", ignoreCase = false) ?: false)
    }

    @JvmStatic
    fun isColumnHttpUri(uri: Uri): Boolean {
        val url = uri.toString()
        val path = uri.path
        return isCvArticleUrl(url, path) || isReadListUrl(url, path) || isMobileArticlePath(uri.host, path)
    }

    @JvmStatic
    fun resolveColumnIntent(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        // Unlike isColumnUri, this accepts every category path and hands it to the matchers, not
        // only paths under /65541.
        if ("article" == uri.host || "category" == uri.host) {
            val path = uri.path
            // category links under /65541 open the column home page
            val isZoneWithFilter = "category" == uri.host && uri.path.startsWith("/65541", ignoreCase = false)
            // Every matcher is created here, but only the first branch whose find succeeds builds
            // the intent.
            val detailMatcher = detailPattern.matcher(path)
            val zoneMatcher = categoryPattern.matcher(path)
            val rankMatcher = rankPattern.matcher(path)
            val writePostMatcher = editorPattern.matcher(path)
            val hotspotMatcher = hotspotPattern.matcher(path)
            val readListMatcher = readListPattern.matcher(path)
            // The /65541 check comes first, so a category link with path /65541 opens the home
            // page even though detailPattern would also match 65541.
            intent = if (isZoneWithFilter) {
                buildHomeIntent(context)
            } else if (zoneMatcher.find()) {
                buildZoneIntent(context, uri, zoneMatcher)
            } else if (rankMatcher.find()) {
                buildRankIntent(context, uri, rankMatcher)
            } else if (writePostMatcher.find()) {
                buildEditorIntent(context, uri)
            } else if (hotspotMatcher.find()) {
                buildHotspotIntent(context, uri, hotspotMatcher)
            } else if (readListMatcher.find()) {
                buildReadListIntent(context, uri, readListMatcher)
            } else if (detailMatcher.find()) {
                buildDetailIntent(context, uri, detailMatcher)
            } else null
        }
        return intent
    }

    @JvmStatic
    fun resolveColumnHttpIntent(context: Context, uri: Uri): Intent? {
        val url = uri.toString()
        val path = uri.path
        // The first match wins, in this order: cv article, then read list, then mobile article
        // path on the member host. A URL matching none returns null.
        return if (isCvArticleUrl(url, path)) buildCvIntent(context, uri) else if (isReadListUrl(url, path)) buildReadListCvIntent(context, uri) else if (isMobileArticlePath(uri.host, path)) buildEditorUriIntent(context, uri) else null
    }

    private fun isCvArticleUrl(url: String, path: String): Boolean {
        // The prefix test on the full URL string is case-sensitive and needs exactly the www host,
        // while the path pattern ignores case.
        val isWwwBilibiliUrl =
            url.startsWith("http://www.bilibili.com") || url.startsWith("https://www.bilibili.com")
        return isWwwBilibiliUrl && cvPatternInBili.matcher(path).find()
    }

    private fun isReadListUrl(url: String, path: String): Boolean {
        val isWwwBilibiliUrl =
            url.startsWith("http://www.bilibili.com") || url.startsWith("https://www.bilibili.com")
        return isWwwBilibiliUrl && readListCvPatternInBili.matcher(path).find()
    }

    private fun isMobileArticlePath(host: String?, path: String): Boolean {
        // The host must equal the member host exactly, and a null host never matches.
        return "member.example" == host && mobilePattern.matcher(path).find()
    }

    private fun buildCvIntent(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        val path = uri.path
        // The match is repeated because the check only returned a boolean; this find fills group 1
        // with the digits.
        val matcher = cvPatternInBili.matcher(path)
        if (matcher.find()) {
            val cvId = matcher.group(1) ?: ""
            // The id stays a string, so a very long run of digits is passed on without any numeric
            // overflow.
            if (!TextUtils.isEmpty(cvId) && TextUtils.isDigitsOnly(cvId)) {
                intent = ColumnDetailActivity.createIntent(context, cvId, uri)
            }
        }
        return intent
    }

    private fun buildReadListCvIntent(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        val path = uri.path
        val matcher = readListCvPatternInBili.matcher(path)
        if (matcher.find()) {
            val rlid = matcher.group(1) ?: ""
            if (!TextUtils.isEmpty(rlid) && TextUtils.isDigitsOnly(rlid)) {
                intent = ColumnArticleListActivity.newIntent(context, rlid, uri)
            }
        }
        return intent
    }

    /**
     * Unlike buildEditorIntent, this builds the intent directly, with the editor class as target
     * and the Uri as data.
     */
    private fun buildEditorUriIntent(context: Context, uri: Uri): Intent {
        val intent = Intent()
        intent.setClass(context, ColumnArticleEditActivity::class.java)
        intent.data = uri
        return intent
    }

    /**
     * The matcher must already have had a successful find, because group reads the last match.
     */
    private fun buildDetailIntent(context: Context, uri: Uri, matcher: Matcher): Intent? {
        val cvId = matcher.group(1) ?: ""
        return if (TextUtils.isEmpty(cvId) || !TextUtils.isDigitsOnly(cvId)) {
            null
        } else ColumnDetailActivity.createIntent(context, cvId, uri)
    }

    private fun buildZoneIntent(context: Context, uri: Uri, matcher: Matcher): Intent? {
        val categoryId = matcher.group(1) ?: ""
        return if (TextUtils.isEmpty(categoryId) || !TextUtils.isDigitsOnly(categoryId)) {
            null
        } else ColumnHomeActivity.newIntent(context, categoryId, uri)
    }

    /**
     * The home intent carries no category id and no Uri data.
     */
    private fun buildHomeIntent(context: Context): Intent {
        val intent = Intent()
        intent.setClass(context, ColumnHomeActivity::class.java)
        return intent
    }

    private fun buildRankIntent(context: Context, uri: Uri, matcher: Matcher): Intent? {
        // Group 1 is not optional in rankPattern, so after a successful find the 0 fallback is not
        // reached.
        val rankId = matcher.group(1) ?: "0"
        return if (TextUtils.isEmpty(rankId) || !TextUtils.isDigitsOnly(rankId)) {
            null
        } else ColumnRankCategoryActivity.createIntent(context, rankId, uri)
    }

    /**
     * The editor route takes no id and passes the whole Uri to the activity factory.
     */
    private fun buildEditorIntent(context: Context, uri: Uri): Intent? {
        return ColumnArticleEditActivity.createIntent(context, uri)
    }

    private fun buildHotspotIntent(context: Context, uri: Uri, matcher: Matcher): Intent? {
        val hotspotId = matcher.group(1) ?: ""
        return if (TextUtils.isEmpty(hotspotId) || !TextUtils.isDigitsOnly(hotspotId)) {
            null
        } else ColumnHotspotDetailActivity.createIntent(context, hotspotId, uri)
    }

    private fun buildReadListIntent(context: Context, uri: Uri, matcher: Matcher): Intent? {
        val listId = matcher.group(1) ?: ""
        return if (TextUtils.isEmpty(listId) || !TextUtils.isDigitsOnly(listId)) {
            null
        } else ColumnArticleListActivity.newIntent(context, listId, uri)
    }
}
