package app.player

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

/**
 * The installed game apps that the streamer may start from the call-game dialog: a package's
 * label and its launch intent, from the package manager; null when the package isn't installed.
 */
class LiveGameAppHelper(private val context: Context) {

    fun getAppLabel(packName: String?): String? {
        if (packName == null) return null
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(packName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun getLaunchIntent(packName: String?): Intent? =
        packName?.let { context.packageManager.getLaunchIntentForPackage(it) }
}
