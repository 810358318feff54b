package com.bilibili.lib.bilipay.ui.base.view;

/**
 * Description:状态栏模式
 */
public enum StatusBarMode {
    /**
     * The page leaves the status bar as it is.
     */
    NONE,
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
