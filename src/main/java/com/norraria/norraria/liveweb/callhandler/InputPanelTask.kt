/*
 * Runnable that opens the owner's input panel and sends the entered text back through sendCallback
 * under the stored success id; it does nothing when delegate is null.
 */
package com.norraria.norraria.liveweb.callhandler

/**
 * 打开输入框并且将输入的内容通过 callback 回传给 h5.
 */
internal class InputPanelTask(
        private val placeholder: String,
        private val maxlength: Int,
        private val validates: ArrayList<ValidateRule>,
        private val successCallbackId: Int,
        private val owner: UiCallHandler<*>
) : Runnable {

    override fun run() {
        owner.delegate?.showInputPanel(placeholder, maxlength, validates) {
            owner.sendCallback(successCallbackId, it)
        }
    }
}
