/*
 * Declares the two callbacks a card responds to: a click and a bind.
 */
package com.bilibili.pegasus.card.base

interface CardActionListener {
    fun onClick()
    fun bind()
}
