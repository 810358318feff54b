package com.bilibili.opd.app.bizcommon.context

import android.view.View

/** A pager whose pages report their exposure: the view that shows the page at an index. */
interface IExposureViewReporter : IExposureReporter {
    fun getExposureView(index: Int): View?
}
