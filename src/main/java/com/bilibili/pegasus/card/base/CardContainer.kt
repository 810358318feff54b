/*
 * Gives access to an optional ViewGroup that holds cards, plus a refresh request.
 */
package com.bilibili.pegasus.card.base

import android.view.ViewGroup

interface CardContainer {
    fun getContainer(): ViewGroup?
    fun refresh()
}
