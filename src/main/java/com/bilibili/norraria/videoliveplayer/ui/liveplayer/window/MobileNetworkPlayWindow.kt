/*
 * Gates live playback on metered networks by showing an alert overlay on the player's root view
 * and stopping playback until the user chooses to continue. Where carrier free data applies, it
 * continues without asking. start() subscribes to the context-sharing event. onStart() registers a
 * connectivity receiver if none exists, and stop() and onDestroy() unregister it.
 * showMeteredDialog() builds the alert view and its listener on first use and reuses them, and the
 * continue action reads stoppedForCellular to choose between a restart and a plain resume.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import app.player.EventDispatcher
import app.player.ErrorReporter2
import app.player.FreeDataUtils
import app.player.MediaController
import app.player.ResourceIds6
import com.bilibili.norraria.blps.xplayer.view.NetworkAlertView
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.NetworkStatePlayerAdapter
import com.bilibili.umeng.UmengEventReporter

/**
 * @purpose 非wifi网络下的播放/拦截器，抽离播放流程中处理非Wifi网络播放的逻辑，主要功能有：
 * 1. 检查是否开启非wifi下播放
 * 2. 检查和处理手机运营商免流量逻辑
 * 3. 处理非wifi下的播放flow
 */
class MobileNetworkPlayWindow : NetworkStatePlayerAdapter() {

    /**
     * 是否是4g停止
     */
    private var stoppedForCellular = false
    /**
     *
     * 是否是共享播放器上下文的播放状态
     */
    private var sharingPlayerContext = false

    override fun start() {
        super.start()
        // Only the sharing-state event is subscribed, and only exactly Boolean true in its first
        // argument sets the flag; null, false or any other value clears it, and an empty argument
        // list leaves it unchanged.
        subscribeEvents(object: EventDispatcher.EventListener {
            override fun onEvent(event: String?, vararg args: Any?) {
                event ?: return
                when(event) {
                    "BasePlayerEventPlayerContextSharingStateChanged" -> {
                        if (args.isNotEmpty()) {
                            sharingPlayerContext = args[0] == true
                        }
                    }
                }
            }
        }, "BasePlayerEventPlayerContextSharingStateChanged")
    }

    override fun stop() {
        super.stop()

        // Dismissing a visible alert also turns forced free data off, so a setting made in
        // showMeteredDialog does not stay on after the window stops.
        if (networkAlertView != null) {
            if (networkAlertView!!.isShowing) {
                networkAlertView!!.dismiss()
                FreeDataUtils.setForceFreeData(false)
            }
        }
        // The overlay is detached even when it was not showing; this is skipped when there is no
        // player view to inflate a root from.
        if (networkAlertView != null) {
            val parent = playerView?.inflateRootView(null)
            if (parent != null) {
                networkAlertView!!.detach(parent)
            }
        }
        // Unregisters the connectivity receiver and nulls the field, so the next onStart registers
        // a fresh one.
        isNotIjkPlayer()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        postEvent("BasePlayerEventDisableResume", false)
    }

    override fun onStart() {
        super.onStart()
        // With no receiver, as on the first start or after stop, one is registered and a resume is
        // attempted only when the player context is shared. With a receiver already present, a
        // resume is attempted whenever the network is up and the controller is not playing.
        if (networkReceiver2 == null) {
            checkFreeDataAvailable()

            if (sharingPlayerContext) {
                if (isNetworkAvailable()) {
                    val mediaController = liveController
                    if (mediaController != null && !mediaController.isPlaying) {
                        tryResume()
                    }
                }
            }
        } else {
            if (isNetworkAvailable()) {
                val mediaController = liveController
                if (mediaController != null && !mediaController.isPlaying) {
                    tryResume()
                }
            }
        }

        postEvent("BasePlayerEventDisableResume", false)
    }


    override fun onDestroy() {
        isNotIjkPlayer()
        super.onDestroy()
    }

    override fun showMeteredDialog() {
        val context = context ?: return
        if (!isNetworkAvailable()) {
            return
        }

        // The state is Stopped while the alert is up, so repeated calls return here instead of
        // showing it again.
        if (getPlayState() == getStateStopped()) {
            return
        }
        // Built once, the listener keeps the context captured on the first call.
        if (dialogListener == null) {
            dialogListener = object: NetworkAlertView.NetworkAlertListenerAdapter() {
                override fun onContinuePlay() {
                    UmengEventReporter.reportEvent(context, "app_unicom_play_chargewifi_dialogue")

                    // markResumable is applied again after each restart so the resumable mark
                    // survives saveAndRestartPlayback.
                    markResumable()
                    postEvent("BasePlayerEventDisableResume", false)
                    if (stoppedForCellular) {
                        saveAndRestartPlayback()
                        markResumable()
                    } else {
                        val mediaController = liveController
                        if (mediaController != null && mediaController.isPlaying) {
                            saveAndRestartPlayback()
                            markResumable()
                        } else {
                            checkMeteredPlayback()
                        }
                    }
                }
            }
        }
        if (networkAlertView == null) {
            // Each visibility change of the overlay is forwarded as event 551 carrying the
            // visibility value.
            networkAlertView = SimpleNetworkAlertView().apply {
                setVisibilityListener(object: NetworkAlertView.VisibilityListener {
                    override fun onVisibilityChanged(visibility: Int) {
                        sendEvent(551, visibility)
                    }
                })
            }
        }
        // The overlay is attached before the branch below picks its text; the alert itself appears
        // only through showAlert.
        val parent = playerView?.inflateRootView(null)
        if (parent != null) {
            networkAlertView!!.show(parent, dialogListener)
        }
        // The branches cover four cases. With free data, mobile, a supported source and free data
        // in use, playback continues with no dialog. With free data not in use, playback stops,
        // stoppedForCellular is set and the 4G text is used. An unsupported source or plain mobile
        // uses the 4G text. Any other available network gets the Wi-Fi fee text.
        var showDialog = false
        if (FreeDataUtils.isFreeDataAvailable(context) && FreeDataUtils.isMobileNetwork()) {
            if (isSupportedSourceType()) {
                if (isPlayingWithFreeData()) {
                    // 免流播放，不弹窗直接继续
                    FreeDataUtils.setForceFreeData(true)
                    networkAlertView!!.setContinueText(ResourceIds6.string.dialog_play_free)
                    dismissMeteredView()
                    postEvent("LivePlayerEventHideBufferingView")
                    // Setting Resumable first makes checkMeteredPlayback take its resumable
                    // branch, so a stopped player receives DisableResume(false) and then Resume.
                    setPlayState(getStateResumable())
                    val mediaController = liveController
                    if (mediaController != null && mediaController.isPlaying) {
                        saveAndRestartPlayback()
                    } else {
                        checkMeteredPlayback()
                    }
                    return
                } else {
                    showDialog = true
                    stoppedForCellular = true
                    postEvent("LivePlayerEventStopPlayback")
                    networkAlertView!!.setContinueText(ResourceIds6.string.dialog_play_by_4g)
                }
            } else {
                showDialog = true
                networkAlertView!!.setContinueText(ResourceIds6.string.dialog_play_by_4g)
            }
        } else if (FreeDataUtils.isMobileNetwork()) {
            showDialog = true
            networkAlertView!!.setContinueText(ResourceIds6.string.dialog_play_by_4g)
        } else if (isNetworkAvailable()) {
            showDialog = true
            networkAlertView!!.setContinueText(ResourceIds6.string.dialog_warning_fee_wifi_short)
        }
        if (showDialog) {
            networkAlertView!!.showAlert()
            // Stopped here is what dismissMeteredView later turns back into Idle.
            setPlayState(getStateStopped())
            postEvent("LivePlayerEventHideBufferingView")

        }

    }

    override fun onMediaControllerChanged(oldController: MediaController, newController: MediaController) {
    }

    /**
     * Same state checks as checkMeteredPlayback, but a resumable player is only re-enabled and no
     * Resume event is posted.
     */
    override fun handleNetworkState() {
        notifyWaiters()
        context ?: return

        if (getPlayState() == getStateFinished()) {
            postEvent("LivePlayerEventStopPlayback")
            postEvent("BasePlayerEventShowErrorTips")
        } else if (getPlayState() == getStateResumable()) {
            postEvent("BasePlayerEventDisableResume", false)
        }
    }

    private var networkReceiver2: NetworkChangeReceiver? = null
    /**
     * Only sources that are not downloaded get a receiver, and the null check keeps a second
     * registration from happening.
     */
    private fun checkFreeDataAvailable() {
        context ?: return
        if (!isDownloadedSource() && networkReceiver2 == null) {
            networkReceiver2 = NetworkChangeReceiver()
            val networkIntentFilter = IntentFilter()
            networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            context?.registerReceiver(networkReceiver2, networkIntentFilter)
        }
    }

    private fun isNotIjkPlayer() {
        if (networkReceiver2 != null) {
            // Any exception from unregistering is reported, and the field is still cleared
            // afterwards.
            try {
                context?.unregisterReceiver(networkReceiver2)
            } catch (e: Exception) {
                ErrorReporter2.report(e)
            }
            networkReceiver2 = null
        }
    }

    /**
     * A finished player is stopped and shown error tips; a resumable one is re-enabled and
     * resumed; any other state is left alone.
     */
    private fun checkMeteredPlayback() {
        notifyWaiters()
        context ?: return
        if (getPlayState() == getStateFinished()) {
            postEvent("LivePlayerEventStopPlayback")
            postEvent("BasePlayerEventShowErrorTips")
        } else if (getPlayState() == getStateResumable()) {
            postEvent("BasePlayerEventDisableResume", false)
            postEvent("LivePlayerEventResume")
        }
    }

    override fun dismissMeteredView() {
        if (networkAlertView != null && networkAlertView!!.isShowing) {
            networkAlertView!!.dismiss()
            postEvent("BasePlayerEventDisableResume", false)
            // Only the Stopped state set when the alert was shown goes back to Idle; other states
            // stay as they are.
            if (getPlayState() == getStateStopped()) {
                setPlayState(getStateIdle())
            }
        }
    }

    /**
     * Created on first use in showMeteredDialog; every other reader checks it for null first.
     */
    private var networkAlertView: NetworkAlertView? = null
    private var dialogListener: NetworkAlertView.NetworkAlertListener? = null

    /**
     * Same alert behaviour with only the layout swapped for the simple network alert layout.
     */
    internal class SimpleNetworkAlertView : NetworkAlertView() {
        override fun getLayoutId(): Int {
            return ResourceIds6.layout.xplayer_simple_network_alert
        }
    }
}
