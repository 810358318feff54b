package app.player

interface ChannelCallbackRegistry {
    interface Callback {
        fun onResult(result: Int)
    }

    /**
     * The meaning of the result values is left to each implementation.
     */
    fun setCallback(callback: Callback)
}
