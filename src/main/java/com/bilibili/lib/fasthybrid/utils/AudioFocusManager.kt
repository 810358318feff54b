/*
 * Coordinates audio focus among players and pauses them for alarms and phone calls. Behaviors are
 * grouped by client id, and each group is the single focus listener handed to AudioManager, which
 * forwards every callback to its members. Registering a behavior requests focus for its group and
 * tells every other group's behaviors that they lost focus. Unregistering the last behavior of a
 * group abandons that focus. Broadcast receivers registered on first use turn alarm and call
 * events into onAlarm callbacks and a true/false interruption stream.
 */
package com.bilibili.lib.fasthybrid.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.telephony.TelephonyManager
import com.bilibili.base.BiliContext
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 音频焦点管理类
 */
object AudioFocusManager {
    /**
     * Actions treated as an alarm starting. Together with the done actions, they all go on one
     * IntentFilter for alarmReceiver.
     */
    private val ALARM_ALERT_ACTIONS = arrayOf("com.android.deskclock.ALARM_ALERT",
        "com.android.alarmclock.AlarmClock.ALARM_ALERT",
        "com.android.deskclock.ALARM_ARRIVING",
        "com.android.deskclock.DeskClock.ALARM_ALERT",
        "com.android.alarmclock.AlarmClock.ALARM_ALERT",
        "com.google.android.deskclock.ALARM_ALERT",
        "com.nubia.deskclock.ALARM_ALERT",
        "com.android.alarmclock.ALARM_ALERT",
        "com.sec.android.app.clockpackage.alarm.ALARM_ALERT",
        "com.lge.clock.alarmclock.ALARM_ALERT",
        "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
        "com.samsung.sec.android.clockpackage.alarm.ALARM_STARTED_IN_ALERT",
        "com.sec.android.app.clockpackage.SHOW_ALARMS",
        "com.samsung.sec.android.clockpackage.START_CLOCKPACKAGE",
        "com.sonyericsson.alarm.ALARM_ALERT",
        "com.htc.android.worldclock.ALARM_ALERT",
        "com.htc.worldclock.ALARM_ALERT",
        "com.lenovomobile.deskclock.ALARM_ALERT",
        "com.cn.google.AlertClock.ALARM_ALERT",
        "com.htc.android.worldclock.intent.action.ALARM_ALERT",//HTC
        "com.lenovo.deskclock.ALARM_ALERT", //联想LENOVO
        "com.oppo.alarmclock.alarmclock.ALARM_ALERT", //OPPO
        "com.zdworks.android.zdclock.ACTION_ALARM_ALERT"
    )

    /**
     * Actions treated as an alarm ending. An action that also appears in the alert list is handled
     * as an alert, because that check runs first.
     */
    private val ALARM_DONE_ACTIONS = arrayOf("com.android.deskclock.ALARM_DONE",
        "com.nubia.deskclock.ALARM_ALERT",
        "com.android.alarmclock.ALARM_DONE",
        "com.lge.clock.alarmclock.ALARM_DONE",
        "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE",
        "com.sonyericsson.alarm.ALARM_DONE",
        "com.htc.android.worldclock.ALARM_DONE",
        "com.htc.worldclock.ALARM_DONE",
        "com.lenovomobile.deskclock.ALARM_DONE",
        "com.cn.google.AlertClock.ALARM_DONE",
        "com.htc.android.worldclock.intent.action.ALARM_DONE",//HTC
        "com.lenovo.deskclock.ALARM_DONE",
        "com.oppo.alarmclock.alarmclock.ALARM_DONE",
        "com.android.alarmclock.alarm_killed",
        "com.android.deskclock.ALARM_CLOSE_NO_SNOOZE_ACTION",
        "com.google.android.deskclock.ALARM_DONE"
    )

    /**
     * Holds one group per client id. A group stays in the map after its last behavior is removed,
     * and the next registration with that id reuses it.
     */
    private val behaviorGroups: MutableMap<String, BehaviorGroup> = mutableMapOf()
    /**
     * Emits true when an alarm or call starts and false when it ends. As a PublishSubject, it
     * gives subscribers only the events that come after they subscribe.
     */
    private val interruptionSubject: PublishSubject<Boolean> = PublishSubject.create()

    private val alarmReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val isAlarmAlert = ALARM_ALERT_ACTIONS.contains(intent.action)
            val isAlarmDone = ALARM_DONE_ACTIONS.contains(intent.action)
            // An alarm start reaches every behavior in every group through onAlarm. An alarm end
            // only emits false and calls no behavior.
            when {
                isAlarmAlert -> {
                    interruptionSubject.onNext(true)
                    behaviorGroups.keys.forEach {
                        behaviorGroups[it]?.behaviors?.forEach {
                            it.onAlarm()
                        }
                    }
                }
                isAlarmDone -> {
                    interruptionSubject.onNext(false)
                }
            }
        }
    }
    private val phoneStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
            // Ringing and off-hook both count as an interruption, and idle ends it. A missing or
            // any other state is ignored.
            if (state == TelephonyManager.EXTRA_STATE_RINGING) {
                interruptionSubject.onNext(true)
                behaviorGroups.keys.forEach {
                    behaviorGroups[it]?.behaviors?.forEach {
                        it.onAlarm()
                    }
                }
            } else if (state == TelephonyManager.EXTRA_STATE_IDLE) {
                interruptionSubject.onNext(false)
            } else if (state == TelephonyManager.EXTRA_STATE_OFFHOOK) {
                interruptionSubject.onNext(true)
                behaviorGroups.keys.forEach {
                    behaviorGroups[it]?.behaviors?.forEach {
                        it.onAlarm()
                    }
                }
            }
        }
    }

    private val audioManager: AudioManager

    init {
        // Runs on first use of the object and throws if no application is set yet. The phone
        // and alarm receivers stay registered from then on.
        val application = BiliContext.getApplication()!!
        audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val filter = IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        application.registerReceiver(phoneStateReceiver, filter)
        val alarmFilter = IntentFilter()
        ALARM_ALERT_ACTIONS.forEach { alarmFilter.addAction(it) }
        ALARM_DONE_ACTIONS.forEach { alarmFilter.addAction(it) }
        application.registerReceiver(alarmReceiver, alarmFilter)
    }

    /**
     * Exposes the subject read-only, so callers can observe but not emit.
     */
    fun observeInterruptions(): Observable<Boolean> = interruptionSubject.asObservable()

    /**
     * 注册音频行为，请保证[AudioBehavior.getClientId]返回的id每次调用都相同，最好在初始化赋值时调用。
     */
    fun registerBehavior(behavior: AudioBehavior) {
        val clientId = behavior.getClientId()
        var group = behaviorGroups[clientId]
        if (group == null) {
            val newGroup = BehaviorGroup(clientId)
            newGroup.behaviors.add(behavior)
            behaviorGroups[clientId] = newGroup
            group = newGroup
        } else if (!group.behaviors.contains(behavior)) {
            group.behaviors.add(behavior)
        }
        // The group, not the behavior, is the focus listener, so the system sees one listener per
        // client id. Focus is requested on every registration, even when the group already holds
        // it.
        audioManager.requestAudioFocus(group, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        // Other clients are paused directly instead of waiting for the system. Each of their
        // behaviors gets AUDIOFOCUS_LOSS, which AudioBehavior turns into onPause and records as
        // its last focus change.
        behaviorGroups.keys.forEach {
            if (it != clientId) {
                behaviorGroups[it]?.behaviors?.forEach {
                    it.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
                }
            }
        }
    }

    /**
     * 取消注册音频行为，在播放结束时请记得调用此方法，不然会可能有内存泄露。
     */
    fun unregisterBehavior(behavior: AudioBehavior) {
        // A client id with no group leaves everything unchanged.
        val group = behaviorGroups[behavior.getClientId()]
        group?.behaviors?.remove(behavior)
        // Focus is released only once the group is empty, so the remaining behaviors of the same
        // client keep the group's focus.
        if (group != null && group.behaviors.isEmpty()) {
            audioManager.abandonAudioFocus(group)
        }
    }

    /**
     * Composite behavior: AudioManager calls its inherited onAudioFocusChange, which maps the code
     * once and fans the resulting callback out to each member.
     */
    class BehaviorGroup(private val clientId: String) : AudioBehavior() {
        /**
         * Copy-on-write, so a member added or removed while callbacks run does not disturb the
         * iteration in progress.
         */
        val behaviors: CopyOnWriteArrayList<AudioBehavior> = CopyOnWriteArrayList()

        override fun getClientId(): String {
            return clientId
        }

        override fun onPause() {
            behaviors.forEach {
                it.onPause()
            }
        }

        override fun onDuck() {
            behaviors.forEach {
                it.onDuck()
            }
        }

        override fun onResume(focus: Int) {
            behaviors.forEach {
                it.onResume(focus)
            }
        }

        override fun onAlarm() {
            behaviors.forEach {
                it.onAlarm()
            }
        }
    }

    /**
     * 音频行为基类
     */
    abstract class AudioBehavior : AudioManager.OnAudioFocusChangeListener {
        /**
         * Starts at AUDIOFOCUS_NONE, so a first GAIN calls onResume(AUDIOFOCUS_NONE).
         */
        private var lastFocusChange: Int = AudioManager.AUDIOFOCUS_NONE

        /**
         * LOSS and LOSS_TRANSIENT pause, CAN_DUCK ducks, and GAIN resumes with the code seen
         * before it. For example, LOSS_TRANSIENT then GAIN gives onPause, then
         * onResume(AUDIOFOCUS_LOSS_TRANSIENT). Other codes trigger nothing but are still recorded.
         * Because this method is final, subclasses react only through the abstract callbacks.
         */
        final override fun onAudioFocusChange(focusChange: Int) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_LOSS -> {
                    onPause()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    onPause()
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    onResume(lastFocusChange)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    onDuck()
                }
            }
            lastFocusChange = focusChange
        }

        abstract fun getClientId(): String

        abstract fun onPause()

        abstract fun onResume(focus: Int)

        abstract fun onDuck()

        /**
         * Called from the alarm and phone receivers, not from focus changes.
         */
        abstract fun onAlarm()
    }
}
