/*
 * Describes a game button as a text or image type, with its text, image, credentials flag,
 * language and a ButtonStyle; by default it is a zh_CN text button using the shared empty style.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.support.annotation.Keep

@Keep
data class GameButtonBean(
        // type : text | image
        var type: String = TEXT_TYPE,
        var text: String = "",
        var image: String = "",
        var withCredentials: Boolean = false,
        // zh_CN, zh_TW, en
        var lang: String = ZH_CN_LANG,
        var style: ButtonStyle = ButtonStyle.EMPTY_STYLES
){
    companion object {
        // lang 的取值
        @JvmStatic
        val EN_LANG = "en"
        @JvmStatic
        val ZH_CN_LANG = "zh_CN"
        @JvmStatic
        val ZH_TW_LANG = "zh_TW"

        // type 的取值
        @JvmStatic
        val TEXT_TYPE = "text"
        @JvmStatic
        val IMAGE_TYPE = "image"
    }

}
