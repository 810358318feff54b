/*
 * Builds an ApmEvent only once a delegate is set, otherwise returns null.
 */
package app.player

object ApmRequestFactory {

    fun createEvent(logId: Long, extension: Map<String, String>): ApmEvent? {
        return if (ApmDelegateHolder.isInitialized()) ApmEvent(logId, extension) else null
    }
}
