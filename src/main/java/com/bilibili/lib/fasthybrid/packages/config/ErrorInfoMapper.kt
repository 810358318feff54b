/*
 * Adapts the repository's client-id/throwable pairs into InfoError objects for
 * observeAppInfoErrors.
 */
package com.bilibili.lib.fasthybrid.packages.config

import rx.functions.Func1

/**
 * Map Pair<client_id, Throwable> to [InfoError]
 */
internal object ErrorInfoMapper : Func1<Pair<String, Throwable>, InfoError> {
    override fun call(errorPair: Pair<String, Throwable>): InfoError {
        return errorPair.toInfoError()
    }

    private fun Pair<String, Throwable>.toInfoError(): InfoError{
        return InfoError(first, second)
    }
}
