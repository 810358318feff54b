package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri

/**
 * Same rule semantics as UrlRule. Without a redirect target, rewrite returns the URL unchanged.
 */
class BiliUrlRule {

    private var schemeSpecificPart = ""
    private var prefix: String? = null

    private var keyUrl = ""

    private var redirectTarget: String? = null

    private var isSchemeless = false
    private var isPrefixRule = false

    fun getRedirectTarget(): String? = redirectTarget

    fun isSchemeless(): Boolean = isSchemeless

    fun isPrefixRule(): Boolean = isPrefixRule

    fun matches(url: String): Boolean {
        return Uri.parse(url).encodedSchemeSpecificPart.substringBeforeLast('?').let {
            if (prefix != null)
                // The !! is needed because a mutable property cannot be smart-cast after the null
                // check.
                it == prefix || it.startsWith(prefix!!)
            else
                it == schemeSpecificPart
        }
    }

    /**
     * for schemeless rule, we will keep url as original scheme like "https", "wss".
     * url is kept as well when only one of key and target ends with '*'.
     */
    fun rewrite(url: String): String {
        if (isSchemeless || isPrefixRule) {
            return url
        }
        return redirectTarget?.let {
            if (it.endsWith('*')) {
                // Same splice as UrlRule: the target minus its '*', plus the URL text after the
                // key's prefix.
                it.substring(0, it.length - 1) + url.substring(url.indexOf(':') + schemeSpecificPart.length)
            } else {
                if (url.contains('?') || url.contains('#')) {
                    val u = Uri.parse(url)
                    // we keep url's query and fragment, but target's scheme and ssp
                    Uri.parse(it).buildUpon().encodedQuery(u.encodedQuery).encodedFragment(u.encodedFragment).build().toString()
                } else {
                    it
                }
            }
        } ?: url
    }

    override fun toString(): String {
        return "\"$keyUrl\" => \"$redirectTarget\""
    }

}
