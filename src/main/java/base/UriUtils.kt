package base

import android.net.Uri
import app.player.isNotMainApp as notMainApp

/** The uri helpers that PegasusRouter calls. */
object UriUtils {
    @JvmStatic
    fun parseUri(url: String): Uri = Uri.parse(url)

    /** True in the app's other processes and builds, whose package isn't the main app's. */
    @JvmStatic
    fun isNotMainApp(): Boolean = notMainApp()
}
