/*
 * Marks a message string as parsed JSON rather than plain text.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

data class JsObject(var jsObjectString: String)
