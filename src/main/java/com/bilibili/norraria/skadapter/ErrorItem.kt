/*
 * Data for the error row, with an optional action to run on tap.
 */
package com.bilibili.norraria.skadapter

class ErrorItem(val retryFun: (() -> Unit)? = null)
