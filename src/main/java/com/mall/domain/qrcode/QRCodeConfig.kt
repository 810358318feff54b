/*
 * Keeps a private state value that starts at 1 and is only read through getState, since nothing
 * here reassigns it.
 */
package com.mall.domain.qrcode

object QRCodeConfig {

    private var state = 1

    private const val ERROR_CODE_105001 = 105001
    private const val ERROR_CODE_105016 = 105016
    private const val ERROR_CODE_105014 = 105014
    private const val ERROR_CODE_105011 = 105011
    private const val ERROR_CODE_105012 = 105012


    fun getState(): Int {
        return state
    }
}
