/*
 * Sealed base for toast payloads, whose text is resolved with a Context only when shown.
 */
package app.player

import android.content.Context

sealed class ToastMessage {
    abstract fun resolveText(context: Context): String
}
