package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend

/**
 * The history list's marker item for its section title (no members); the list and its fragment share it.
 */
class RecommendPlaceholder
