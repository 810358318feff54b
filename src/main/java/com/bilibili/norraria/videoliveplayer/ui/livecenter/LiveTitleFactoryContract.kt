package com.bilibili.norraria.videoliveplayer.ui.livecenter

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleCombineResult
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleMaterial
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserTitleDetailData

/** The title factory page: a title's detail, the materials to combine it from, and the combining. */
interface LiveTitleFactoryView {
    fun onTitleDetailLoaded(detail: NorraRiaUserTitleDetailData?)

    fun onTitleDetailLoadError(e: Throwable)

    fun onMaterialsLoaded(liveTitleMaterials: List<NorraRiaTitleMaterial>?)

    fun onMaterialsLoadError(e: Throwable)

    fun onCombineSuccess(result: NorraRiaTitleCombineResult?)

    fun onCombineError(t: Throwable)
}

/** What the title factory page asks of its presenter. */
interface LiveTitleFactoryPresenter {
    fun release()

    fun loadTitleDetail(titleId: String)

    fun loadMaterials(tid: Long)

    fun reportClick(eventId: String, titleId: String)

    fun combineTitles(titleId: Int, materialId: Int, stuffNum: String)
}
