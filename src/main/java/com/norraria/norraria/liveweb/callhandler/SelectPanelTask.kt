/*
 * Runnable that opens the owner's wheel selector and sends the chosen value through sendCallback
 * under the stored success id; a null delegate skips it.
 */
package com.norraria.norraria.liveweb.callhandler

/**
 * 打开滚轮选择框并且将选中的值通过 callback 回传给 h5.
 */
internal class SelectPanelTask(
        private val title: String,
        private val options: ArrayList<WheelPickerItem>,
        private val successCallbackId: Int,
        private val owner: UiCallHandler<*>
) : Runnable {

    override fun run() {
        owner.delegate?.showSelectPanel(title, options) {
            owner.sendCallback(successCallbackId, it)
        }
    }
}
