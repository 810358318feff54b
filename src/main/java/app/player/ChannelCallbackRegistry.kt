package app.player

interface ChannelCallbackRegistry {
    interface Callback {
        fun onResult(result: Int)
    }

    /**
     * Told the holder's adapter position when its card is clicked.
     */
    var listener: Callback
}
