package com.bilibili.lib.fasthybrid.runtime.render.x5

import rx.functions.Func1

// states up to 2: base page not yet loaded, loading or just loaded
internal object BaseLoadStateFilter: Func1<Int, Boolean> {
    /**
     * States 0 and 1 also pass, so loadBiz reacts from earlier states.
     */
    override fun call(it: Int): Boolean {
        return it <= 2
    }
}
