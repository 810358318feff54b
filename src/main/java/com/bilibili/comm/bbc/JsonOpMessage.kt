/*
 * Carries a JSON object as an op message with content type 0, built from a JSONObject, a JSON
 * string or key-value pairs. Client-side messages encode to the object's UTF-8 text, and
 * server-received ones encode to nothing.
 */
package com.bilibili.comm.bbc

import com.bilibili.comm.bbc.protocol.ByteArraySource
import com.bilibili.comm.bbc.protocol.EmptySource
import com.bilibili.comm.bbc.protocol.SizedSource
import org.json.JSONObject

class JsonOpMessage @JvmOverloads constructor(
    override val op: Int, override val body: JSONObject, override val isFromServer: Boolean = false,
) : OpMessage() {

    @JvmOverloads
    constructor(op: Int, json: String, fromServer: Boolean = false) : this(op, if (json.isBlank()) JSONObject() else JSONObject(json), fromServer)

    /**
     * JSONObject.put returns the same object, so one object is filled; a repeated key overwrites
     * the earlier value, and a null value removes the key.
     */
    constructor(op: Int, vararg pairs: Pair<String, Any?>) : this(op, pairs.fold(JSONObject()) { acc, pair -> acc.put(pair.first, pair.second) })

    override val contentType = 0

    val jsonBody: JSONObject
        get() = body

    override fun encode(): SizedSource {
        return if (isFromServer) {
            EmptySource
        } else {
            val bytes = body.toString().toByteArray(Charsets.UTF_8)
            ByteArraySource(bytes, 0, bytes.size)
        }
    }

    override fun toString(): String {
        return "JsonOpMessage(op=$op, body=$body)"
    }

}
