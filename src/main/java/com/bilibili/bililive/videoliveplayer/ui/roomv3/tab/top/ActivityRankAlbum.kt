package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

/** The row under the activity while nobody is ranked yet (see KeyboardObserver.KeyboardListener). */
class ActivityRankAlbum
