/*
 * Keeps the room's attention settings in process-wide singleton state: updateFromConfig writes
 * every field at once and the read-only getters expose them. Until a non-null config arrives, each
 * getter returns its default of false, 0 or null and isConfigLoaded stays false. Flags arrive as
 * integers where only 1 means on, and wait times arrive in seconds but are stored in milliseconds.
 */
package com.bilibili.norraria.videoliveplayer.utils

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAttention

/**
 * 关注配置状态管理器
 */
object AttentionConfigState {

    private var configLoaded = false
    private var showAttentionBubble = false
    private var bubbleWaitTimeMs: Long = 0
    private var showAttentionBubbleWithMedal = false
    private var showAttentionAlert = false
    private var alertWaitTimeMs: Long = 0
    private var showMyAvatar = false
    private var currentMailIconUrl: String? = null
    private var currentMailTitle: String? = null
    private var flipingInterval = 0

    val isConfigLoaded: Boolean get() = configLoaded
    /**
     * 关注气泡开关
     */
    val isShowAttentionBubble: Boolean get() = showAttentionBubble

    val attentionBubbleWaitTime: Long get() = bubbleWaitTimeMs

    val isShowAttentionBubbleWithMedal: Boolean get() = showAttentionBubbleWithMedal

    /**
     * 关注弹窗开关
     */
    val isShowAttentionAlert: Boolean get() = showAttentionAlert

    val attentionAlertWaitTime: Long get() = alertWaitTimeMs

    /**
     * 个人头像开关
     */
    val isShowMyAvatar: Boolean get() = showMyAvatar

    val mailIconUrl: String? get() = currentMailIconUrl

    val mailTitle: String? get() = currentMailTitle

    /**
     * 大航海翻转间隔
     */
    val guardFlipingInterval: Int get() = flipingInterval

    /**
     * A null config is ignored, so the values from the previous non-null config stay in effect.
     */
    fun updateFromConfig(config: NorraRiaRoomAttention.AttentionConfig?) {
        if (config != null) {
            configLoaded = true
            showAttentionBubble = config.isShowAttentionBubble == 1
            // Seconds become milliseconds: a wait time of 5 is stored as 5000.
            bubbleWaitTimeMs = config.attentionBubbleWaitTime * 1000L
            showAttentionBubbleWithMedal = config.isShowAttentionBubbleWithMedal == 1
            showAttentionAlert = config.isShowAttentionAlert == 1
            alertWaitTimeMs = config.attentionAlertWaitTime * 1000L
            // Unlike the other flags, this one comes from the config's own method rather than an
            // == 1 check.
            showMyAvatar = config.shouldShowMyAvatar()
            currentMailIconUrl = config.mailIconUrl
            currentMailTitle = config.mailTitle
            flipingInterval = config.guardFlipingInterval
        }
    }
}
