/*
 * Fetches unexpired ticket home data for a logged-in user and caches it per account. The API proxy
 * is built once when the object initializes. loadUnexpireTicket enqueues the request, and
 * TicketHomeCallback writes the result into the shared homeCache, keyed by the current account id.
 */
package com.mall.domain.ticket

import app.player.AccountServiceImpl
import com.bilibili.okretro.ServiceFactory
import com.mall.base.context.MallContext
import com.mall.base.net.MallApiCallback

object TicketHomeLoader {
    private val homeCache = TicketLocalStore()
    private var apiService: TicketUnexpireApiService? = null

    init {
        apiService = ServiceFactory.create(TicketUnexpireApiService::class.java)
    }

    fun loadUnexpireTicket() {
        // The request is sent only when the account service reports a login.
        if (MallContext.getInstance().createRouter().accountService.isLogin) {
            val call = apiService?.loadUnexpireTicketScreenHome(1)
            call?.enqueue(TicketHomeCallback())
        } else {
            //todo 未登录未支持
        }
    }

    class TicketHomeCallback : MallApiCallback<TicketScreenHomeVoBean>() {
        override fun onSuccess(data: TicketScreenHomeVoBean) {
            homeCache.saveHomeBean(getAccountId(), data.ticketScreenHomeBean)
        }

        override fun onError(t: Throwable) {

        }
    }

    private fun getAccountId(): Long {
        // Throws ClassCastException if the account service is not an AccountServiceImpl, and
        // returns 0 when there is no snapshot.
        return (MallContext.getInstance().createRouter().getService("account") as AccountServiceImpl)
                .getSnapshot()?.mid ?: 0
    }

}
