/*
 * ActionCard passes its action id to Action, and create exposes a Java-callable static factory.
 */
package com.bilibili.pegasus.card.base

import com.bilibili.bilifeed.card.Action

import kotlin.jvm.JvmStatic

class ActionCard(actionId: Int) : Action(actionId) {
    companion object {

        @JvmStatic
        fun create(actionId: Int) = ActionCard(actionId)
    }
}
