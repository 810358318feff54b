/*
 * Contract for a category screen: it exposes the selected id, the category type and an optional
 * sort type, receives the loaded category list and tag through two callbacks, and also inherits
 * LoadErrorCallback.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryTag
import com.bilibili.norraria.videoliveplayer.ui.live.base.presenter.LoadErrorCallback

interface AreaCategoryView : LoadErrorCallback {
    val selectedId: Long
    val categoryType: Int
    val sortType: String?
    fun onCategoryLoaded(categoryList: NorraRiaAreaCategoryList)
    fun onCategoryTagLoaded(categoryTag: NorraRiaAreaCategoryTag)
}
