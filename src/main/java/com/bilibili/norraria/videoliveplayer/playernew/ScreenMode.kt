package com.bilibili.norraria.videoliveplayer.playernew

//播放器窗口模式
enum class ScreenMode {
    FullMode,//全屏
    PkMode,//全屏双路
    ThumbMode,//小窗
}
