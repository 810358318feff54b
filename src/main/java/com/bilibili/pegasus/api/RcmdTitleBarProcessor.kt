/*
 * Prepares a recommended-multi card before display. When the package holds only that card, a title
 * bar item is built from its fields and, for content_rcmd or tag_rcmd, placed in front of it.
 * Child items are parsed from the package JSON, capped, title-filtered, stripped of invalid
 * entries and trimmed to an even count; if too few remain, both card and bar are invalidated.
 */
package com.bilibili.pegasus.api

import app.player.ErrorReporter2
import com.alibaba.fastjson.JSONArray
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.RcmdMultiItem
import com.bilibili.pegasus.api.modelv2.TitleBarItem
import com.bilibili.pegasus.card.base.CardTypes
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * RcmdTitleBar前置处理
 * 1. 对于content_rcmd和tag_rcmd，在前面插入标题栏，并截断子项
 * 2. 移除无效子项后，子项总数保持为双数，不足2个则整体无效
 */
class RcmdTitleBarProcessor : DataProcessor {
    /**
     * Used only to check and escape child titles.
     */
    private val filter: ItemFilter = ItemFilter()

    override fun process(dataPackage: IndexDataPackage) {
        // Only packages holding exactly one item are handled; the prepend below makes it two.
        if (dataPackage.size() != 1) {
            return
        }
        val titleBar = dataPackage.getItem(0)
        if (titleBar is RcmdMultiItem) {
            val dataJson = dataPackage.json
            // The bar copies the card's validity, so an invalid card gives an invalid bar.
            val titleBarIndex = TitleBarItem().apply {
                title = titleBar.title
                param = titleBar.param
                uri = titleBar.moreUri
                moreText = titleBar.moreText
                validateData = titleBar.validateData
            }
            var items = parseItems(dataJson.getJSONArray("items"))
            if (titleBar.cardGoto == "content_rcmd") {
                titleBarIndex.apply {
                    cardType = "title_bar"
                    viewType = CardTypes2.titleBarV1()
                    cardGoto = "content_rcmd"
                    cardGotoType = cardGoto?.hashCode() ?: 0
                    goTo = "content_rcmd"
                    gotoType = goTo?.hashCode() ?: 0
                }
                dataPackage.prepend(titleBarIndex)
                // Example: 12 parsed children become the first 7, while 8 or fewer are left as
                // they are.
                if (items.size > 8) {
                    try {
                        items = items.subList(0, 7)
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                }
                titleBar.items = items
            }
            if (titleBar.cardGoto == "tag_rcmd") {
                titleBarIndex.apply {
                    cardType = "title_bar"
                    viewType = CardTypes2.titleBarV1()
                    cardGoto = "tag_rcmd"
                    cardGotoType = cardGoto?.hashCode() ?: 0
                    goTo = "tag_rcmd"
                    gotoType = goTo?.hashCode() ?: 0
                }
                dataPackage.prepend(titleBarIndex)
                // The same kind of cap for tag_rcmd: more than 40 children are cut to the first
                // 39.
                if (items.size > 40) {
                    try {
                        items = items.subList(0, 39)
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                    }
                }
                titleBar.items = items
            }

            /* 处理非广告子项的标题 */
            titleBar.items?.forEach {
                filter.apply(it)
            }

            /* 移除无效数据 */
            for (i in (items.size - 1) downTo 0) {
                val item = items[i]
                if (!item.validateData) {
                    items.removeAt(i)
                }
            }
            // Example: 7 kept children become 6 by dropping the last, while a single kept child
            // invalidates both card and bar.
            if (items.size < 2) {
                // 总数不足2则整体无效
                titleBar.validateData = false
                titleBarIndex.validateData = false
            } else {
                if (items.size % 2 != 0) {
                    // 总数必须是双数
                    items.removeAt(items.size - 1)
                }
            }
        }
    }

    /**
     * 将json数组转成BasicIndexItem列表，过滤掉card_type为空或者无法解析的项
     */
    private fun parseItems(jsonArray: JSONArray?): MutableList<BasicIndexItem> {
        var items: MutableList<BasicIndexItem>
        // Always returns a new mutable list, empty for a null or empty array.
        if (jsonArray == null || jsonArray.size == 0) {
            items = ArrayList()
        } else {
            items = ArrayList()
            for (i in 0 until jsonArray.size) {
                try {
                    val itemJson = jsonArray.getJSONObject(i)
                    val cardType = itemJson.getString("card_type")
                    if (cardType.isNullOrBlank()) {
                        continue
                    }
                    // The hash of the card_type string serves as the view type passed to
                    // parseItem.
                    val viewType = cardType!!.hashCode()
                    val item = parseItem(itemJson, viewType) ?: continue
                    items.add(item)
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                }

            }
        }
        return items
    }
}
