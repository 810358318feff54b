package com.bilibili.lib.fasthybrid.container

/** The abilities' other name for a page's context. */
typealias HybridContext2 = HybridContext
