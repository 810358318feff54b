/*
 * Sends VIP entrance show and click events whose names embed the page name; page home gives
 * pgc.home.vip.all.click.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import app.player.EventReporter2

object VipReporter {
    fun reportShow(pageName: String?) { // [入口名称][当前页面][点击位置][具体的值(appcode、tabid等)]
        EventReporter2.reportShow(false,"pgc.$pageName.vip.all.show")
    }

    fun reportClick(pageName: String?) { // [入口名称][当前页面][点击位置]
        EventReporter2.reportClick(false,"pgc.$pageName.vip.all.click")
    }
}
