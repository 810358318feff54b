/*
 * Fans four fragment lifecycle callbacks out to many listeners: at construction one delegate is
 * set on the forwarding source, and each callback it receives goes to the listeners through
 * dispatch with its arguments unchanged.
 */
package com.bilibili.norraria.blps.core.business.observable

import android.os.Bundle
import android.view.View
import app.player.ForwardingFragmentLifecycle
import app.player.FragmentLifecycle

/**
 * 把 [ForwardingFragmentLifecycle] 的生命周期回调分发给所有监听者
 * @param fragmentMonitoryOwner 被监听的生命周期来源
 */
class FragmentLifecycleObservable(fragmentMonitoryOwner: ForwardingFragmentLifecycle) :
    BusinessObservable<ForwardingFragmentLifecycle, FragmentLifecycle>(fragmentMonitoryOwner) {

    init {
        // The delegate is set only here, so listeners hear only callbacks the source forwards
        // after this observable is built.
        getSubject().setDelegate(object : FragmentLifecycle {
            override fun onCreate2(savedInstanceState: Bundle?) {
                dispatch { it.onCreate2(savedInstanceState) }
            }

            override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                dispatch { it.onViewCreated(view, savedInstanceState) }
            }

            override fun onStart2() {
                dispatch { it.onStart2() }
            }

            override fun onStop2() {
                dispatch { it.onStop2() }
            }
        })
    }
}
