/*
 * Maps a stored reply-notification preference value to a scope name by its place in the
 * entryValues array. The first entry gives "all", the second "follow" and the third "none". Any
 * other value falls back to "all".
 */
package com.bilibili.bplus.im.setting

import android.content.Context
import common.R

class ReplyScopeMapper {

    companion object {
        @JvmStatic
        fun toReplyScope(context: Context, type: String): String {
            val entryValues = context.resources.getStringArray(R.array.pref_messages_reply_entryValues)

            return when (type) {
                entryValues[0] -> "all"
                entryValues[1] -> "follow"
                entryValues[2] -> "none"
                else -> "all"
            }
        }
    }
}
