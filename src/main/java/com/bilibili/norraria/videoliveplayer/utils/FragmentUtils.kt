package com.bilibili.norraria.videoliveplayer.utils

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object FragmentUtils {
    /** Adds the fragment under the tag, unless one added under that tag is still there. */
    @JvmStatic
    fun addFragment(manager: FragmentManager, fragment: Fragment, tag: String) {
        val existing = manager.findFragmentByTag(tag)
        if (existing == null || !existing.isAdded) {
            manager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss()
        }
    }
}
