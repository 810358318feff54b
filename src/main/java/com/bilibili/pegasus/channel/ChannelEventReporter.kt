/*
 * Turns user actions on the channel pages into analytics reports. Most methods fill a
 * ChannelReportEvent with a fixed event id and any channel or item identifiers, then send it with
 * reportTo on its default table. Three methods instead pass fixed positional values straight to
 * InfoEyesManager. No state is kept between calls.
 */
package com.bilibili.pegasus.channel

import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.api.model.ChannelSquareInfo
import tv.danmaku.bili.category.CategoryMeta

object ChannelEventReporter {
  fun reportCenterRmdChannelClick(channelId: String) {
    ChannelReportEvent(
      eventId = "flow.channel-square-rmd.content-field.center-rmd-channel.click",
      channelId = channelId
    ).reportTo()
  }

  /**
   * The list position is sent as the state field in decimal, for example index 3 becomes "3". The
   * type field inverts the flag: subscribed sends "0" and not subscribed sends "1".
   */
  fun reportSubscribeChannelShow(channelId: String, index: Int, isSubscribed: Boolean) {
    ChannelReportEvent(
      eventId = "flow.channel-square-subscribe.tab-field.center-subscribe-channel.show",
      channelId = channelId,
      state = index.toString(),
      type = if (isSubscribed) "0" else "1"
    ).reportTo()
  }

  /**
   * The channelId here may be null. ChannelReportEvent encodes null as an empty field, so the
   * event is still sent.
   */
  fun reportRmdCardClick(card: ChannelSquareInfo.SquarePromoVideoItem, channelId: String?) {
    ChannelReportEvent(
      eventId = "flow.channel-square-rmd.content-field.center-rmd-card.click",
      channelId = channelId,
      itemId = card.id,
      itemName = card.name,
      type = card.type,
      gotoUri = card.gotoType
    ).reportTo()
  }

  fun reportRelatedChannelClick(channel: ChannelDataItem, channelId: Long) {
    ChannelReportEvent(
      eventId = "flow.channel-detail.header-field.bottom-related-channel.click",
      itemId = channel.id.toString(),
      itemName = channel.name,
      channelId = channelId.toString()
    ).reportTo()
  }

  /**
   * This differs from reportChannelMoreDefaultClick only in the sixth positional value, "70"
   * against "0".
   */
  fun reportChannelMoreClick() {
    InfoEyesManager.getInstance()
      .report(false, "000225", "bili_more", "click", "2", "70", "channel")
  }

  fun reportChannelMoreDefaultClick() {
    InfoEyesManager.getInstance()
      .report(false, "000225", "bili_more", "click", "2", "0", "channel")
  }

  fun reportDiscoverMoreClick() {
    ChannelReportEvent(eventId = "channel_discovermore_click").reportTo()
  }

  fun reportHeaderMoreClick(channel: ChannelDataItem) {
    ChannelReportEvent(
      eventId = "flow.channel-detail.header-field.right-more.click",
      channelId = channel.id.toString()
    ).reportTo()
  }

  fun reportSubmitClick(item: ChannelDataItem?) {
    // A null item or id leaves the channel id empty; the report is still sent.
    val channelId = item?.id?.toString().orEmpty()
    ChannelReportEvent(
      eventId = "flow.channel-detail.content-field.bottom-submit.click",
      channelId = channelId
    ).reportTo()
  }

  /**
   * The category's mTid goes out as the last positional value, as a decimal string.
   */
  fun reportCategoryTabClick(category: CategoryMeta) {
    InfoEyesManager.getInstance()
      .report(false, "000225", "category_tab_click", "click", category.mTid.toString())
  }

  fun reportMyChannelAllClick() {
    ChannelReportEvent(eventId = "channel_mychannel_all_click").reportTo()
  }

  fun reportMyChannelClick(channel: Channel) {
    ChannelReportEvent(
      eventId = "channel_mychannel_click",
      channelId = channel.id.toString()
    ).reportTo()
  }
}
