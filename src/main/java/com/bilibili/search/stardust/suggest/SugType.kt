package com.bilibili.search.stardust.suggest

/** The term types of a search suggestion that have their own word class. */
enum class SugType(val value: Int) {
    PGC_NEW(1),
    USER_NEW(2)
}
