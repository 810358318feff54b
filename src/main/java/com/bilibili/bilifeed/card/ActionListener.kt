/*
 * Receives each Action a holder dispatches, typed to one Action subclass.
 */
package com.bilibili.bilifeed.card

interface ActionListener<T : Action> {
    fun onAction(action: T)
}
