package com.bilibili.bplus.followingcard.widget.vote

/**
 * 投票宿主实现此接口时，点击投票不会先检查登录、自动发起登录
 */
interface VoteMarker
