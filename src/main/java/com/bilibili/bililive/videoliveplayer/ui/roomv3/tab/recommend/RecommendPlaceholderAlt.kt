package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.recommend

/**
 * The history list's second marker item for a section title (no members); the list and its fragment share it.
 */
class RecommendPlaceholderAlt
