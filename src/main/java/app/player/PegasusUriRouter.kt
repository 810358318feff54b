/*
 * Turns links into intents for the daily news, converge and channel detail screens. routeUri
 * handles http(s) channel pages, routeUriPath handles app-scheme paths, and isBiliUri checks
 * scheme, host and path together. A null result means no route applies. Each route rejects
 * captured ids that are not all digits.
 */
package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import com.bilibili.pegasus.category.daily.DailyNewsActivity
import com.bilibili.pegasus.channel.detail.ChannelDetailActivity
import com.bilibili.pegasus.promo.converge.ConvergeFragment
import com.bilibili.pegasus.promo.converge.ConvergeFragment2

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

object PegasusUriRouter {

    private var host = "pegasus"
    private val SCHEME_PATH_DAILY_NEWS = Pattern.compile("/list/daily/(\\d+)", Pattern.CASE_INSENSITIVE)
    /**
     * Only this pattern is anchored to the start of the path. A path like "/ai/converge/7"
     * therefore does not match it and falls through to the AI converge route.
     */
    private val SCHEME_PATH_CONVERGE = Pattern.compile("^/converge/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val SCHEME_PATH_AI_CONVERGE = Pattern.compile("/ai/converge/(\\d+)", Pattern.CASE_INSENSITIVE)
    private val HOTPAGE_PATTERN = Pattern.compile("/hotpage", Pattern.CASE_INSENSITIVE)

    //专题页
    private val HTTP_PATH_CHANNEL_TOPIC = Pattern.compile("/tag/(\\d+)/feed", Pattern.CASE_INSENSITIVE)
    //默认专题列表
    private val HTTP_PATH_CHANNEL_DEFAULT = Pattern.compile("/tag/(\\d+)", Pattern.CASE_INSENSITIVE)



    @JvmStatic fun isChannelLink(url: String, path: String?):Boolean{
        return matchesChannelUrl(url, path ?: "")
    }


    @JvmStatic private fun matchesChannelUrl(uriString: String, uriPath: String):Boolean{
        // Only the URL prefix is checked for the site. The path must contain /tag/ followed by
        // digits anywhere in it.
        return (uriString.startsWith("http://www.bilibili.com") || uriString.startsWith("https://www.bilibili.com"))
                && HTTP_PATH_CHANNEL_DEFAULT.matcher(uriPath).find()
    }



    @JvmStatic
    fun routeUri(context: Context, uri: Uri): Intent? {
        val url = uri.toString()
        val uriPath = uri.path
        return when {
            matchesChannelUrl(url, uriPath) -> routeChannel(context, uri)
            else -> null
        }
    }

    @JvmStatic
    fun routeUriPath(context: Context, uri: Uri): Intent? {
        val uriPath = uri.path
        val dailyNewsMatcher = SCHEME_PATH_DAILY_NEWS.matcher(uriPath)
        val convergeMatcher = SCHEME_PATH_CONVERGE.matcher(uriPath)
        val aiConvergeMatcher = SCHEME_PATH_AI_CONVERGE.matcher(uriPath)
        // The order sets priority: a path that matches several patterns goes to the first matching
        // route.
        return when {
            dailyNewsMatcher.find() ->
                routeDailyNews(context, dailyNewsMatcher)
            convergeMatcher.find() ->
                routeConverge(context, convergeMatcher)
            aiConvergeMatcher.find() ->
                routeAiConverge(context, aiConvergeMatcher.group(1) ?: "0", uri)
            else -> null
        }
    }

    private fun routeDailyNews(context: Context, matcher: Matcher): Intent? {
        val dailyId = matcher.group(1)
        return if (TextUtils.isEmpty(dailyId) || !TextUtils.isDigitsOnly(dailyId)){
            null
        }else{
            // toLongOrNull turns an id too long for a Long, such as twenty nines, into 0 instead
            // of throwing.
            DailyNewsActivity.createIntent(context, dailyId.toLongOrNull() ?: 0, "")

        }
    }

    private fun routeConverge(context: Context, matcher: Matcher): Intent? {
        val convergeString = matcher.group(1) ?: "0"
        // The id is passed on as a string, not a number, under "converge_id".
        return if (!TextUtils.isDigitsOnly(convergeString)) null else {
            val bundle = Bundle()
            bundle.putString("converge_id", convergeString)
            ConvergeFragment2.createIntent(context, bundle)
        }
    }

    private fun routeAiConverge(context: Context, convergeString:String, uri: Uri): Intent? {
        return if (!TextUtils.isDigitsOnly(convergeString)) null else {
            val bundle = Bundle()
            bundle.putString("converge_id", convergeString)
            bundle.putString("converge_param", uri.getQueryParameter("converge_param"))
            // A missing or non-numeric converge_type becomes 0, while converge_param may be put as
            // null.
            bundle.putInt("converge_type", uri.getQueryParameter("converge_type")?.toIntOrNull() ?: 0)
            ConvergeFragment.createIntent(context, bundle)
        }
    }


    private fun routeChannel(context: Context, uri: Uri): Intent? {
        // Stays null when neither pattern matches or when the captured id is not all digits.
        var intent: Intent? = null
        val uriPath = uri.path
        val topicMatcher = HTTP_PATH_CHANNEL_TOPIC.matcher(uriPath)
        val defaultMatcher = HTTP_PATH_CHANNEL_DEFAULT.matcher(uriPath)
        // The topic form is tried first so that "/tag/5/feed" opens with "topic" rather than
        // "default". Only the default form forwards from_spmid.
        if (topicMatcher.find()){
            val tagId = topicMatcher.group(1) ?: "0"
            val tagName = uri.getQueryParameter("name") ?: ""
            if (TextUtils.isDigitsOnly(tagId))
                intent = ChannelDetailActivity.createIntent(context, tagId.toLongOrNull() ?: 0, tagName, "topic", null)
        }else if (defaultMatcher.find()){
            val tagId = defaultMatcher.group(1) ?: "0"
            val tagName = uri.getQueryParameter("name") ?: ""
            val spmId = uri.getQueryParameter("from_spmid")
            if (TextUtils.isDigitsOnly(tagId))
                intent = ChannelDetailActivity.createIntent(context, tagId.toLongOrNull() ?: 0, tagName, "default", spmId)
        }
        return intent
    }


    @JvmStatic
    fun isBiliUri(uri: Uri?): Boolean {
        val isScheme = uri != null && "bilibili" == uri.scheme
        // True only when the scheme is "bilibili", the host equals host ("pegasus"), and the path
        // matches one of the three scheme patterns. Http channel links are never reported.
        val fullMatch = uri != null && host == uri.host && (SCHEME_PATH_DAILY_NEWS.matcher(uri.path).find() || SCHEME_PATH_CONVERGE.matcher(uri.path).find() || SCHEME_PATH_AI_CONVERGE.matcher(uri.path).find())
        return isScheme && fullMatch
    }



}
