/*
 * Callable that has the watcher's fragment show its topic panel anchored on topicButton, passing
 * true.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

internal class TogglePanelAction(private val watcher: BasePublishFragment.InputTextWatcher) : Function0<Unit> {
    override fun invoke() {
        watcher.fragment.showTopicPanel(watcher.fragment.topicButton, true)
    }
}
