/*
 * Carries op messages and replies as encoded byte arrays in Bundles, and puts the client's
 * ResultReceiver and process name into Intents. Each put writes under a fixed key and its matching
 * get reads that key, returning null when the entry is absent.
 */
package com.bilibili.comm.bbc.service

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.bilibili.base.BiliContext
import com.bilibili.comm.bbc.OpMessage
import com.bilibili.comm.bbc.Reply
import org.json.JSONException

internal fun Bundle.getMessage(): OpMessage? {
    val bytes = getByteArray("bbc_op_message")
    return if (bytes != null) MessageParcelCodec.decodeMessage(bytes) else null
}

@Throws(JSONException::class)
internal fun Bundle.putMessage(msg: OpMessage?): Bundle {
    // A null message stores a null array, which getMessage reads back as null.
    putByteArray("bbc_op_message", msg?.let { MessageParcelCodec.encodeMessage(it) })
    return this
}


internal fun Bundle.getReply(): Reply? {
    val bytes = getByteArray("bbc_op_reply")
    return if (bytes != null) MessageParcelCodec.decodeResult(bytes) else null
}

@Throws(JSONException::class)
internal fun Bundle.putReply(reply: Reply?): Bundle {
    // Encoding errors surface as JSONException, and nothing is stored when encoding throws.
    putByteArray("bbc_op_reply", reply?.let {
        MessageParcelCodec.encodeResult(it)
    })
    return this
}

internal fun Intent.putResultReceiver(receiver: ResultReceiver): Intent {
    putExtra("com.bilibili.comm.bbc.ext.resultreceiver", receiver as Parcelable)
    return this
}

internal fun Intent.getResultReceiver(): ResultReceiver? {
    // The class loader is set first so the ResultReceiver parcelable can be unmarshalled from the
    // extras.
    setExtrasClassLoader(ResultReceiver::class.java.classLoader)
    return getParcelableExtra("com.bilibili.comm.bbc.ext.resultreceiver")
}

internal fun Intent.putClientName(): Intent {
    putExtra("com.bilibili.comm.bbc.ext.clientname", BiliContext.getProcessNameJvm())
    return this
}

internal fun getClientName(intent: Intent?): String {
    // A placeholder name is returned when the intent or the extra is missing.
    return intent?.getStringExtra("com.bilibili.comm.bbc.ext.clientname") ?: "no-name!"
}
