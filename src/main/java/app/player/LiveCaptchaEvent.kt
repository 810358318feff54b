/*
 * Carries a captcha as a socket event: the captcha url, a CaptchaCallback, the room id, a type and
 * danmu text. equals and hashCode cover all five fields, giving the event value semantics like a
 * data class.
 */
package app.player

class LiveCaptchaEvent(
        val captchaUrl: String, val onLiveCaptchaCallback: CaptchaCallback, val roomId: String,
        val type: String, val danmu: String
) : BaseSocketEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveCaptchaEvent) return false

        if (captchaUrl != other.captchaUrl) return false
        // The callback is compared with its own equals, so whether two otherwise identical events
        // match depends on how CaptchaCallback defines equality.
        if (onLiveCaptchaCallback != other.onLiveCaptchaCallback) return false
        if (roomId != other.roomId) return false
        if (type != other.type) return false
        if (danmu != other.danmu) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are mixed in the same order as in equals, with multiplier 31, so equal events get
        // equal hashes; Int overflow simply wraps.
        var result = captchaUrl.hashCode()
        result = 31 * result + onLiveCaptchaCallback.hashCode()
        result = 31 * result + roomId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + danmu.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveCaptchaEvent(captchaUrl=$captchaUrl, onLiveCaptchaCallback=$onLiveCaptchaCallback, roomId=$roomId, type=$type, danmu=$danmu)"
    }
}
