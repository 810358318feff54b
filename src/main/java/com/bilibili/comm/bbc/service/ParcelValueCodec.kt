/*
 * Writes JSON objects, arrays and their scalar values into a Parcel with one-byte type tags, and
 * reads them back. Objects and arrays are written as an element count followed by their entries,
 * recursing through writeValue and readValue so nested JSON round-trips. Reads must start at the
 * position where the writes began and follow the same order.
 */
package com.bilibili.comm.bbc.service

import android.os.Parcel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ParcelValueCodec {
    // Each value is preceded by a one-byte type tag; unsupported types are written as null.
    @JvmStatic
    @Throws(JSONException::class)
    fun writeValue(parcel: Parcel, value: Any?) {
        when (value) {
            null -> parcel.writeByte(0)
            is String -> {
                parcel.writeByte(1)
                parcel.writeString(value)
            }
            is Int -> {
                parcel.writeByte(2)
                parcel.writeInt(value)
            }
            is Double -> {
                parcel.writeByte(3)
                parcel.writeDouble(value)
            }
            is Boolean -> {
                parcel.writeByte(4)
                // Booleans take one byte after the tag, so true is written as tag 4 then 1.
                parcel.writeByte((if (!value) 0 else 1).toByte())
            }
            is Long -> {
                parcel.writeByte(5)
                parcel.writeLong(value)
            }
            is JSONObject -> {
                parcel.writeByte(6)
                writeJsonObject(parcel, value)
            }
            is JSONArray -> {
                parcel.writeByte(7)
                writeJsonArray(parcel, value)
            }
            else -> {
                // This branch also catches JSONObject.NULL and Float values, which both read back
                // as null.
                parcel.writeByte(0)
            }
        }
    }

    @JvmStatic
    fun readValue(parcel: Parcel): Any? {
        return when (parcel.readByte()) {
            0.toByte() -> null
            1.toByte() -> parcel.readString()
            2.toByte() -> parcel.readInt()
            3.toByte() -> parcel.readDouble()
            4.toByte() -> parcel.readByte() == 1.toByte()
            5.toByte() -> parcel.readLong()
            6.toByte() -> readJsonObject(parcel)
            7.toByte() -> readJsonArray(parcel)
            else -> null
        }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun writeJsonObject(parcel: Parcel, json: JSONObject) {
        val size = json.length()
        parcel.writeInt(size)
        if (size > 0) {
            // Each entry is the key string followed by its tagged value; the count written above
            // tells the reader how many pairs follow.
            val keys = json.keys()
            for (k in keys) {
                val v = json.opt(k)
                parcel.writeString(k)
                writeValue(parcel, v)
            }
        }
    }

    @JvmStatic
    fun readJsonObject(parcel: Parcel): JSONObject {
        val size = parcel.readInt()
        val json = JSONObject()
        if (size > 0) {
            for (i in 0 until size) {
                // JSONObject.put with a null value removes the key, so entries whose value decodes
                // to null are absent after reading.
                json.put(parcel.readString(), readValue(parcel))
            }
        }
        return json
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun writeJsonArray(parcel: Parcel, array: JSONArray) {
        val size = array.length()
        parcel.writeInt(size)
        if (size != 0) {
            for (i in 0 until size) {
                // isNull covers JSONObject.NULL, which is written as tag 0.
                writeValue(parcel, if (array.isNull(i)) null else array.get(i))
            }
        }
    }

    @JvmStatic
    fun readJsonArray(parcel: Parcel): JSONArray {
        val size = parcel.readInt()
        val array = JSONArray()
        if (size > 0) {
            for (i in 0 until size) {
                // JSONArray.put keeps nulls as elements, so positions match the written array.
                array.put(readValue(parcel))
            }
        }
        return array
    }
}
