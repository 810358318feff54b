package com.bilibili.pegasus.api

/**
 * One step of a feed parse: it sees each card's package (its JSON and the items parsed from it)
 * and may change, add or invalidate items.
 */
interface DataProcessor {
    fun process(datum: IndexDataPackage)
}
