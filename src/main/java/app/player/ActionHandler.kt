/*
 * Base type for action callbacks; the default onAction ignores its arguments and does nothing.
 */
package app.player

import android.content.Context
import com.alibaba.fastjson.JSONObject

abstract class ActionHandler {

    open fun onAction(context: Context?, action: JSONObject?): Unit = Unit
}
