package com.bilibili.pegasus.api

import com.bilibili.pegasus.api.model.BasicIndexItem

/** A parse step that works item by item: it is applied to every item of each package. */
abstract class AudioTrackWrapper : DataProcessor {

    abstract fun apply(data: BasicIndexItem?)

    override fun process(datum: IndexDataPackage) {
        for (item in datum) {
            apply(item)
        }
    }
}
