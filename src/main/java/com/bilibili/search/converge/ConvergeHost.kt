package com.bilibili.search.converge

import android.app.Activity
import com.bilibili.search.api.BaseSearchItem

/**
 * The page that shows a converge card's list (held weakly by its adapter): the search item whose
 * list it is, which the list's reports name, and the activity that shows it.
 */
interface ConvergeHost {
    val activity: Activity?

    fun currentItem(): BaseSearchItem?
}
