/*
 * Result with no data, only a fixed string form.
 */
package app.player

internal class EmptyTaskResult : TaskResult() {
    override fun toString(): String {
        return "LiveKvEmptyTaskResult"
    }
}
