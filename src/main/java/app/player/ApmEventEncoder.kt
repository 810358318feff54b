package app.player

object ApmEventEncoder {

    fun toByteArray2(event: ApmEvent): ByteArray {
        return adapt2(event).toByteArray()
    }

    /**
     * Message field names differ from the event's, e.g. logId goes into timestamp and os into
     * hash.
     */
    private fun adapt2(event: ApmEvent): MediaProto.MediaMessage {
        return MediaProto.MediaMessage.newBuilder().apply {
            timestamp = event.logId
            type = event.appKey
            source = event.platform
            hash = event.os
            token = event.channel
            cookie = event.brand
            referer = event.model
            mimeType = event.osVersion
            quality = event.networkType
            startTime = event.bootTime
            endTime = event.sequence
            putAllExtras(event.extension)
        }.build()
    }

}
