/*
 * Sets the flag box shared with HasGuardCallback, so its isCancel reports true.
 */
package app.player

import kotlin.jvm.internal.Ref
import rx.functions.Cancellable

internal class HasGuardCancellation(private val cancelled: Ref.BooleanRef) : Cancellable {
    override fun cancel() {
        cancelled.element = true
    }
}
