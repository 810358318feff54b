/*
 * Runs one task per key at a time and merges duplicate requests. The first request for a key
 * creates the task through TaskFactory along with a set of pending callbacks; later requests for
 * that key only join the set. When the task finishes, every queued callback is notified on handler
 * 0 and the key is freed for the next run.
 */
package app.player

import java.util.concurrent.ConcurrentHashMap

internal class TaskDispatcher {
    private val taskFactory: TaskFactory = TaskFactory()
    private val pendingCallbacks: ConcurrentHashMap<String, MutableSet<TaskCallback<in TaskResult>>> =
        ConcurrentHashMap()

    fun request(key: String, value: String, callback: TaskCallback<in TaskResult>) {
        if (!pendingCallbacks.containsKey(key)) {
            val task = taskFactory.create(key)
            val callbacks = LinkedHashSet<TaskCallback<in TaskResult>>()
            callbacks.add(callback)
            // The set is registered before execute because a task may call back synchronously, as
            // EmptyTask does. That way the posted runnable always finds the set.
            pendingCallbacks[key] = callbacks
            task.execute(
                value,
                object : TaskCallback<TaskResult> {
                    override fun onFailure(info: String, throwable: Throwable?) {
                        HandlerFactory.getHandler(0).post {
                            pendingCallbacks[key]?.let {
                                it.forEach { callback ->
                                    callback.onFailure(
                                        info,
                                        throwable
                                    )
                                }
                                it.clear()
                            }
                            // Removing the key lets the next request start a new task. A request
                            // that arrives before this runnable runs still joins and gets this
                            // outcome.
                            pendingCallbacks.remove(key)
                        }
                    }

                    override fun onSuccess(result: TaskResult) {
                        HandlerFactory.getHandler(0).post {
                            pendingCallbacks[key]?.let {
                                it.forEach { callback ->
                                    callback.onSuccess(result)
                                }
                                it.clear()
                            }
                            pendingCallbacks.remove(key)
                        }
                    }
                }
            )
        } else {
            // The value passed with this joining request is ignored, and the callback receives the
            // outcome of the task started with the first request's value. A callback already in
            // the set is not added twice.
            pendingCallbacks[key]?.add(callback)
        }
    }
}
