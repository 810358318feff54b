/*
 * Tracks the PK phase of one live room and publishes it to observers through LiveData fields,
 * chiefly mPkProcessStatusData. The init block subscribes to the room's PK info and to one stream
 * for each PK push event: match, pre, start, process, end, settle, again and mic end. Each event
 * handler passes its PK id and status code through applyPkStatusIfNewer, which lets the handler
 * body run only for the current session and a status that does not go down. The handler bodies
 * copy timing and entity data into the mutable fields, then post the new phase string on
 * mPkHandler, the main-looper handler that also carries delayed info reloads. Server info from
 * requestPkInfo or the room's pkInfo goes through applyPkInfo, which maps the numeric status onto
 * the same phase strings and publishes the pk id; resetPkState clears the session key and status
 * code so the next event can open a new session.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.pk

import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import app.player.HashUtils
import app.player.LiveLog
import app.PkStatus
import app.player.ToastHelper

import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPkTimeStamp
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomPkInfo
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKAgainEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMatchEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMicEndEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKPreEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKProcessEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKStartEntity
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKAgainEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKEndEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKMatchEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKMicEndEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKPreEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKProcessEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKSettleEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.PKStartEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SendGiftEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.reportPageVisit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback

import java.util.Random

import rx.functions.Action1

import tv.danmaku.android.log.BLog

/**
 * All PK fields are public vars, so other components can read and write them. Inside this class
 * they are written by the event handlers, resetPkState and the API callbacks.
 */
class LiveRoomPKViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {
    override fun getLogTag(): String {
        return "LiveRoomPKViewModel"
    }

    /**
     * Holds userVotes from the last accepted PK_PROCESS event whose uid matches the logged-in
     * account. resetPkState sets it back to 0.
     */
    var mPkProcessTime: Int = 0

    var mPkBasicInfoStatus: Int = 0

    var mPkShowedTip = false

    /**
     * Each mPK*Entity field holds the payload of the last accepted event of its kind. resetPkState
     * clears none of them, so a value can outlive its session until an event of the same kind
     * replaces it.
     */
    var mPKMatchEntity: PKMatchEntity? = null

    var mPKPreEntity: PKPreEntity? = null

    var mPKStartEntity: PKStartEntity? = null

    var mPKSettleEntity: PKSettleEntity? = null

    var mPKAgainEntity: PKAgainEntity? = null

    var mPKProcessEntity: PKProcessEntity? = null

    var mPKMicEndEntity: PKMicEndEntity? = null

    /**
     * Span between the PK start and end times taken from the last PK_PRE event, with 300 used when
     * that span is not positive. syncPkTimeStamp treats it as seconds and only schedules its
     * request when it exceeds 2. handlePkMatch and resetPkState set it to 0.
     */
    var pkWaitSeconds: Long = 0

    /**
     * End time from the last PK_PRE entity, used to derive pkWaitSeconds and pkRemainingTime.
     * resetPkState leaves it unchanged.
     */
    var pkEndTime: Long = 0

    /**
     * Start time minus pre time from PK_PRE, capped at 5. A negative difference is kept as it is,
     * because only values above 5 are clamped.
     */
    var pkPreDuration: Long = 0

    /**
     * entity.endTime minus pkEndTime from PK_PRE, for example 470 - 410 = 60. It is zeroed by
     * handlePkMatch and resetPkState.
     */
    var pkRemainingTime: Long = 0

    /**
     * Set true by PK_AGAIN and false by resetPkState. While this flag and pkSecondPartyReady are
     * both true, scheduleRefreshIfActive schedules nothing.
     */
    var pkFirstPartyReady = false

    var pkSecondPartyReady: Boolean = false

    var pkRunning: Boolean = false

    /**
     * PK id of the current session. A value of 0 or less means no session is held, and the next
     * event passed to applyPkStatusIfNewer adopts its id; only resetPkState sets it back to 0.
     */
    var pkSessionKey: Long = 0

    /**
     * Highest status code accepted by applyPkStatusIfNewer in this session. updatePkStatus
     * overwrites it with the server status without comparing, so it can also go down.
     * isPkStatusValid checks it against 1..400.
     */
    var pkStatusCode: Int = 0

    /**
     * Stays -1 until a PK_AGAIN event supplies matchUid. resetPkState does not restore it.
     */
    var mMatchUid:Long = -1L

    var mPkAutoRefresh: Boolean = true

    /**
     * Current phase. Within this class it holds PK_INVALID, PK_MATCH, PK_PRE, PK_START,
     * PK_PROCESS, PK_END, PK_SETTLE, PK_AGAIN or PK_MIC_END. Event handlers replace the whole
     * value through mPkHandler.post, while updatePkStatus and loadPkSettleResult rewrite the
     * status of the existing object in place; isPkActive reads it.
     */
    var mPkProcessStatusData = SafeMutableLiveData<PKProcessStatus>("LiveRoomPKViewModel_pkProcessStatus")

    /**
     * Last PK info passed to applyPkInfo. loadPkSettleResult needs it to be non-null and takes the
     * pk id from it.
     */
    var mPkBasicInfoData = SafeMutableLiveData<NorraRiaRoomPkInfo>("LiveRoomPKViewModel_pkBasicInfo")

    /**
     * Receives mCurrentTime from the timestamp request that syncPkTimeStamp schedules.
     */
    var mPkFixTimeData = SafeMutableLiveData<Int>("LiveRoomPKViewModel_pkFixTime")

    /**
     * Receives the settle entity fetched by loadPkSettleResult. PK_SETTLE push events update
     * mPKSettleEntity but never this field.
     */
    var mSettleRequestUpdate = SafeMutableLiveData<PKSettleEntity>("LiveRoomPKViewModel_mSettleRequestUpdate")

    var mGiftPanelShowAffectsPK = SafeMutableLiveData<Pair<Float, Long>>("LiveRoomPKViewModel_giftPannelShowAffectsPK")

    var mGiftPanelHideAffectsPK = SafeMutableLiveData<Pair<Float, Long>>("LiveRoomPKViewModel_giftPannelPKHideAffectsPK")

    /**
     * Keeps the PK gift tip toast to at most one showing until resetPkState clears the flag.
     */
    private var mPkGiftTipShown: Boolean = false

    /**
     * Ends as the result of comparing the PK_AGAIN entity's initId with this room's id.
     */
    var mPkOwnerMatch: Boolean = false

    // Message 65535 triggers a reload of the PK basic info while a PK is active
    val mPkHandler: Handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
            // Message ids other than 65535 are ignored. The reload runs only while isPkActive
            // holds, so a refresh scheduled before the phase became PK_INVALID or PK_MIC_END does
            // nothing when it fires.
            override fun handleMessage(message: Message?): Boolean {

                if (message != null) {
                    when (message.what) {
                        65535 -> {
                            if (isPkActive()) {
                                requestPkInfo()
                            }
                        }
                    }
                }
                // Returning false lets Handler go on to its own handleMessage, which a plain
                // Handler leaves empty.
                return false
            }
        }
        )

    /**
     * Mutable holder for a phase string. Equality and hash depend only on status, and status is a
     * var, so both change when updatePkStatus or loadPkSettleResult rewrites it on an instance
     * that is already held.
     */
    class PKProcessStatus(var status: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PKProcessStatus) return false

            if (status != other.status) return false

            return true
        }

        override fun hashCode(): Int {
            return status.hashCode()
        }

        override fun toString(): String {
            return "PKProcessStatus(status=$status)"
        }
    }

    companion object {
        /**
         * Returns a value from 1 to max inclusive: nextInt(max) gives 0..max-1 and 1 is added, so
         * max 20000 gives 1..20000. java.util.Random.nextInt throws IllegalArgumentException when
         * max is not positive; syncPkTimeStamp keeps max at least 1 by requiring pkWaitSeconds >
         * 2. Each call creates a new Random.
         */
        fun nextRandomInRange(max: Int): Int {
            val random = Random()
            return random.nextInt(max) + 1
        }
    }

    init {

        // Applies room PK info only when it is non-null and the room's essential info reports PK
        // as open. Otherwise the update is ignored and is not kept for later.
        roomData.pkInfo.observe(this, "LiveRoomPKViewModel", Observer<NorraRiaRoomPkInfo> { info ->
            if (info != null) {
                // roomInitInfo is read as the nullable essential-info type, so when it has no
                // value the PK info is skipped.
                val essentialInfo = roomData.roomInitInfo.value as NorraRiaRoomEssentialInfo?
                if (essentialInfo != null && essentialInfo.isPkOpen()) {
                    applyPkInfo(info)
                }
            }
        })

        // Every SendGiftEvent on mainRxData may trigger the one-time PK gift tip. Unlike the PK
        // streams below, this subscription has no onBackpressureDrop stage.
        this.roomData.mainRxData
                .subject
                .filter { SendGiftEvent::class.java.isInstance(it) }
                .cast(SendGiftEvent::class.java)
                .subscribe(
                        { event ->
                            showPkGiftTip(event.sendGift)

                            // Logging pattern used throughout: a forced log writes at debug level,
                            // and otherwise info is written only when levels 4 and 3 are both
                            // enabled. The message is built inside try, so a failure while
                            // formatting it is logged under LiveLog and an empty string is logged
                            // in its place.
                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "onSendGiftSuccess , gift id: " + event.sendGift.mGiftId
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "onSendGiftSuccess , gift id: " + event.sendGift.mGiftId
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                // Error callbacks log only when level 1 is enabled. Under the
                                // RxJava contract onError ends the subscription, so after an error
                                // this event type is no longer handled by this view model.
                                val message = try {
                                    "handle ${SendGiftEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("mainRxData", message ?: "")
                            }
                        }
                )

        // Each PK event type gets its own filtered and cast subscription on serializedRxData.
        // onBackpressureDrop discards events the subscriber cannot keep up with and logs the drop,
        // so a dropped event never reaches its handle method and its state change is lost.
        this.roomData.serializedRxData
                .subject
                .filter { PKMatchEvent::class.java.isInstance(it) }
                .cast(PKMatchEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKMatchEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKMatchEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkMatch(event)

                            // This log runs after the handler, so it appears even when
                            // applyPkStatusIfNewer rejected the event.
                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKMatchEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKMatchEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKMatchEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )

        // PKPreEvent carries the timing values from which handlePkPre derives pkWaitSeconds,
        // pkPreDuration and pkRemainingTime.
        this.roomData.serializedRxData
                .subject
                .filter { PKPreEvent::class.java.isInstance(it) }
                .cast(PKPreEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKPreEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKPreEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkPre(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKPreEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKPreEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKPreEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )

        // PKStartEvent handling also schedules the delayed server-time request through
        // syncPkTimeStamp, using whatever pkWaitSeconds the last PK_PRE left.
        this.roomData.serializedRxData
                .subject
                .filter { PKStartEvent::class.java.isInstance(it) }
                .cast(PKStartEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKStartEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKStartEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkStart(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKStartEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKStartEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKStartEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )


        // This stream's error callback is an explicit Action1 object, but it logs the same way as
        // the lambdas on the other streams.
        this.roomData.serializedRxData
                .subject
                .filter { PKProcessEvent::class.java.isInstance(it) }
                .cast(PKProcessEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKProcessEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKProcessEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkProcess(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKProcessEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKProcessEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        object : Action1<Throwable> {
                            override fun call(e: Throwable) {
                                if (LiveLog.isLevelEnabled(1)) {
                                    val message = try {
                                        "handle ${PKProcessEvent::class.java.simpleName} onerror:${e.message}"
                                    } catch (ex: Exception) {
                                        BLog.e("LiveLog", "getLogMessage", ex)
                                        null
                                    }
                                    BLog.e("serializedRxData", message ?: "")
                                }
                            }
                        }
                )


        // PKEndEvent stores no entity. Its handler only publishes PK_END and may schedule a
        // reload.
        this.roomData.serializedRxData
                .subject
                .filter { PKEndEvent::class.java.isInstance(it) }
                .cast(PKEndEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKEndEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKEndEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkEnd(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKEndEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKEndEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKEndEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )

        // PKSettleEvent stores the pushed settle entity, but it does not feed
        // mSettleRequestUpdate.
        this.roomData.serializedRxData
                .subject
                .filter { PKSettleEvent::class.java.isInstance(it) }
                .cast(PKSettleEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKSettleEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKSettleEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkSettle(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKSettleEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKSettleEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKSettleEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )

        // PKAgainEvent resets state before its status check, as PKMatchEvent does, so it always
        // opens a new session.
        this.roomData.serializedRxData
                .subject
                .filter { PKAgainEvent::class.java.isInstance(it) }
                .cast(PKAgainEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKAgainEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKAgainEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkAgain(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKAgainEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKAgainEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKAgainEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )

        // PKMicEndEvent clears the published pk id before its status check, so the id is cleared
        // even for a rejected event.
        this.roomData.serializedRxData
                .subject
                .filter { PKMicEndEvent::class.java.isInstance(it) }
                .cast(PKMicEndEvent::class.java)
                .onBackpressureDrop(Action1 {
                    if (LiveLog.isForceLog()) {
                        val message = try {
                            "handle ${PKMicEndEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.d("serializedRxData", message ?: "")
                    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "handle ${PKMicEndEvent::class.java.simpleName} onBackpressureDrop"
                        } catch (ex: Exception) {
                            BLog.e("LiveLog", "getLogMessage", ex)
                            null
                        }
                        BLog.i("serializedRxData", message ?: "")
                    }
                })
                .subscribe(
                        { event ->
                            handlePkMicEnd(event)

                            if (LiveLog.isForceLog()) {
                                val message = try {
                                    "PKMicEndEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.d(getLogTag(), message ?: "")
                            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                                val message = try {
                                    "PKMicEndEvent PKID: ${event.pkId}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.i(getLogTag(), message ?: "")
                            }
                        },
                        { e ->
                            if (LiveLog.isLevelEnabled(1)) {
                                val message = try {
                                    "handle ${PKMicEndEvent::class.java.simpleName} onerror:${e.message}"
                                } catch (ex: Exception) {
                                    BLog.e("LiveLog", "getLogMessage", ex)
                                    null
                                }
                                BLog.e("serializedRxData", message ?: "")
                            }
                        }
                )
    }

    /**
     * Keeps at most one reload pending. While message 65535 is queued, further calls are ignored,
     * so a shorter delay passed later does not bring it forward. Example: a call with 15000 and
     * then one with 3000 leaves the reload 15000 ms after the first call. The delay is in
     * milliseconds, as Handler uses.
     */
    fun sendDelayedRefresh(delayed: Long) {
        if (!mPkHandler.hasMessages(65535)) {
            mPkHandler.sendEmptyMessageDelayed(65535, delayed)
        }
    }

    // Schedules a PK info reload after a random delay of 1..20000 ms
    fun scheduleRandomRefresh() {
        sendDelayedRefresh(nextRandomInRange(20000).toLong())
    }

    /**
     * Schedules a random reload unless pkFirstPartyReady and pkSecondPartyReady are both true, and
     * never for status PK_MIC_END. Callers pass their own phase name, so only the literal
     * PK_MIC_END changes the outcome. resetPkState clears both flags, so right after a reset every
     * other phase schedules a reload.
     */
    private fun scheduleRefreshIfActive(status: String) {
        if (!pkFirstPartyReady || !pkSecondPartyReady) {
            if ("PK_MIC_END" != status) {
                scheduleRandomRefresh()
            }
        }
    }


    /**
     * Resets first, which clears pkSessionKey and pkStatusCode, so applyPkStatusIfNewer adopts
     * this event's pk id and accepts any status of 0 or more. resetPkState posts PK_INVALID and
     * this method then posts PK_MATCH on the same main-looper handler, in that order, so observers
     * end at PK_MATCH.
     */
    private fun handlePkMatch(event: PKMatchEvent) {
        resetPkState()

        applyPkStatusIfNewer(event.pkId, event.pkStatus) {
            pkWaitSeconds = 0
            pkRemainingTime = 0
            mPKMatchEntity = event.pkMatchEntity

            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_MATCH") }
        }
    }

    //Handle PkPre

    private fun handlePkPre(event: PKPreEvent) {
        (roomData.pkInfo.value as NorraRiaRoomPkInfo?)?.pkId = event.pkId

        // The pk id was already written into room pkInfo before this check, so it changes even
        // when the event is rejected. When the event is accepted, updatePkId publishes it again.
        applyPkStatusIfNewer(event.pkId,event.pkStatus){
            updatePkId(event.pkId)

            val entity = event.pkPreEntity

            // Worked example: preTime 100, startTime 110, pkEndTime 410 and endTime 470 give
            // duration 10, so pkPreDuration is clamped to 5, pkWaitSeconds becomes 300 and
            // pkRemainingTime becomes 60.
            val preTime = entity.pkPreTime
            val startTime = entity.pkStartTime
            pkEndTime = entity.pkEndTime
            var duration = startTime - preTime
            pkPreDuration = if (duration > 5) 5 else duration
            pkWaitSeconds = pkEndTime - startTime

            // If pkEndTime is not after startTime, for example both 110, the span is 0 and the
            // fallback of 5 * 60 = 300 is used, so syncPkTimeStamp still has a window.
            if (pkWaitSeconds <= 0L) {
                pkWaitSeconds = 5 * 60L
            }

            pkRemainingTime = entity.endTime - pkEndTime
            mPKPreEntity = event.pkPreEntity
            // Only asks for a reload; the actual request runs later on the main looper if the
            // phase is still active.
            scheduleRefreshIfActive("PK_PRE")

            // The phase is posted rather than set directly, so it reaches observers on the main
            // looper after the timing fields above are already stored.
            mPkHandler.post {
                mPkProcessStatusData.value = PKProcessStatus("PK_PRE")
            }
        }
    }

    /**
     * Like handlePkMatch, resets first so this event's id starts a new session whatever session
     * was held.
     */
    private fun handlePkAgain(event: PKAgainEvent) {
        resetPkState()

        applyPkStatusIfNewer(event.pkId,event.pkStatus){

            val againEntity = event.pkAgainEntity

            if (againEntity.initId > 0L) {
                mPkOwnerMatch = againEntity.initId == roomData.getRoomId()
            }
            // Marks the first party ready. If pkSecondPartyReady is also true,
            // scheduleRefreshIfActive stops scheduling reloads.
            this.pkFirstPartyReady = true

            // matchUid is converted with toLong and replaces the -1 default.
            mMatchUid = againEntity.matchUid.toLong()
            // Final value of mPkOwnerMatch: whether initId equals this room's id.
            mPkOwnerMatch = againEntity.initId == roomData.getRoomId()
            mPKAgainEntity = event.pkAgainEntity

            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_AGAIN") }

        }
    }

    private fun handlePkStart(event: PKStartEvent) {

        (roomData.pkInfo.value as NorraRiaRoomPkInfo?)?.pkId = event.pkId

        // syncPkTimeStamp uses pkWaitSeconds from the last accepted PK_PRE. If none has set it
        // above 2 since the last reset, no time request is scheduled.
        applyPkStatusIfNewer(event.pkId,event.pkStatus){
            syncPkTimeStamp()
            mPKStartEntity = event.pkStartEntity

            // Runs after the entity is stored, so a reload can only follow a start that passed the
            // status check.
            scheduleRefreshIfActive("PK_START")

            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_START") }
        }
    }

    private fun handlePkProcess(event: PKProcessEvent) {
        applyPkStatusIfNewer(event.pkId,event.pkStatus){

            val pkProcessEntity = event.pkProcessEntity

            // The account is looked up on every accepted process event, so a login or logout
            // during a PK is reflected on the next event.
            val account = BiliAccount.get(BiliContext.application())
            val accountInfo = account.getAccountInfo2()
            // Only a logged-in viewer whose mid equals the event's uid gets userVotes copied; any
            // other event leaves mPkProcessTime unchanged. Example: mid 1001 and an event for uid
            // 1001 with userVotes 7 set it to 7, while an event for uid 1002 keeps the earlier
            // value.
            if ((roomData.isLogin.value as Boolean) && accountInfo != null) {
                val uid = accountInfo.mid
                mPkProcessTime = if (pkProcessEntity.uid.toLong() == uid) pkProcessEntity.userVotes  else mPkProcessTime
            }

            mPKProcessEntity = event.pkProcessEntity

            scheduleRefreshIfActive("PK_PROCESS")

            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_PROCESS") }

        }

    }

    /**
     * Publishes PK_END and may schedule a reload; the event's payload is not stored.
     */
    private fun handlePkEnd(event: PKEndEvent) {

        applyPkStatusIfNewer(event.pkId,event.pkStatus){
            scheduleRefreshIfActive("PK_END")

            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_END") }
        }
    }

    private fun handlePkSettle(event: PKSettleEvent) {

        applyPkStatusIfNewer(event.pkId,event.pkStatus){
        // Runs only for the current session. A settle entity fetched by loadPkSettleResult can
        // later replace the one stored here.
        scheduleRefreshIfActive("PK_SETTLE")

        mPKSettleEntity = event.pkSettleEntity

        mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_SETTLE")  }
    }
    }

    /**
     * Publishes pk id 0 before the status check, so the id is cleared even when the event is
     * rejected. pkSessionKey and pkStatusCode are not reset here, so events with a different pk id
     * are rejected until handlePkMatch or handlePkAgain resets them.
     */
    private fun handlePkMicEnd(event: PKMicEndEvent) {

        updatePkId(0)

        applyPkStatusIfNewer(event.pkId,event.pkStatus){

            // After an accepted mic end isPkActive turns false, and scheduleRefreshIfActive never
            // schedules reloads for this phase.
            mPKMicEndEntity = event.pkMicEndEntity
            mPkHandler.post { mPkProcessStatusData.value = PKProcessStatus("PK_MIC_END") }
        }
    }


    /**
     * Clears pkSessionKey and pkStatusCode so applyPkStatusIfNewer accepts the next event's id,
     * along with the timing fields, pkRunning and the gift-tip flag. The entity fields, pkEndTime,
     * mMatchUid and mPkOwnerMatch keep their values.
     */
    fun resetPkState() {
        pkFirstPartyReady = false
        pkSecondPartyReady = false
        pkRunning = false
        mPkProcessTime = 0
        pkSessionKey = 0
        pkStatusCode = 0
        // PK_INVALID is posted rather than set, so isPkActive still sees the old phase until the
        // main looper runs this post.
        mPkHandler.post {
            mPkProcessStatusData.value = PKProcessStatus("PK_INVALID")
        }

        pkRemainingTime = 0
        pkWaitSeconds = 0
        pkPreDuration = 0

        mPkGiftTipShown = false

        // A new Throwable is passed only so the log carries the stack trace of the caller that
        // triggered the reset.
        val throwable = Throwable()
        if (LiveLog.isForceLog()) {
            val message = try {
                "On Reset PK Satues"
            } catch (ex: Exception) {
                BLog.e("LiveLog", "getLogMessage", ex)
                null
            }
            BLog.d(getLogTag(), message ?: "", throwable)
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "On Reset PK Satues"
            } catch (ex: Exception) {
                BLog.e("LiveLog", "getLogMessage", ex)
                null
            }
            BLog.i(getLogTag(), message ?: "", throwable)
        }


    }

    /**
     * A null token removes every pending callback and message on mPkHandler: the queued reload,
     * posted phase updates, pk id publications and any delayed time request.
     */
    fun cancelPendingMessages() {
        mPkHandler.removeCallbacksAndMessages(null)
        mPkHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Fetches PK info for this room, passing 0 as the second argument. Success goes through
     * applyPkInfo, and a null body is ignored.
     */
    fun requestPkInfo() {
        val apiClient = LiveApiClient.getInstance()

        apiClient.getPkBasicInfo(roomData.getRoomId(), 0, object : ApiCallback<NorraRiaRoomPkInfo?>() {

            override fun onDataSuccess(info: NorraRiaRoomPkInfo?) {
                if (info != null) {
                    applyPkInfo(info)
                }
            }

            // On failure the published pk id is cleared to 0. API errors are also shown as a short
            // toast with their message, while other throwables are only logged.
            override fun onError(e: Throwable?) {
                updatePkId(0)
                if (e is BiliApiException) {
                    ToastHelper.showShort(BiliContext.application(), e.message)
                }

                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "BiliApiDataCallback on ERROR ${e?.message}"
                    } catch (ex: Exception) {
                        BLog.e("LiveLog", "getLogMessage", ex)
                        null
                    }
                    BLog.e(getLogTag(), message ?: "")
                }
            }
        })
    }


    /**
     * updatePkStatus runs before mPkBasicInfoData is set, so by the time the new info is stored
     * the phase already reflects it. The pk id publication inside updatePkId is posted, so it
     * lands later on the main looper.
     */
    private fun applyPkInfo(info: NorraRiaRoomPkInfo) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "mPkTopic = ${info.pkId} mMatchRoomInfoUID = ${info.matchRoomInfo?.uid} "
            } catch (ex: Exception) {
                BLog.e("LiveLog", "getLogMessage", ex)
                null
            }
            BLog.i(getLogTag(), message ?: "")
        }

        updatePkStatus(info)
        updatePkId(info.pkId)

        mPkBasicInfoData.value = info

    }

    /**
     * Creates a PK_INVALID holder if none exists, then rewrites its status in place rather than
     * setting a new holder. Only the listed PkStatus values change anything; for any other status
     * the phase and pkStatusCode stay as they were. No status maps to PK_PRE, PK_END or PK_AGAIN
     * here.
     */
    fun updatePkStatus(data: NorraRiaRoomPkInfo) {
        if (mPkProcessStatusData.value == null) {
            mPkProcessStatusData.value = PKProcessStatus("PK_INVALID")
        }

        val status = data.status
        if (status == PkStatus.MATCHING) {
            mPkProcessStatusData.value?.status = "PK_MATCH"
            // Unlike applyPkStatusIfNewer, this overwrites pkStatusCode without comparing, so
            // server info can move it backwards and change which later push events are accepted.
            pkStatusCode = status
        } else if (status == PkStatus.STARTING) {
            mPkProcessStatusData.value?.status = "PK_START"
            pkStatusCode = status
        } else if (status == PkStatus.PROCESSING) {
            mPkProcessStatusData.value?.status = "PK_PROCESS"
            pkStatusCode = status
        } else if (status == PkStatus.SETTLING) {
            mPkProcessStatusData.value?.status = "PK_SETTLE"
            pkStatusCode = status
        } else if (status == PkStatus.MIC_END || status == PkStatus.MIC_CANCEL
                || status == PkStatus.MATCH_END || status == PkStatus.MATCH_CANCEL) {
            // Four different end and cancel statuses all map to PK_MIC_END, which isPkActive
            // treats as inactive, so the handler's reload loop stops.
            mPkProcessStatusData.value?.status = "PK_MIC_END"
            pkStatusCode = status
        }

    }

    //PK：请求PK结果

     fun loadPkSettleResult() {
        // Returns without a request when no basic info has been applied yet, for example before
        // the first requestPkInfo or room info arrives.
        val data = mPkBasicInfoData.value ?: return

        // Requests the result for the stored pk id, with 1 as the second argument and this room's
        // id.
        LiveApiClient.getInstance().getPkSettleResult(data.pkId, 1, roomData.getRoomId(),
                object : ApiCallback<PKSettleEntity?>() {

                    // A null entity is ignored. Otherwise the entity is stored and published, and
                    // the existing phase holder's status is set to PK_SETTLE; if the holder is
                    // null, that last step does nothing.
                    override fun onDataSuccess(entity: PKSettleEntity?) {
                        if (entity == null) {
                            return
                        }

                        mPKSettleEntity = entity
                        mSettleRequestUpdate.value = entity

                        mPkProcessStatusData.value?.status = "PK_SETTLE"
                    }

                    // Failures are shown as a toast only for API errors; the stored settle entity
                    // stays as it was.
                    override fun onError(e: Throwable) {
                        if (e is BiliApiException) {
                            ToastHelper.showShort(BiliContext.application(), e.message)
                        }

                        if (LiveLog.isLevelEnabled(1)) {
                            val message = try {
                                "loadPkSettleResult on ERROR " + e.message
                            } catch (ex: Exception) {
                                BLog.e("LiveLog", "getLogMessage", ex)
                                null
                            }
                            BLog.e(getLogTag(), message ?: "")
                        }
                    }
                })
    }


    private fun showPkGiftTip(gift: NorraRiaSendGift?) {
        // Returns early when the gift, its extra or its PK tip is missing, or when no PK is
        // active.
        if (gift == null || gift.mExtra == null || gift.mExtra.mPkTip == null || !isPkActive()) {
            return
        }

        val tip = gift.mExtra.mPkTip

       // An empty tip text leaves mPkGiftTipShown false, so a later gift that carries text can
       // still show the tip.
       if (!TextUtils.isEmpty(tip.pkGiftTips) && !mPkGiftTipShown) {
            mPkGiftTipShown = true
            ToastHelper.showLong(BiliContext.application(), tip.pkGiftTips)
        }

    }

    /**
     * Spreads the server-time request over the wait window. The delay is a random whole number of
     * seconds from 1 to pkWaitSeconds - 2; for example, pkWaitSeconds 300 gives max 298 and a
     * delay between 1000 and 298000 ms. With pkWaitSeconds at 2 or less nothing is scheduled.
     */
    fun syncPkTimeStamp() {
        if (pkWaitSeconds > 2) {
            mPkHandler.postDelayed({
                // The timestamp is taken when the delayed task runs, not when it was scheduled,
                // and the same value goes into the request and into the signature.
                val currentTimeMills = System.currentTimeMillis()
                // The signature is the MD5 of the fixed prefix followed by the millisecond
                // timestamp in decimal.
                val signature = HashUtils.md5("YOUR_SIGN_SALT" + currentTimeMills)
                LiveApiClient.getInstance()
                        .getPkTimeStamp(currentTimeMills, "android", signature, object :
                                ApiCallback<NorraRiaPkTimeStamp>() {
                            override fun onDataSuccess(stamp: NorraRiaPkTimeStamp?) {
                                if (stamp == null) {
                                    return
                                }

                                // Only mCurrentTime is published; a failed request is logged and
                                // nothing is retried.
                                mPkFixTimeData.value =  stamp.mCurrentTime
                            }

                            override fun onError(e: Throwable) {
                                if (LiveLog.isLevelEnabled(1)) {
                                    val message = try {
                                        "loadPkSettleResult on ERROR " + e.message
                                    } catch (ex: Exception) {
                                        BLog.e("LiveLog", "getLogMessage", ex)
                                        null
                                    }
                                    BLog.e(getLogTag(), message ?: "")
                                }
                            }
                        })
            }, (nextRandomInRange((pkWaitSeconds - 2).toInt()) * 1000).toLong())
        }
    }

    /**
     * Writes the id into room pkInfo and publishes it under the player-params key inside a post to
     * mPkHandler, so both happen on the main looper after the caller returns. reportPageVisit runs
     * at once, before them. A value of 0 clears the id, as handlePkMicEnd and the requestPkInfo
     * error path do.
     */
    fun updatePkId(b: Long) {
        mPkHandler.post {
            val infoValue = roomData.pkInfo.value as NorraRiaRoomPkInfo?
            infoValue?.pkId = b

            postKeyValue(this, "bundle_key_player_params_live_room_pk_id", b)
        }

        reportPageVisit(this)
    }

    //是否PK进行中
    fun isPkActive(): Boolean {
        // Every phase except PK_INVALID and PK_MIC_END counts as active, PK_SETTLE included. With
        // no value yet both comparisons are made against null, so the result is true.
        return ("PK_INVALID" != mPkProcessStatusData.value?.status && "PK_MIC_END" != mPkProcessStatusData.value?.status)
    }

    fun isPkStatusValid(): Boolean {
        // Example: 0 after a reset gives false, 1 and 400 give true, and 401 gives false.
        return pkStatusCode in 1..400
    }

    // Runs the update only for the current PK session and when the status does not move backwards
    private fun applyPkStatusIfNewer(sessionKey: Long, statusCode: Int, function: (() -> Unit)? = null): Boolean {
        // Example: after a reset the key is 0, so an event with id 42 and status 200 sets the key
        // to 42 and the code to 200, then runs the body. A later event for id 42 with status 100
        // is rejected, one with status 200 is accepted again, and id 43 is rejected until
        // resetPkState clears the key. An event id of 0 or less is adopted too, which leaves the
        // key open for the next event.
        if (pkSessionKey <= 0L) {
            pkSessionKey = sessionKey
        }
        if (pkSessionKey == sessionKey && pkStatusCode <= statusCode) {
            pkStatusCode = statusCode
            function?.invoke()
            // The handlers ignore the returned boolean; what they depend on is whether the body
            // ran.
            return true
        }
        return false
    }

}
