/*
 * Holds one state of a topic list view: the loading flag, whether it is the first page, the items
 * and any error.
 */
package tv.danmaku.bili.ui.topic

import tv.danmaku.bili.ui.topic.api.BiliTopic

internal data class ViewState(val isLoading: Boolean,
                              val isFirstPage: Boolean = false,
                              val data: List<BiliTopic> = emptyList(),
                              val error: Throwable? = null)
