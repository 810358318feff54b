/*
 * Predicate that passes only state 3; a null state fails it.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import rx.functions.Func1

// state 3: business scripts executed
internal object BizLoadStateFilter: Func1<Int?, Boolean> {
    override fun call(it: Int?): Boolean {
        return it != null && it == 3
    }
}
