/*
 * Provides an activity-scoped message bus keyed by event name. Each name maps to one
 * VersionedLiveData, created on first use. The static companion calls resolve the shared model
 * through ViewModelProviders for a FragmentActivity and do nothing for any other activity or null.
 * Observers are wrapped so they receive only values posted after they subscribe, never the value
 * already stored, and observation is tied to the activity lifecycle.
 */
package tv.danmaku.biliplayer.viewmodel

import android.app.Activity
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

/**
 *
 * EventBusModel，用于组件间进行消息传递。
 *
 * 搭建在[ViewModel]基础上，主要用于对Activity范围内生效。
 */
class EventBusModel : ViewModel() {

    private val bus: MutableMap<String, MutableLiveData<*>> by lazy { mutableMapOf<String, MutableLiveData<*>>() }

    private fun <T> getOrCreateLiveData(name: String): MutableLiveData<T> {
        if (!bus.containsKey(name)) {
            bus[name] = VersionedLiveData<T>()
        }
        return bus[name] as MutableLiveData<T>
    }

    companion object EventBusCompanion {

        private val lock = Any()

        /**
         * 这个建议使用Activity作为事件传递对象，Fragment的Context是Activity，Application较难传递。
         */
        @JvmStatic
        fun getModel(activity: Activity?): EventBusModel? {
            // A null or non-Fragment activity yields null. Each FragmentActivity returns one
            // shared model for its lifetime, which is what lets posters and observers meet.
            return activity.let {
                if (it is FragmentActivity) {
                    ViewModelProviders.of(it).get(EventBusModel::class.java)
                } else null
            }
        }

        @JvmStatic
        fun <T> post(activity: Activity?, name: String?, value: T) {
            // postValue delivers later on the main thread, so posting may come from any thread.
            name ?: return
            getModel(activity)?.let { model ->
                model.getOrCreateLiveData<T>(name)?.postValue(value)
            }
        }

        @JvmStatic
        fun sendEvent(activity: Activity?, name: String?) {
            // Sends the private lock object as the value, so observers get a signal that carries
            // no data.
            post(activity, name, lock)
        }

        @JvmStatic
        fun <T> observe(activity: Activity?, name: String?, observer: Observer<T>) {
            name ?: return

            if (activity is FragmentActivity) {
                getModel(activity)?.let {
                    it.getOrCreateLiveData<T>(name)?.observe(activity, observer)
                }
            }
        }

        @JvmStatic
        fun <T> removeObserver(activity: Activity?, name: String?, observer: Observer<T>?) {
            name ?: return
            observer ?: return

            if (activity is FragmentActivity) {
                getModel(activity)?.let { model ->
                    model.getOrCreateLiveData<T>(name)?.removeObserver(observer)
                }
            }
        }

    }

    /**
     * 这是一个版本化的LiveData，为防止LiveData的粘性问题，为所有宿主设置版本号，并且为所有Observer设定版本号。
     * 内部用到了两个版本号，一个是其宿主的版本号，内部带有version字段，该字段仅在postValue、setValue方法中推进。
     * 再有就是Observer的版本号，即在该Observer订阅该事件时，Observer所持有的版本号。在Dispatch时，
     * 会比较Observer与LiveData的版本号来判定是否是订阅后已经产生的订阅事件，以此来防止LiveData粘性问题。
     */
    class VersionedLiveData<T> : MutableLiveData<T>() {

        /**
         * LiveData的版本号
         */
        var version: Int = START_VERSION
            private set

        private val observers: MutableMap<Observer<T>, Observer<T>> by lazy { mutableMapOf<Observer<T>, Observer<T>>() }

        override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
            val versionedObserver = VersionedObserver<T>(observer, this)
            // Maps the caller's observer to its wrapper so removeObserver can find the wrapper
            // later. Observing again with the same observer replaces the entry.
            observers[observer] = versionedObserver
            return super.observe(owner, versionedObserver)
        }

        companion object VersionedLiveDataCompanion {
            private const val START_VERSION = -1
        }

        override fun postValue(value: T) {
            // The version rises at once, before the value reaches the main thread. An observer
            // attached in between already holds the new version and misses that value.
            version++
            return super.postValue(value)
        }

        override fun setValue(value: T) {
            version++
            return super.setValue(value)
        }

        override fun removeObserver(observer: Observer<T>) {
            val versionedObserver = observers.remove(observer)
            if (versionedObserver == null) observers.values.remove(observer)
            versionedObserver?.let {
                super.removeObserver(it)
            } ?: super.removeObserver(observer)
        }
    }

    private class VersionedObserver<T>(private val observer: Observer<T>, private val liveData: VersionedLiveData<T>) : Observer<T> {

        /**
         * Taken at subscription. E.g. after one post the version is 0, so a new observer starts at
         * 0. When LiveData replays the stored value on activation, 0 < 0 fails and the value is
         * dropped; the next post lifts the version to 1 and is delivered.
         */
        private var lastVersion: Int = liveData.version

        override fun onChanged(t: T?) {
            if (lastVersion < liveData.version) {
                lastVersion = liveData.version
                observer.onChanged(t)
            }
        }

    }

}
