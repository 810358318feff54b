package app.player

/** A big card of the live lists that plays its room in place (AttentionAutoPlayHelper starts one at a time). */
interface BigCardPlayHolder {
    fun startAutoPlay()

    fun resetState()

    fun getHolderKey(): String?
}
