/*
 * Reports whether an activity is gone: true when it is null or finishing, and from API 17 on also
 * when isDestroyed is true, a check older platforms lack.
 */
package app.player

import android.app.Activity
import android.os.Build

object ActivityStateChecker {
    fun isActivityDestroyed(activity: Activity?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val destroyed = activity == null || activity.isFinishing
            val destroyed12 = activity == null || activity.isDestroyed
            (destroyed || destroyed12)
        } else {
            val destroyed = activity == null || activity.isFinishing
            destroyed
        }
    }
}
