package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/**
 * Both fields are optional: from defaults to an empty string and defaultMasterId to null.
 */
class SourceMasterInfo(val from: String = "", val defaultMasterId: Long? = null)
