package com.bilibili.app.comm.list.common.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import app.player.EventBusProvider
import app.player.SubscriptionHolder
import com.bilibili.base.BiliContext
import com.bilibili.lib.ui.BaseFragment

/**
 * Base fragment that connects a SubscriptionHolder to the host activity's event bus. The holder is
 * bound to the activity in onAttach and registers this fragment in onActivityCreated. It is
 * unregistered in onDestroy and again in onDetach through unregisterIfNeeded, so whichever of the
 * two runs first cleans up. Each step runs only while needsEventBus returns true. A subclass that
 * opts out never binds, so its host activity need not implement EventBusProvider.
 */
abstract class EventBusFragment : BaseFragment() {
	private val eventBus: SubscriptionHolder = SubscriptionHolder()
	
	/**
	 * Left empty, so user-visibility changes have no effect here.
	 */
	override fun setUserVisibleCompat(isVisibleToUser: Boolean) { }

	/**
	 * When the event bus is needed, the host activity must implement EventBusProvider. Otherwise
	 * attaching throws.
	 */
	override fun onAttach(activity: Activity) {
		super.onAttach(activity)
		if (needsEventBus()) {
			eventBus.bindTo(
				(activity as? EventBusProvider)
					?: throw IllegalArgumentException(
						"Make activity " +
							activity.javaClass.name +
							" implements EventBusHost"
					)
			)
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		if (needsEventBus()) {
			eventBus.register(this)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		if (needsEventBus()) {
			SubscriptionHolder.unregisterIfNeeded(eventBus)
		}
	}

	override fun onDetach() {
		// Runs before super.onDetach, so the holder is released while the fragment is still
		// attached.
		if (needsEventBus()) {
			SubscriptionHolder.unregisterIfNeeded(eventBus)
		}
		super.onDetach()
	}
	
	protected open fun needsEventBus(): Boolean {
		// Subclasses may override this to opt out of the event bus
		return true
	}

	override fun getApplicationContext(): Context {
		// If the superclass returns null, the application from BiliContext is used; if that is
		// also null, the !! throws.
		return super.getApplicationContext() ?: BiliContext.getApplication()!!
	}
	
}
