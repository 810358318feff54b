package com.bilibili.norraria.pkwidget.qrcode

/**
 * 二维码状态
 */
enum class State {
    /** 预览状态 */
    PREVIEW,
    /** 扫码成功 */
    SUCCESS,
    /** 销毁状态 */
    DONE
}
