/*
 * Keeps at most one observer per concrete class, keyed by class name, and broadcasts state changes
 * to them. Registering, unregistering and notifying all hold the same lock, so the map never
 * changes while a broadcast walks its keys. One shared instance is created lazily.
 */
package com.bilibili.multitypeplayer.utils

import java.util.HashMap

class MediaObserverManager {

    interface MediaObserver {
        /**
         * 播放状态发生变化。变化的种类由event标识.
         *
         * @param event    状态事件标识
         * @param mediaId  媒体id
         * @param controllerData  其他数据
         */
        fun onChange(event: Int, mediaId: Long, vararg controllerData: Any)

    }

    private val observers = HashMap<String, MediaObserver>()
    private val lock = Any()

    fun registerObserver(observer: MediaObserver) {
        val key = getObserverKey(observer)
        if (key != null)
            synchronized(lock) {
                // A second instance of a class that is already registered is ignored, and the
                // first instance stays.
                if (!observers.containsKey(key)) {
                    observers.put(key, observer)
                }
            }

    }

    fun unregisterObserver(observer: MediaObserver) {
        val key = getObserverKey(observer)
        if (key != null)
            synchronized(lock) {
                // Removal goes by class name, so passing any instance of a registered class
                // removes whichever instance of that class was stored.
                if (observers.containsKey(key)) {
                    observers.remove(key)
                }
            }
    }

    /**
     * Passing an observer skips the stored observer of the same class, so a sender is not called
     * back. Passing null notifies all of them. Callbacks run while the lock is held, and an
     * onChange that registers or unregisters on this manager changes the map during the key
     * iteration.
     */
    fun notifyObservers(observer: MediaObserver?, event: Int, mediaId: Long, vararg controllerData: Any) {
        val key = getObserverKey(observer)
        synchronized(lock) {
            observers.keys
                    .forEach {
                        if (key == null || key != it) {
                            observers[it]?.apply {
                                onChange(event, mediaId, *controllerData)
                            }
                        }
                    }

        }
    }

    // 以观察者的类名作为 key，同一个类只保留一个观察者
    private fun getObserverKey(observer: MediaObserver?): String? {
        return observer?.javaClass?.name
    }

    companion object {
        val INSTANCE: MediaObserverManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MediaObserverManager()
        }
    }

}
