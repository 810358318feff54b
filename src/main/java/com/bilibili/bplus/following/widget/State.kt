package com.bilibili.bplus.following.widget

/**
 * Pull gesture states; REST is idle, and the ANIMATE_ values cover animated moves.
 */
enum class State{
    REST,               // 静止
    PULLING,            // 下拉、上拉
    LOADING,            // 加载
    RELEASE,            // 松开释放

    ANIMATE_IN,         // 动画进入
    ANIMATE_LEAVE,      // 动画离开
    ANIMATE_BACK,       // 动画回退
    ANIMATE_LEAVE_X,    // x轴动画离开
}
