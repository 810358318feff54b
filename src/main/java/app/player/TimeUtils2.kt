package app.player

/** Times of the search's results. */
object TimeUtils2 {
    /** A length in seconds as minutes and seconds (hours too when it has any): 245 gives "04:05". */
    @JvmStatic
    fun formatDurationSeconds(seconds: Int): String = TimeFormatter5.formatDuration(seconds * 1000L)
}
