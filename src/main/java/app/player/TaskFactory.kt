/*
 * Maps a key to its task: live_log gets a LogTask, and any other key gets an EmptyTask that
 * succeeds immediately. The casts let the dispatcher handle every task through the common
 * TaskResult type.
 */
package app.player

internal class TaskFactory {
    @Suppress("UNCHECKED_CAST")
    internal fun create(key: String): LiveTask<TaskResult> {
        return when (key) {
            "live_log" -> LogTask() as LiveTask<TaskResult>
            else -> EmptyTask() as LiveTask<TaskResult>
        }
    }
}
