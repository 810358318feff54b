/*
 * A Bolts continuation for package-list tasks: it rethrows the task's error when the task faulted,
 * and otherwise passes on the possibly null list.
 */
package app.player

import bolts.Continuation
import bolts.Task
import com.bilibili.app.comm.emoticon.model.EmoticonPackage

internal object PackageListContinuation : Continuation<List<EmoticonPackage>, List<EmoticonPackage>?> {
	override fun then(task: Task<List<EmoticonPackage>>): List<EmoticonPackage>? {
		if (task.isFaulted) throw task.error
        return task.result
	}
}
