/*
 * Turns OpMessage and Reply objects into flat byte arrays and back by writing fields into a pooled
 * Parcel and marshalling it, so they can travel as plain byte[]. A message is a header followed by
 * either raw bytes or a JSON body written through ParcelValueCodec. A Reply nests an already
 * encoded message inside its own parcel. Each decoder must read fields in exactly the order its
 * encoder writes them.
 */
package com.bilibili.comm.bbc.service

import android.os.Parcel
import android.util.SparseArray
import com.bilibili.comm.bbc.ByteArrayOpMessage
import com.bilibili.comm.bbc.JsonOpMessage
import com.bilibili.comm.bbc.OpMessage
import com.bilibili.comm.bbc.Reply
import org.json.JSONException
import tv.danmaku.android.log.BLog

object MessageParcelCodec {
    // Layout: content type byte, op, from-server flag, then the raw bytes or the JSON body.
    @JvmStatic
    @Throws(JSONException::class)
    fun encodeMessage(message: OpMessage): ByteArray {
        val dest = Parcel.obtain()
        dest.writeByte(message.contentType.toByte())
        dest.writeInt(message.op)
        dest.writeByte((if (message.isFromServer) 1 else 0).toByte())
        when (message) {
            is ByteArrayOpMessage -> {
                dest.writeByteArray(message.bytes)
            }
            is JsonOpMessage -> {
                ParcelValueCodec.writeJsonObject(dest, message.jsonBody)
            }
            else -> {
                throw UnsupportedOperationException("unsupported OpMessage")
            }
        }
        warnIfLarge(dest)
        // marshall runs inside try so the parcel returns to the pool even if marshalling throws.
        try {
            return dest.marshall()
        } finally {
            dest.recycle()
        }
    }

    @JvmStatic
    fun decodeMessage(bytes: ByteArray): OpMessage {
        val src = Parcel.obtain()
        src.unmarshall(bytes, 0, bytes.size)
        src.setDataPosition(0)
        try {
            val contentType = src.readByte()
            val op = src.readInt()
            val isFromServer = 1 == src.readByte().toInt()
            // Content type 0 selects the JSON body; any other value is kept as the byte message's
            // content type, e.g. 3 decodes to ByteArrayOpMessage(op, 3, bytes, flag).
            return if (contentType == 0.toByte()) {
                JsonOpMessage(op, ParcelValueCodec.readJsonObject(src), isFromServer)
            } else {
                ByteArrayOpMessage(op, contentType.toInt(), src.createByteArray()!!, isFromServer)
            }
        } finally {
            src.recycle()
        }

    }

    @JvmStatic
    @Throws(JSONException::class)
    fun encodeResult(result: Reply): ByteArray {
        val dest = Parcel.obtain()
        val reply = result.reply
        if (reply == null) {
            // Presence flag: 0 means no reply message, 1 means an encoded message byte array
            // follows.
            dest.writeByte(0)
        } else {
            dest.writeByte(1)
            // The message is marshalled into its own parcel and stored as a length-prefixed byte
            // array, which decodeResult passes back to decodeMessage.
            dest.writeByteArray(encodeMessage(reply))
        }
        // Parcel.writeValue stores a Throwable as a Serializable, or a null marker when there is
        // no error.
        dest.writeValue(result.error)
        warnIfLarge(dest)
        try {
            return dest.marshall()
        } finally {
            dest.recycle()
        }
    }

    @JvmStatic
    fun decodeResult(bytes: ByteArray): Reply {
        val src = Parcel.obtain()
        src.unmarshall(bytes, 0, bytes.size)
        src.setDataPosition(0)
        val message: OpMessage?
        message = if (1 == src.readByte().toInt()) {
            decodeMessage(src.createByteArray()!!)
        } else {
            null
        }
        // Read with Reply's class loader; anything that is not a Throwable becomes null.
        val error = src.readValue(Reply::class.java.classLoader) as? Throwable
        try {
            return Reply(message, error)
        } finally {
            src.recycle()
        }
    }

    private fun warnIfLarge(parcel: Parcel) {
        // Threshold is 500,000 bytes of parcel data; it only logs and never stops the write.
        if (parcel.dataSize() > 500_000) {
            BLog.w("write a large message to parcel! may lead binder over memory")
        }
    }

    @JvmStatic
    fun keysToArray(array: SparseArray<*>): IntArray {
        // Keys are copied in index order, which SparseArray keeps ascending.
        val iterator = IntArray(array.size())
        for (i in iterator.indices) {
            iterator[i] = array.keyAt(i)
        }
        return iterator
    }
}
