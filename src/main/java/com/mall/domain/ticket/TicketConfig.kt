/*
 * Exposes a private state fixed at 9, which can only be read through getState.
 */
package com.mall.domain.ticket

object TicketConfig {



    private var state = 9


    fun getState(): Int {
        return state
    }
}
