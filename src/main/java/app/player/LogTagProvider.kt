/*
 * Supplies the tag that logDebugOrInfo and logError pass to BLog for each message.
 */
package app.player

interface LogTagProvider {
    fun getLogTag(): String
}
