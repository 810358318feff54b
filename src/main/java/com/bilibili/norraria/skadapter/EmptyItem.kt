/*
 * Data for the empty-state row, with an optional action to run on tap.
 */
package com.bilibili.norraria.skadapter

class EmptyItem(val retryFun: (() -> Unit)? = null)
