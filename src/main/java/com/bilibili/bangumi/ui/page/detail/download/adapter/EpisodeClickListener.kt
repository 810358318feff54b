/*
 * Callback a row holder uses to pass a click on its view outward.
 */
package com.bilibili.bangumi.ui.page.detail.download.adapter

import android.view.View

interface EpisodeClickListener {
    fun onItemClick(view: View?)
}
