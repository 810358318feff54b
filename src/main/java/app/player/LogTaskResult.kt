/*
 * Result holding the task's input JSON, which it returns as its string form.
 */
package app.player

internal class LogTaskResult : TaskResult() {
    var content: String = ""

    override fun toString(): String {
        return content
    }
}
