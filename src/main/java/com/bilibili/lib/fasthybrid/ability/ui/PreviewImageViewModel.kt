/*
 * Holds observable state for an image preview screen: a right-side image URL with its size, and
 * four bottom slots, each with an icon path and a description. update copies an
 * UpdatePreviewImageBean into these LiveData values. The index getters hand out one slot's
 * LiveData, or null when the index is out of range.
 */
package com.bilibili.lib.fasthybrid.ability.ui

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import tv.danmaku.android.log.BLog

class PreviewImageViewModel : ViewModel() {

    companion object {
    }

    val rightImgUrl = MutableLiveData<String>()
    val rightWidth = MutableLiveData<Int>()
    val rightHeight = MutableLiveData<Int>()
    /**
     * Each value pairs the slot index with its text, so an observer can tell which slot changed.
     */
    private val bottomIconData = Array<MutableLiveData<Pair<Int, String>>>(getBottomIconCount()) {
        MutableLiveData()
    }
    private val bottomDescData = Array<MutableLiveData<Pair<Int, String>>>(getBottomDescCount()) {
        MutableLiveData()
    }

    fun getBottomIconData(index: Int): MutableLiveData<Pair<Int, String>>? {
        // With a count of 4, index 4 or -1 logs a warning and returns null.
        return if (index in 0 until bottomIconData.size) {
            bottomIconData[index]
        } else {
            BLog.w("getBottomIconData: Index out of range")
            null
        }
    }

    fun getBottomDescData(index: Int): MutableLiveData<Pair<Int, String>>? {
        return if (index in 0 until bottomDescData.size) {
            bottomDescData[index]
        } else {
            BLog.w("getBottomDescData: Index out of range")
            null
        }
    }

    fun getBottomIconCount(): Int {
        return 4
    }

    fun getBottomDescCount(): Int {
        return 4
    }

    fun update(updateInfo: UpdatePreviewImageBean) {
        // setValue must run on the main thread. A null right config sets all three right-side
        // values to null.
        rightImgUrl.setValue(updateInfo.right?.imgUrl)
        rightWidth.setValue(updateInfo.right?.width)
        rightHeight.setValue(updateInfo.right?.height)
        // A missing part leaves that slot's earlier value in place, unlike the right-side fields.
        // Slots 0 to 3 are hard-coded, so the counts must stay at least 4.
        updateInfo.bottom?.part1?.apply {
            bottomIconData[0].setValue(0 to iconPath)
            bottomDescData[0].setValue(0 to desc)
        }
        updateInfo.bottom?.part2?.apply {
            bottomIconData[1].setValue(1 to iconPath)
            bottomDescData[1].setValue(1 to desc)
        }
        updateInfo.bottom?.part3?.apply {
            bottomIconData[2].setValue(2 to iconPath)
            bottomDescData[2].setValue(2 to desc)
        }
        updateInfo.bottom?.part4?.apply {
            bottomIconData[3].setValue(3 to iconPath)
            bottomDescData[3].setValue(3 to desc)
        }
    }
}
