/*
 * Toast message that carries its final text and ignores the context.
 */
package app.player

import android.content.Context

class TextToastMessage(private val text: String) : ToastMessage() {
    override fun resolveText(context: Context): String {
        return text
    }
}
