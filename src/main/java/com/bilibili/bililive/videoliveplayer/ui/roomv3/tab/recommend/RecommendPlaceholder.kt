package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend

/**
 * Private top-level class with no members, visible only within this file.
 */
private class RecommendPlaceholder
