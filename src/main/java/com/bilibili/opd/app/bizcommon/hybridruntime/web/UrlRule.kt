/*
 * Holds one redirect rule keyed by a URL, where a trailing '*' on the key turns it into a prefix
 * match on the scheme-specific part. matches compares that part, with anything after its last '?'
 * cut off; rewrite maps a matching URL onto redirectTarget. Setting redirectTarget classifies the
 * rule, so it must be set before rewrite gives anything but the input URL.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri

class UrlRule(private val keyUrl: String) {

    private val schemeSpecificPart = Uri.parse(keyUrl).encodedSchemeSpecificPart
    private val prefix: String?

    var redirectTarget: String? = null
        set(value) {
            field = value
            if (value != null) {
                // The empty default makes a target without "://" count as schemeless, e.g.
                // "/index.html".
                isSchemeless = value.substringBefore("://", "").isEmpty()
                if (!isSchemeless) {
                    isPrefixRule = (value.endsWith('*') xor (prefix != null))
                }
            }
        }

    private var isSchemeless = false
    private var isPrefixRule = false

    init {
        prefix = if (keyUrl.last() == '*') schemeSpecificPart.substring(0, schemeSpecificPart.length - 1) else null
    }

    fun isSchemeless(): Boolean = isSchemeless

    fun isPrefixRule(): Boolean = isPrefixRule

    fun matches(url: String): Boolean {
        return Uri.parse(url).encodedSchemeSpecificPart.substringBeforeLast('?').let {
            if (prefix != null)
                it == prefix || it.startsWith(prefix)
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
