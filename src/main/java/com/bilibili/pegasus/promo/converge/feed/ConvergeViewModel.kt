/*
 * Keeps the converge paging state (current and last page, both starting at 1) and the id and title
 * in a ViewModel, which outlives configuration changes.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.arch.lifecycle.ViewModel

class ConvergeViewModel : ViewModel() {

    var currentPage: Int = 1
    var lastPage: Int = 1

    var convergeId: String? = null

    var convergeTitle: String? = null

}
