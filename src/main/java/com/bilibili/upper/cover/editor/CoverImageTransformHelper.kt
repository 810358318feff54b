/*
 * Copies the four transform values "Trans X", "Trans Y", "Scale X" and "Scale Y" between a Meicam
 * NvsVideoFx and a CoverEditorImageInfo. readTransform pulls them from the effect into the info,
 * and applyTransform pushes them back.
 */
package com.bilibili.upper.cover.editor

import com.bilibili.upper.cover.entity.CoverEditorImageInfo
import com.meicam.sdk.NvsVideoFx

/**
 * 在封面图片信息与 NvsVideoFx 之间同步平移/缩放参数。
 */
object CoverImageTransformHelper {
    fun readTransform(nvsVideoFx: NvsVideoFx, imageInfo: CoverEditorImageInfo) {
        imageInfo.transX = nvsVideoFx.getFloatVal("Trans X")
        imageInfo.transY = nvsVideoFx.getFloatVal("Trans Y")
        imageInfo.scaleX = nvsVideoFx.getFloatVal("Scale X")
        imageInfo.scaleY = nvsVideoFx.getFloatVal("Scale Y")
    }

    fun applyTransform(nvsVideoFx: NvsVideoFx, imageInfo: CoverEditorImageInfo) {
        nvsVideoFx.setFloatVal("Trans X", imageInfo.transX)
        nvsVideoFx.setFloatVal("Trans Y", imageInfo.transY)
        nvsVideoFx.setFloatVal("Scale X", imageInfo.scaleX)
        nvsVideoFx.setFloatVal("Scale Y", imageInfo.scaleY)
    }
}
