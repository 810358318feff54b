/*
 * Toast message whose text is read from a string resource at the moment it is resolved.
 */
package app.player

import android.content.Context

class ResourceToastMessage(private val id: Int) : ToastMessage() {
    override fun resolveText(context: Context): String {
        return context.getString(id)
    }
}
