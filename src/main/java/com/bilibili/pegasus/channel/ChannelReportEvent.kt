/*
 * Packs one analytics event into eight URL-encoded string fields in a fixed order. It then sends
 * them through InfoEyesManager.
 */
package com.bilibili.pegasus.channel

import android.net.Uri
import com.bilibili.lib.infoeyes.InfoEyesManager

class ChannelReportEvent(
  private val eventId: String?,
  private val gotoUri: String? = "",
  private val itemId: String? = "",
  private val itemName: String? = "",
  private val state: String? = "",
  private val contentId: String? = "",
  private val channelId: String? = "",
  private val type: String? = ""
) {
  /**
   * Each null becomes an empty string before Uri.encode, so the array always has eight entries in
   * constructor order.
   */
  fun encodeFields(): Array<String> {
    return arrayOf(
      Uri.encode(eventId ?: ""),
      Uri.encode(gotoUri ?: ""),
      Uri.encode(itemId ?: ""),
      Uri.encode(itemName ?: ""),
      Uri.encode(state ?: ""),
      Uri.encode(contentId ?: ""),
      Uri.encode(channelId ?: ""),
      Uri.encode(type ?: "")
    )
  }

  /**
   * The encoded fields are spread as varargs after the table id. Callers that give no table use
   * the default.
   */
  fun reportTo(tableId: String = "001139") {
    InfoEyesManager.getInstance().report(false, tableId, *encodeFields())
  }
}
