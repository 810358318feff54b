/*
 * Task that ignores its JSON input and succeeds at once with an empty result.
 */
package app.player

internal class EmptyTask : LiveTask<EmptyTaskResult> {
    override fun execute(json: String, callback: TaskCallback<in EmptyTaskResult>) {
        callback.onSuccess(EmptyTaskResult())
    }
}
