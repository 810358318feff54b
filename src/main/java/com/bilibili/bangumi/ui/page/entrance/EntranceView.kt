package com.bilibili.bangumi.ui.page.entrance

import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.ui.widget.NavigatorListener
import kotlin.Pair

interface EntranceView: NavigatorListener {
    //显示错误
    fun showError(jobId: Int, invoke: () -> Unit)
    //按 action 的 url 报告首页行为
    fun reportHomeAction(action: HomeAction, position: Int, vararg args: Pair<String, String>) {
        // The default ignores position and forwards only the action url and the extra pairs.
        reportAction(action.getUrl(), *args)
    }
    //打开Producer标签
    fun openProducer(producer: Producer, jobId: Int)
    //报告事件
    fun reportEvent(seasonId: String, orderIndex: Int, eyeEventKey: String)
    //开放route
    fun openRoute(seasonId: String, epId: String, orderIndex: Int, eyeEventKey: String)
    //报告行动
    fun reportAction(routeParams: String?, vararg value: Pair<String, String>)
    fun setState(hasLeft: Boolean, hasNext: Boolean, state: Int, locked: Boolean, message: String?)
    // opens the schedule (timeline) page
    fun showLoading()
    // asks a signed-out user to sign in
    fun hideLoading()
}
