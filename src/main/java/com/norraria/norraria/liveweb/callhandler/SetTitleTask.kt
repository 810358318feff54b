/*
 * Runnable that passes the stored title to the owner's delegate, if one is set.
 */
package com.norraria.norraria.liveweb.callhandler

/**
 * 更新title的task
 */
internal class SetTitleTask(
        private val title: String,
        private val owner: TitleBarHandler
) : Runnable {

    override fun run() {
        owner.delegate?.setTitle(title)
    }
}
