/*
 * Matches a URL against a key pattern that may end in '*', and rewrites a matched URL toward a
 * target. The init block splits keyUrl into its scheme-specific part and a wildcard prefix.
 * setTarget then derives the schemeless and prefixMatch flags, which rewriteUrl checks first. Only
 * the part after the scheme is compared, so the scheme itself never decides a match.
 */
package com.bilibili.app.comm.hybrid

import android.net.Uri

class UrlMatchRule(private val keyUrl: String, private val modName: String) {
    private val schemeSpecificPart: String
    private val wildcardPrefix: String?
    private var target: String? = null
    private var schemeless = false
    private var prefixMatch = false

    fun getModName(): String {
        return modName
    }

    fun getTarget(): String? {
        return target
    }

    fun setTarget(target: String?) {
        this.target = target
        if (target != null) {
            // A target with no "://", or one that starts with it, counts as schemeless. Both flags
            // keep their old values when the target is null.
            schemeless = target.substringBefore("://", "").isEmpty()
            if (!schemeless) {
                val tWildcard = target.last() == '*'
                // This is true when exactly one of key and target ends in '*', and then rewriteUrl
                // returns the URL unchanged.
                prefixMatch = tWildcard && wildcardPrefix == null || !tWildcard && wildcardPrefix != null
            }
        }
    }

    fun isSchemeless(): Boolean {
        return schemeless
    }

    fun isPrefixMatch(): Boolean {
        return prefixMatch
    }

    fun matches(url: String): Boolean {
        val realUri = Uri.parse(url)
        val realSchemeSpecificPart = realUri.encodedSchemeSpecificPart.substringBeforeLast('?')
        return if (wildcardPrefix != null) {
            realSchemeSpecificPart == wildcardPrefix || realSchemeSpecificPart.startsWith(wildcardPrefix)
        } else {
            realSchemeSpecificPart == schemeSpecificPart
        }
    }

    fun rewriteUrl(realUrl: String): String {
        if (schemeless || prefixMatch) {
            return realUrl
        }
        val t = target ?: return realUrl
        if (t.last() == '*') {
            return StringBuilder()
                    .append(t.substring(0, t.length - 1))
                    .append(realUrl.substring(schemeSpecificPart.length + realUrl.indexOf(':')))
                    .toString()
        }
        // An exact target gets the real URL's query and fragment copied onto it.
        return if (realUrl.contains('?') || realUrl.contains('#')) {
            val realUri = Uri.parse(realUrl)
            Uri.parse(t).buildUpon()
                    .encodedQuery(realUri.encodedQuery)
                    .encodedFragment(realUri.encodedFragment)
                    .build()
                    .toString()
        } else {
            t
        }
    }

    override fun toString(): String {
        return "\"$keyUrl\" => \"$target\" modName: $modName"
    }

    init {
        val pattern = Uri.parse(keyUrl)
        schemeSpecificPart = pattern.encodedSchemeSpecificPart
        wildcardPrefix = if (keyUrl.last() == '*') {
            schemeSpecificPart.substring(0, schemeSpecificPart.length - 1)
        } else {
            null
        }
    } //end constructor()
} //end class UrlMatchRule
