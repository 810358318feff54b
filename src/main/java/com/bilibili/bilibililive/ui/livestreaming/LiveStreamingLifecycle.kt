package com.bilibili.bilibililive.ui.livestreaming

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/**
 * The streaming pages' activities while a streaming page holds it: the home registers it with the
 * application when it is made and releases it when it is gone; between the two, every activity
 * made is kept (in order) until it is destroyed.
 */
object LiveStreamingLifecycle : Application.ActivityLifecycleCallbacks {

    private var holders = 0
    val activities = ArrayList<Activity>()

    @JvmStatic
    fun register(application: Application) {
        if (holders++ == 0) {
            application.registerActivityLifecycleCallbacks(this)
        }
    }

    @JvmStatic
    fun unregister(context: Context) {
        if (holders > 0 && --holders == 0) {
            (context.applicationContext as Application).unregisterActivityLifecycleCallbacks(this)
            activities.clear()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
