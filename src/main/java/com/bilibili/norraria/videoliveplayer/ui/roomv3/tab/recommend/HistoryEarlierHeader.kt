/*
 * Empty marker type for the header row above older history items.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend

internal class HistoryEarlierHeader
