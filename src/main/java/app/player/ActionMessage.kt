package app.player

/**
 * A guard achievement's line in the streamer's interaction list (MessageParser.createAction): the
 * user's face, the frame over it and the anchor's base picture, which its row shows as images.
 */
class ActionMessage : BaseLiveText() {
    var avatarUrl: String? = null
    var borderUrl: String? = null
    var basemapUrl: String? = null

    fun setValues(avatarUrl: String?, borderUrl: String?, basemapUrl: String?) {
        this.avatarUrl = avatarUrl
        this.borderUrl = borderUrl
        this.basemapUrl = basemapUrl
    }

    override val defaultName: CharSequence
        get() = ""
    override val defaultSubtitle: CharSequence
        get() = ""
}
