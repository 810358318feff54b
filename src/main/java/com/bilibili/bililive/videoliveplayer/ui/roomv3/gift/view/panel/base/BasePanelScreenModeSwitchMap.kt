package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base
