package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend

/**
 * Private and memberless, so no other file can refer to it.
 */
private class RecommendPlaceholderAlt
