/*
 * Polls a SleepModeController every second once onStart runs, calling onEnterSleepWindow when the
 * left time is about one minute and onExitSleepWindow when it is about zero, once per window.
 * onStop turns background continuation on only while the activity is alive, background music is
 * enabled in the params and the controller is not playing.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker

import tv.danmaku.biliplayer.features.sleepmode.SleepModeController

/**
 * 休眠模式管理器
 */
abstract class SleepModeWorker : BasePlayerWorker() {
    
    private var sleepModeController: SleepModeController? = null
    private var inSleepWindow = false
    private var outOfSleepWindow = false
    private val tickMillis = 1000L
    private val sleepTimeMillis = 60 * tickMillis
    private val checkTask = object : Runnable {
        override fun run() {
            if (sleepModeController != null) {
                val leftTime = sleepModeController?.leftTime ?: 0L
                // With 1000 ms ticks the enter window is left time in (59000, 61000] ms and the
                // exit window is (-1000, 1000]; outside both, the flags reset so a later pass can
                // fire again.
                if (leftTime > sleepTimeMillis - tickMillis && leftTime <= sleepTimeMillis + tickMillis) {
                    if (!inSleepWindow) {
                        onEnterSleepWindow()
                        inSleepWindow = true
                    }
                } else if (leftTime > -tickMillis && leftTime <= tickMillis) {
                    if (!outOfSleepWindow) {
                        onExitSleepWindow()
                        outOfSleepWindow = true
                    }
                } else {
                    inSleepWindow = false
                    outOfSleepWindow = false
                }
                // Reposts itself only while a controller exists; stop removes the pending run.
                postDelayed(this, 1000)
            }
        }
    }
    
    override fun stop() {
        // 移除定时检查任务
        removeCallbacks(checkTask)
    }
    
    override fun start() {
        playerCore?.removeCallbacksAndMessages(this)
    }
    
    abstract fun onEnterSleepWindow()
    abstract fun onExitSleepWindow()
    override fun onStart() {
        ensureSleepModeController()
        // 启动定时检查任务
        removeCallbacks(checkTask)
        postDelayed(checkTask, 1000)
    }
    
    override fun onStop() {
        val activity = activity
        playerParams
        val enableBackgroundMusic = paramsBundle?.getParam(
            "bundle_key_player_params_controller_enable_background_music",
            false
        ) as Boolean? ?: false
        val isActivityDead = activity == null || activity.isFinishing
        // True when the controller is absent or not playing.
        val isPlaybackCompleted = liveController?.isPlaying != true
        
        if (!isActivityDead && enableBackgroundMusic && isPlaybackCompleted) {
            setSleepModeEnabled(true)
        } else {
            setSleepModeEnabled(false)
        }
    }
    
    /**
     * 延迟初始化 SleepModeController
     */
    private fun ensureSleepModeController() {
        if (sleepModeController == null) {
            sleepModeController = SleepModeController()
        }
    }
    
    /**
     * 安全的休眠模式设置方法
     * 统一处理 controller 为 null 的情况
     */
    private fun setSleepModeEnabled(enabled: Boolean) {
        // Does nothing until onStart has created the controller.
        sleepModeController?.setContinueInBackground(enabled)
    }
}
