/*
 * Serializes an ApmEvent to bytes by copying each field into a MediaProto.MediaMessage setter, and
 * the setter names differ from the field names, such as logId into timestamp and appKey into type.
 */
package app.player

object ApmEventEncoder {

    fun toByteArray2(event: ApmEvent): ByteArray {
        return adapt2(event).toByteArray()
    }

    private fun adapt2(event: ApmEvent): MediaProto.MediaMessage {
        return MediaProto.MediaMessage.newBuilder().apply {
            setTimestamp(event.logId)
            setType(event.appKey)
            setSource(event.platform)
            setHash(event.os)
            setToken(event.channel)
            setCookie(event.brand)
            setReferer(event.model)
            setMimeType(event.osVersion)
            setQuality(event.networkType)
            setStartTime(event.bootTime)
            setEndTime(event.sequence)
            // The extension entries become the message's extras map.
            putAllExtras(event.extension)
        }.build()
    }

}
