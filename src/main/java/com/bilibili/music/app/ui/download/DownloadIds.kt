package com.bilibili.music.app.ui.download

import common.R

/**
 * Layout resource of a downloaded audio item.
 */
val downloadedLabelId = R.layout.music_item_downloaded
