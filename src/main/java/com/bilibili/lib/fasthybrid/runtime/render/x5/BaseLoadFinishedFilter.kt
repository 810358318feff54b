package com.bilibili.lib.fasthybrid.runtime.render.x5

import rx.functions.Func1

// state 2: base page load finished
internal object BaseLoadFinishedFilter: Func1<Int?, Boolean> {
    /**
     * Null never matches. It ends the loadBiz state subscription at base load.
     */
    override fun call(it: Int?): Boolean {
        return it != null && it == 2
    }
}
