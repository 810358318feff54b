/*
 * Builds event parameters and hands them to EventReporter2 for page views, clicks and exposures.
 * Every track method resolves the page string resource into a "page" entry and merges any
 * extensions on top of it. It then resolves the event name resource as the key and reports. The
 * overloads without isReport pass MallContext.isTestEnv() as that flag, while the isReport
 * overloads let the caller choose it. joinItemIds formats item ids as one string for such
 * parameters.
 */
package app.player

import android.support.annotation.StringRes
import com.mall.base.context.MallContext
import com.mall.domain.create.submit.GoodsListBean

/**
 * @Describe 上报工具类
 */
object MallStatisticsReporter {

    /**
     * Both arguments are string resource ids, not text; UiUtils.getString turns them into the page
     * value and the event key.
     */
    fun trackPageView(@StringRes eventName: Int, @StringRes pageId: Int) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        EventReporter2.trackPageView(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageView(
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        // putAll runs after the page entry is set, so an extensions map with its own "page" key
        // replaces the resolved page value.
        params.putAll(extensions)
        EventReporter2.trackPageView(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageView(
        isReport: Boolean,
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        params.putAll(extensions)
        EventReporter2.trackPageView(
            isReport = isReport,
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageClick(
        @StringRes eventName: Int,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        EventReporter2.trackPageClick(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageClick(
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        params.putAll(extensions)
        EventReporter2.trackPageClick(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageClick(
        isReport: Boolean,
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        params.putAll(extensions)
        EventReporter2.trackPageClick(
            isReport = isReport,
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    /**
     * The exposure overloads mirror the view and click ones and differ only in the EventReporter2
     * method they call.
     */
    fun trackPageExpose(
        @StringRes eventName: Int,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        EventReporter2.trackPageExpose(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageExpose(
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        params.putAll(extensions)
        EventReporter2.trackPageExpose(
            isReport = MallContext.isTestEnv(),
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    fun trackPageExpose(
        isReport: Boolean,
        @StringRes eventName: Int,
        extensions: Map<String, String>,
        @StringRes pageId: Int
    ) {
        val params = HashMap<String, String>().apply {
            put("page", UiUtils.getString(pageId))
        }
        params.putAll(extensions)
        EventReporter2.trackPageExpose(
            isReport = isReport,
            cpdKey = UiUtils.getString(eventName),
            params = params
        )
    }

    /**
     * Joins the itemsId of every item in every goods group into one comma-separated string, in
     * list order. For two groups holding items 11, 12 and 13, the builder reaches "11,12,13," and
     * the trailing comma is cut to give "11,12,13". A null or empty list, or groups with no items,
     * give an empty string.
     */
    fun joinItemIds(shopItems: List<GoodsListBean>?): String {
        if (shopItems.isNullOrEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        for (shopItemBean in shopItems) {
            // Repeated item ids are not merged; each occurrence is appended.
            for (item in shopItemBean.itemsList) {
                builder.append(item.itemsId).append(",")
            }
        }
        // This guard keeps substring from getting an end index of -1 when every group had an empty
        // itemsList.
        if (builder.isEmpty()) {
            return ""
        }
        return builder.substring(0, builder.length - 1).toString() // 去掉末尾多余的 ,
    }

}
