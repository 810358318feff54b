package com.bilibili.bilibililive.ui.livestreaming.home

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.SystemClock
import android.support.annotation.StringRes
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.R
import app.player.ToastHelper
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.ui.livestreaming.home.viewmodel.RoomStartViewModel
import com.bilibili.bilibililive.ui.livestreaming.home.viewmodel.StreamingHomeViewModel
import com.bilibili.lib.ui.BaseAppCompatActivity

/**
 * The anchor's streaming home: the room (its title, which the anchor edits, and its id), the
 * identity check's state and the button that starts streaming. The room comes from the home's
 * view model (StreamingHomeViewModel, on LiveStreamApi): a room not made yet is made, a room
 * whose anchor isn't identified sends the anchor to the check (openLiveRoomInfo). Starting needs
 * an identified anchor and a room; the page that starts is the subclass's (startCameraStreaming).
 */
abstract class BaseStreamingHomeActivity : BaseAppCompatActivity(), View.OnClickListener {

    private lateinit var homeViewModel: StreamingHomeViewModel
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var header: TextView
    private lateinit var roomTitle: EditText
    private lateinit var roomIdView: TextView
    private lateinit var identifyStatus: TextView
    private lateinit var identify: TextView
    private lateinit var startTip: TextView
    private lateinit var loading: View
    private var lastActionAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_streaming_home)
        homeViewModel = StreamingHomeViewModel(RoomStartViewModel())
        initViews()
        observeRoom()
        homeViewModel.requestRoomInfo()
    }

    protected open fun initViews() {
        icon = findViewById(R.id.iv_up_announce)
        title = findViewById(R.id.tv_streaming_title)
        header = findViewById(R.id.tv_room_title_header)
        roomTitle = findViewById(R.id.et_room_title)
        roomIdView = findViewById(R.id.tv_room_id)
        identifyStatus = findViewById(R.id.tv_identify_status)
        identify = findViewById(R.id.tv_identify)
        startTip = findViewById(R.id.tv_start_tip)
        loading = findViewById(R.id.loading)
        identify.setOnClickListener(this)
        findViewById<View>(R.id.btn_start_live).setOnClickListener(this)
    }

    private fun observeRoom() {
        homeViewModel.roomInfoLiveData.observe(this, Observer { homeViewModel.onLiveRoomInfoSuccess(it) })
        homeViewModel.errorLiveData.observe(this, Observer { homeViewModel.onLiveRoomInfoFail(it) })
        homeViewModel.titleUpdateLiveData.observe(this, Observer { homeViewModel.onUpdateLiveRoom(it) })
        homeViewModel.loadingLiveData.observe(this, Observer { loading.visibility = if (it == 1) View.GONE else View.VISIBLE })
        homeViewModel.getEvents().observe(this, Observer { it?.let { message -> ToastHelper.showShort(this, message.resolveText(this)) } })
        // 4097: no room (the check comes first), 4099: the check isn't passed yet
        homeViewModel.codeLiveData.observe(this, Observer { showStartTip(it == 4097 || it == 4099) })
        homeViewModel.roomStateLiveData.observe(this, Observer { it?.let { state -> showRoomState(state) } })
    }

    private fun showRoomState(state: StreamingHomeViewModel.LiveStreamingRoomState) {
        state.title?.let { roomTitle.setText(it) }
        state.roomId?.let { roomIdView.text = getString(R.string.live_streaming_room_id, it) }
        state.identifyTitleVisibility?.let { identifyStatus.visibility = it }
        state.identifyLabelVisibility?.let { identify.visibility = it }
        state.identifyLabelText?.let { identify.text = it }
        state.identifyLabelClickable?.let { identify.isClickable = it }
        state.identifyLabelBgRes?.let { identify.setBackgroundResource(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_identify -> runAction { openLiveRoomInfo() }
            R.id.btn_start_live -> runAction { startStreaming() }
        }
    }

    private fun startStreaming() {
        when {
            !homeViewModel.isIdentified() -> {
                showStartTip(true)
                openLiveRoomInfo()
            }
            !homeViewModel.hasRoomId() -> showTip(R.string.tip_room_not_exists)
            else -> {
                homeViewModel.setRoomTitle(roomTitle.text.toString())
                startCameraStreaming(homeViewModel.roomInfo)
            }
        }
    }

    /** Runs a tap's action, once for taps that come within half a second of each other. */
    protected fun runAction(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastActionAt != 0L && now - lastActionAt < 500) return
        lastActionAt = now
        action()
    }

    protected fun showTip(@StringRes resId: Int) {
        ToastHelper.showToast(this, resId, Toast.LENGTH_SHORT)
    }

    protected fun showStartTip(show: Boolean) {
        startTip.visibility = if (show) View.VISIBLE else View.GONE
    }

    protected fun presenter(): StreamingHomeViewModel = homeViewModel

    protected fun iconView(): ImageView = icon

    protected fun titleView(): TextView = title

    protected fun headerTextView(): TextView = header

    protected fun identifyButton(): TextView = identify

    protected fun roomTitleView(): TextView = roomTitle

    /** The identity check that the anchor passes before streaming. */
    protected abstract fun openLiveRoomInfo()

    /** Starts streaming in the anchor's room. */
    protected abstract fun startCameraStreaming(v: LiveStreamingRoomInfoV2?)
}
