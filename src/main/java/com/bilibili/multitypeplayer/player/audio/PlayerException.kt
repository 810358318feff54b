/*
 * An exception carrying an error type from the constants below, the audio source it concerns, an
 * error code, and the cause's message.
 */
package com.bilibili.multitypeplayer.player.audio

class PlayerException
constructor(
        var type: Int,
        var token: AudioSource?,
        cause: Throwable?,
        errorCode: Int) : Exception(cause) {
    var errorCode: Int = 0
    val msg: String

    init {
        // The errorCode constructor parameter is copied into the mutable property of the same
        // name.
        this.errorCode = errorCode
        // msg is the cause's message, or an empty string when there is no cause or the cause has
        // no message.
        msg = if (cause?.message == null) "" else cause?.message?:""
    }

    companion object {
        const val ERROR_CODE_NULL = 349857239


        const val ERROR_TYPE_QUERY_URL_FAIL = 0x00
        const val ERROR_TYPE_QUERY_URL_OFF = 0x01

        const val ERROR_TYPE_IJK = 0x05

        const val ERROR_TYPE_CDN_ALL_FAIL = 0x06
        const val ERROR_TYPE_QUERY_URL_LIMITED = 0x07
        const val ERROR_TYPE_QUERY_URL_FORBIDDEN = 0x08
        const val ERROR_TYPE_OTHER = 0x04

        const val ERROR_TYPE_MOBIE_TRAFFIC_PLAY = 0x09
        const val ERROR_TYPE_FREE_DATA_FAILED = 0x0A
        const val ERROR_TYPE_VALIDATE_FAILED = 0x0b
    }
}
