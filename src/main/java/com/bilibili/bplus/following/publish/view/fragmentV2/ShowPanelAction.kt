/*
 * Callable that has the watcher's fragment show its at panel anchored on atButton, passing true.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

internal class ShowPanelAction(private val watcher: BasePublishFragment.InputTextWatcher) : Function0<Unit> {
    override fun invoke() {
        watcher.fragment.showAtPanel(watcher.fragment.atButton, true)
    }
}
