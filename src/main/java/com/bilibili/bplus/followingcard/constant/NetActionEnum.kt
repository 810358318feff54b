package com.bilibili.bplus.followingcard.constant

enum class NetActionEnum {
    //强制刷新
    FORCE_REFRESH,
    //刷新
    REFRESH,
    //加载更多
    LOADMORE
}
