package tv.danmaku.biliplayer.viewmodel

/**
 * The player's event-bus payloads. A "switch_video" event carries an [EventBusPayload]: the video to
 * switch to (its avid as a string), where the request came from, and how to start it.
 */
class PlayerViewModel {

    class EventBusPayload @JvmOverloads constructor(
        val aid: String,
        val fromSection: String? = null,
        var fromSpmid: String? = null
    ) {
        var url: String? = null
        var startPosition: Long = 0
        var jumpType: Int = 0
        /** False when the switch is the viewer's own pick (an episode of the season), not the player's. */
        var autoSwitch: Boolean = true
    }
}
