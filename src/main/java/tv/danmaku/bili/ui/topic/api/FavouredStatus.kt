/*
 * Serializable single-flag payload; favoured is mutable and defaults to false.
 */
package tv.danmaku.bili.ui.topic.api

import android.support.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class FavouredStatus(@JvmField var favoured: Boolean = false)
