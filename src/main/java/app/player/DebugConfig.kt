/*
 * Global access point that forwards every property read and call to a single Delegate installed
 * through setDelegate. Nothing is cached, so each read reflects the current delegate.
 */
package app.player

object DebugConfig {
    /**
     * Must be set before any use; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var delegate: Delegate

    val sessionId: String get() = delegate.sessionId
    val launchCount: Int get() = delegate.launchCount
    val userId: String get() = delegate.userId
    val deviceId: String get() = delegate.deviceId
    val appVersion: String get() = delegate.appVersion
    val extra: String? get() = delegate.extra
    val isEnabled: Boolean get() = delegate.isEnabled
    val channel: String? get() = delegate.channel

    fun setDelegate(delegate: Delegate) {
        DebugConfig.delegate = delegate
    }

    /**
     * Forwards with force false and sampleRate 1 unless the caller overrides them.
     */
    fun track(
        id: Long,
        values: Map<String, String>,
        force: Boolean = false,
        sampleRate: Int = 1,
        sampler: () -> Boolean
    ) {
        delegate.track(id, values, force, sampleRate, sampler)
    }

    fun <T : Any> parseList(text: String, clazz: Class<T>): MutableList<T>? {
        return delegate.parseList(text, clazz)
    }

    interface Delegate {
        val sessionId: String
        val launchCount: Int
        val userId: String
        val deviceId: String
        val appVersion: String
        val extra: String?
        val isEnabled: Boolean
        /**
         * Implementations may leave this out, and it then reads as null.
         */
        val channel: String? get() = null
        fun track(id: Long, values: Map<String, String>, force: Boolean, sampleRate: Int, block: () -> Boolean)
        fun <T : Any> parseList(value: String, type: Class<T>): MutableList<T>?
    }

}
