/*
 * Contract for a task that takes a JSON string and reports its outcome through a callback.
 */
package app.player

internal interface LiveTask<T : TaskResult> {
    fun execute(json: String, callback: TaskCallback<in T>)
}
