/*
 * Sets the shared flag box so the paired callback's isCancel reports true.
 */
package app.player

import kotlin.jvm.internal.Ref
import rx.functions.Cancellable

internal class CapsuleUserInfoCancellation(private val cancelled: Ref.BooleanRef) : Cancellable {
    override fun cancel() {
        cancelled.element = true
    }
}
