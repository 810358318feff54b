package com.bilibili.search.converge

import com.bilibili.search.api.BaseSearchItem

/**
 * The page that shows a converge card's list (held weakly by its adapter): the search item whose
 * list it is, which the list's reports name.
 */
interface ConvergeHost {
    fun currentItem(): BaseSearchItem?
}
