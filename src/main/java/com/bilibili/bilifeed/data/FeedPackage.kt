/*
 * Plain fastjson-bound holders for a feed configuration: a versioned list of card templates, each
 * with name, type, version, client version bounds and a flag, plus pages that each list template
 * strings. Keys are mapped by @JSONField, @Keep keeps the classes from being removed or renamed by
 * shrinking, and the toString methods only format fields for logs.
 */
package com.bilibili.bilifeed.data

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class FeedPackage {
    @Keep
    class CardTemplate {
        @JSONField(name = "name")
        var name: String? = null
        @JSONField(name = "type")
        var type: String? = null
        @JSONField(name = "version")
        var version: Int = 0
        /**
         * Missing JSON keys leave these Int bounds at 0.
         */
        @JSONField(name = "min_client_version")
        var minClientVersion: Int = 0
        @JSONField(name = "max_client_version")
        var maxClientVersion: Int = 0
        @JSONField(name = "flag")
        var flag: String? = null

        override fun toString(): String {
            return ("Template(name=" + this.name + ", type=" + this.type
                    + ", version=" + this.version + ", minClientVersion="
                    + this.minClientVersion + ", maxClientVersion=" + this.maxClientVersion
                    + ", flag=" + this.flag + ") ")
        }
    }

    @Keep
    class PageItem {

        @JSONField(name = "name")
        var name: String? = null
        @JSONField(name = "templates")
        var templates: MutableList<String>? = null


        override fun toString(): String {
            // A null list prints as null; templates [a, b] with name x give PageItem(name=x,
            // template=a,b).
            return "PageItem(name=" +
                    this.name + ", template=" + this.templates?.joinToString(",") + ')'
        }
    }

    @JSONField(name = "version")
    var version: Int = 0
    @JSONField(name = "template")
    var template: List<CardTemplate>? = null
    @JSONField(name = "client_version")
    var clientVersion: Int = 0
    @JSONField(name = "page")
    var pageItems: List<PageItem>? = null

    /**
     * Nested entries print with their own toString, joined by commas.
     */
    override fun toString(): String {
        return ("Config(version=" + this.version + ", template=" +
                this.template?.joinToString(",") { it.toString() } + ", " +
                "clientVersion=" + this.clientVersion + ", " +
                "pageItems=" + this.pageItems?.joinToString(",") { it.toString() } + ')')
    }
}
