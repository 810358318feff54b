/*
 * Backs the header row of an entrance module: bind stores a list of ModuleHeader plus a callback,
 * then fills the observable fields that the data-binding layout reads. A single header without an
 * icon uses the plain title fields, while every other list uses the first and second slot fields.
 * The click handlers later read the stored headers, send analytics events and pass the header url
 * to the callback. bind must therefore run before any click handler, and headers at index 0, or
 * index 1 for the second slot, must exist.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import com.bilibili.bangumi.data.page.entrance.ModuleHeader
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.bangumi.ui.page.entrance.PageNameResolver
import com.bilibili.commons.StringUtils
import java.util.Collections

class ModuleHeaderViewModel {

    val parentTitle = ObservableField<String>()
    val title = ObservableField<String>()

    val linkable = ObservableBoolean(!StringUtils.isEmpty(""))
    val multiple = ObservableBoolean(false)

    val firstVisible = ObservableBoolean(false)
    val secondVisible = ObservableBoolean(false)

    val firstHasIcon = ObservableBoolean(false)
    val secondHasIcon = ObservableBoolean(false)

    val firstTitle = ObservableField<String>()
    val secondTitle = ObservableField<String>()
    val firstIcon = ObservableField<String>()
    val secondIcon = ObservableField<String>()

    /**
     * Replaced on each bind; the click handlers index into it, so they depend on the list given to
     * the last bind.
     */
    private var headers: List<ModuleHeader> = Collections.emptyList()

    private var callback: EntranceView? = null

    fun bind(headerList: List<ModuleHeader>, callback: EntranceView?) {
        this.headers = headerList
        this.callback = callback
        // One header with a null or empty icon gives the single layout; one header with an icon,
        // or two or more headers, give the multiple layout.
        val single = headerList.size == 1 && headerList[0]?.icon.isNullOrEmpty()
        if (single) {
            multiple.set(false)

            val header = headerList[0]
            header?.let {
                parentTitle.set(it.parentTitle)
                // Both title and url must be non-empty, e.g. title "A" with a null url leaves the
                // header unlinkable.
                linkable.set(!it.title.isNullOrEmpty() && !it.url.isNullOrEmpty())
                title.set(it.title)
            }

        } else {
            multiple.set(true)

            parentTitle.set(headerList[0]?.parentTitle)

            // Only the first two headers are shown; any entries after index 1 are ignored.
            if (headerList.size >= 2) {
                firstIcon.set(headerList[0]?.icon)
                firstTitle.set(headerList[0]?.title)
                firstHasIcon.set(!StringUtils.isEmpty(firstIcon.get()))
                // A slot shows if it has an icon or a title, e.g. icon "" with title "X" is
                // visible but has no icon.
                firstVisible.set(firstHasIcon.get() || !StringUtils.isEmpty(firstTitle.get()))

                secondIcon.set(headerList[1]?.icon)
                secondTitle.set(headerList[1]?.title)
                secondHasIcon.set(!StringUtils.isEmpty(secondIcon.get()))
                secondVisible.set(secondHasIcon.get() || !StringUtils.isEmpty(secondTitle.get()))
            } else {
                firstIcon.set(headerList[0]?.icon)
                firstTitle.set(headerList[0]?.title)
                firstHasIcon.set(!StringUtils.isEmpty(firstIcon.get()))
                firstVisible.set(firstHasIcon.get() || !StringUtils.isEmpty(firstTitle.get()))
            }
        }

    }

    fun onItemClick() {
        headers[0]?.apply {
            // Producer-style modules report only the page name to BrandReporter; all other module
            // types report type, id and url.
            if (moduleType == HomeEntranceAdapter.getProducerStyle()) {
                BrandReporter.reportBrandMoreClick(newPageName)
            } else {
                MoreReporter.reportMoreClick(newPageName, moduleType, moduleId, url)
            }
            // Null page names become empty strings before resolving, so the resolver always gets
            // non-null text.
            val pageId = PageNameResolver.resolvePageName(fragmentType, pageName ?: "", newPageName ?: "")
            InfoEyesReporter.send(PgcClickEvent(eventId = "click_operation_more", title = title ?: "", pageId = pageId, moduleType = moduleType, moduleTitle = parentTitle?: ""))
            // With no callback the events are still sent but the url is not forwarded.
            callback?.reportAction(url)
        }
    }

    /**
     * Unlike onItemClick, the module type is not checked: the PgcClickEvent is sent first and then
     * reportMoreClickAlt.
     */
    fun onMoreClick() {
        headers[0]?.apply {
            val pageId = PageNameResolver.resolvePageName(fragmentType, pageName ?: "", newPageName ?: "")
            InfoEyesReporter.send(PgcClickEvent(eventId = "click_operation_more", title = title ?: "", pageId = pageId, moduleType = moduleType, moduleTitle = parentTitle?: ""))
            MoreReporter.reportMoreClickAlt(newPageName, moduleType, moduleId, url)
            callback?.reportAction(url)
        }
    }

    /**
     * Uses the second stored header, so it needs a bind with at least two headers.
     */
    fun onSecondMoreClick() {
        headers[1]?.apply {
            val pageId = PageNameResolver.resolvePageName(fragmentType, pageName ?: "", newPageName ?: "")
            InfoEyesReporter.send(PgcClickEvent(eventId = "click_operation_more", title = title ?: "", pageId = pageId, moduleType = moduleType, moduleTitle = parentTitle?: ""))
            MoreReporter.reportMoreClickAlt2(newPageName, moduleType, moduleId, url)
            callback?.reportAction(url)
        }
    }
}
