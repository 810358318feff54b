/*
 * Decides whether the device has a software navigation bar. The qemu.hw.mainkeys system property
 * forces the answer when it is "1" (no bar) or "0" (bar). Otherwise the framework's
 * config_showNavigationBar resource decides.
 */
package app.player

import android.app.Activity

internal object NavBarUtils {

    fun hasNavigationBar(activity: Activity): Boolean {
        var hasNavigationBar = false
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(c, "qemu.hw.mainkeys") as String
            hasNavigationBar = if ("1" == navBarOverride) {
                false
            } else if ("0" == navBarOverride) {
                true
            } else {
                val resources = activity.resources
                val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
                if (id > 0) {
                    resources.getBoolean(id)
                } else {
                    false
                }
            }
        } catch (e: Exception) {
            // Any reflection or lookup failure is reported and leaves the result false.
            ErrorReporter2.report(e)
        }

        return hasNavigationBar
    }
}
