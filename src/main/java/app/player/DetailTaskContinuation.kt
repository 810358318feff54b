/*
 * A Bolts continuation that rethrows a failed package-detail task's error, and otherwise passes
 * its possibly null detail on.
 */
package app.player

import bolts.Continuation
import bolts.Task
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail

internal object DetailTaskContinuation : Continuation<EmoticonPackageDetail, EmoticonPackageDetail?> {
	override fun then(task: Task<EmoticonPackageDetail>): EmoticonPackageDetail? {
        if (task.isFaulted) throw task.error
        return task.result
	}
}
