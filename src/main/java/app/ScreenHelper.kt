package app

import android.content.Context
import com.mall.base.ScreenUtils

object ScreenHelper {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = ScreenUtils.getScreenWidth(context)
}
