/*
 * Wraps the free-data service in two helpers: one checks whether the device's order type is one of
 * four accepted types, and the other asks the manager to rewrite a download URL.
 */
package tv.danmaku.bili.update

import android.content.Context
import com.bilibili.fd_service.FreeDataConfigs
import com.bilibili.fd_service.FreeDataCondition
import com.bilibili.fd_service.FreeDataManager
import com.bilibili.fd_service.FreeDataUtils

/**
 * 运营商免流类型
 */
fun isFreeDataActive(context: Context) = with(FreeDataUtils.getOrderType(context)) {
    // Any order type other than these four, including an unrecognised one, yields false.
    this == FreeDataCondition.OrderType.U_CARD_22 || this == FreeDataCondition.OrderType.U_CARD_33
            || this == FreeDataCondition.OrderType.U_CARD_66 || this == FreeDataCondition.OrderType.T_CARD
}

/**
 * 需要下载的文件的免流 url, 出错时返回 null
 */
fun getFreeDataUrl(context: Context, originUrl: String): String? {
    return try {
        val result = FreeDataManager.getInstance()
                .transformUrlForced(context, originUrl)
        result.transUrl
    } catch (e: Exception) {
        FreeDataConfigs.getLogger().d("FreeData", e.message)
        null
    }
}
