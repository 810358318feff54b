/*
 * Builds and binds a RecyclerView row for a static ad on the entrance home list. The factory
 * inflates the row layout and hands the adapter and report name to the holder. bind never reads
 * its data argument; it only registers the row view for exposure tracking at the given position.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.CommonViewExposureReporter
import app.player.ResourceIds2
import com.bilibili.adcommon.basic.model.BaseInfoItem
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class AdStaticHolder private constructor(private val view: View, private val adapter: HomeEntranceAdapter, private val reportName: String?) : RecyclerView.ViewHolder(view) {
    fun bind(data: BaseInfoItem?, position: Int) {
        // A null report name means the row is never registered, so no exposure is reported for it.
        reportName?.let {
            ExposureHelper.registerExposure(it, view, view, adapter,
                    null, CommonViewExposureReporter(), position)
        }
    }

    companion object Factory {
        @JvmField
        val layoutId = ResourceIds2.layout.bangumi_item_home_ad_static

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, reportName: String?): AdStaticHolder {
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return AdStaticHolder(view, adapter, reportName)
        }
    }
}
