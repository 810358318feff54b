package com.bilibili.norraria.blps.core.business.observable

import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import app.player.ForwardingPlayerListener
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerLifecycleCallbacks

class PlayerActivityObservable(mActivityMonitorOwner: ForwardingPlayerListener) :
    BusinessObservable<ForwardingPlayerListener, PlayerLifecycleCallbacks>(mActivityMonitorOwner) {
    init {
        // Forwards each lifecycle callback of the subject to every registered observer in order.
        getSubject().setDelegate(object : PlayerLifecycleCallbacks {
            override fun onCreate(savedInstanceState: Bundle?) {
                dispatch { it.onCreate(savedInstanceState) }
            }

            override fun onStart() {
                dispatch { it.onStart() }
            }

            override fun onResume() {
                dispatch { it.onResume() }
            }

            override fun onPause() {
                dispatch { it.onPause() }
            }

            override fun onStop() {
                dispatch { it.onStop() }
            }

            override fun onSaveInstanceState(outState: Bundle?) {
                dispatch { it.onSaveInstanceState(outState) }
            }

            override fun onDestroy() {
                dispatch { it.onDestroy() }
            }

            override fun onTouchEvent(event: MotionEvent?): Boolean {
                var result = false
                // return@dispatch leaves only this observer's lambda. The loop still calls the
                // later observers, so result is true if any observer consumed the event.
                dispatch {
                    result = it.onTouchEvent(event) || result
                    if (result) {
                        return@dispatch
                    }
                }
                return result
            }

            override fun onConfigurationChanged(newConfig: Configuration?) {
                dispatch { it.onConfigurationChanged(newConfig) }
            }

            override fun onBackPressed(): Boolean {
                var result = false
                // As with touch events, every observer sees the back press. The result is true if
                // any observer handled it, and false if there are no observers or stopped.
                dispatch {
                    result = it.onBackPressed() || result
                    if (result) {
                        return@dispatch
                    }
                }
                return result
            }
        })
    }
}
