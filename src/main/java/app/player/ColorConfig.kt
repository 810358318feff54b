/*
 * Holds one color as a color resource id plus raw origin, night and displayed values. copyFrom
 * copies the id, origin and night values but leaves displayColor as it was.
 */
package app.player

import android.support.annotation.ColorRes
import kotlin.jvm.JvmField

class ColorConfig {
    @JvmField
    var colorResId: Int = ThemeColors.theme_color_secondary
    @JvmField
    var originColor: Int = 0
    @JvmField
    var nightColor: Int = 0
    @JvmField
    var displayColor: Int = 0

    constructor( @ColorRes colorResId: Int, originColor: Int,nightColor: Int,displayColor: Int){
        this.colorResId=colorResId
        this.originColor=originColor
        this.nightColor=nightColor
        this.displayColor=displayColor
    }
    constructor()
    fun copyFrom(newColor: ColorConfig) {
        colorResId = newColor.colorResId
        originColor = newColor.originColor
        nightColor = newColor.nightColor
    }

}
