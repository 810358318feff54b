package com.bilibili.opd.app.bizcommon.context

import rx.subjects.BehaviorSubject

/** A page whose lists report exposure: its name, and whether it shows to the user. */
interface ExposureTarget {
    fun getPageName(): String

    fun getVisibilitySubject(): BehaviorSubject<Boolean>
}
