/*
 * Holds one process-wide ApmDelegate. Every getter forwards to that delegate, so callers must
 * check isInitialized first, because reading the lateinit field before setDelegate throws.
 */
package app.player

object ApmDelegateHolder {

    private lateinit var delegate: ApmDelegate

    fun isInitialized(): Boolean {
        return ::delegate.isInitialized
    }

    fun setDelegate(delegate: ApmDelegate) {
        this.delegate = delegate
    }

    fun getAppKey() = delegate.getAppKey()

    fun getChannel() = delegate.getChannel()

    fun getNetworkType() = delegate.getNetworkType()

    fun getBuildTime() = delegate.getBuildTime()

    fun getSequence() = delegate.getSequence()

    /**
     * Supplies the app-level values that each ApmEvent copies when it is constructed.
     */
    interface ApmDelegate {
        fun getAppKey(): String
        fun getChannel(): String
        fun getNetworkType(): String
        fun getBuildTime(): Long
        fun getSequence(): Long
    }
}
