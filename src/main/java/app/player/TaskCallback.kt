/*
 * Callback through which a task reports a typed result, or a message with an optional cause.
 */
package app.player

internal interface TaskCallback<T : TaskResult> {
    fun onSuccess(result: T)
    fun onFailure(info: String, throwable: Throwable?)
}
