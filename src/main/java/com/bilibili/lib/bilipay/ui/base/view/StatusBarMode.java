package com.bilibili.lib.bilipay.ui.base.view;

/**
 * Description:状态栏模式
 */
public enum StatusBarMode {
    /**
     * 背景着色
     */
    TINT,
    /**
     * 沉浸式
     */
    IMMERSIVE,
    /**
     * 沉浸式全透明
     */
    IMMERSIVE_FULL_TRANSPARENT
}
