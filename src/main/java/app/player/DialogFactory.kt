/*
 * Single-method contract that takes an activity, texts, a style and a dismiss callback, and
 * returns a nullable FeedEngine.
 */
package app.player

import android.app.Activity

interface DialogFactory {

    fun createDialog(activity: Activity?, modName: String?, isRequired: Boolean,
                     onDismissListener: (() -> Unit)?, title: String,
                     desc: String, posText: String, negText: String, fullDescUrl:
                     String, sizeDesc: String, style: Int): FeedEngine?
}
