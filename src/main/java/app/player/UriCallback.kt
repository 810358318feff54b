/*
 * Reports success or failure for a possibly null Uri.
 */
package app.player

import android.net.Uri

interface UriCallback {
    fun onSuccess(uri: Uri?)
    fun onFailure(uri: Uri?)
}
