/*
 * Persists one flag in a named preference file, marking the detail-page guide as shown.
 */
package com.bilibili.bangumi.data.page.detail

import com.bilibili.base.AppHolder
import com.bilibili.base.PreferenceStore

class GuideStore {
    private val prefs = PreferenceStore(AppHolder.getApplication(), prefName)

    /**
     * Only ever writes true; nothing here reads the key back or resets it.
     */
    fun setGuideShown() {
        prefs.putBoolean(guideShownKey, true)
    }

    companion object {
        private const val prefName = "bangumi_detail"
        private const val guideShownKey = "pref_guide_already_show"
    }
}
