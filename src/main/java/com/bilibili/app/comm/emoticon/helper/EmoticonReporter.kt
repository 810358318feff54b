/*
 * Sends fixed event IDs to EventReporter2 for the emoticon settings, arrangement, payment,
 * pay-detail and suit-mall entry points. Clicks go through the shared report helper, while "show"
 * events go to reportExposure. Every call passes false as the first argument.
 */
package com.bilibili.app.comm.emoticon.helper

import app.player.EventReporter2

object EmoticonReporter {
    
    fun reportSetClick() {
        report("community.public-community.reply-emoji-set.0.click")
    }
    
    fun reportArrangeClick() {
        report("community.public-community.reply-emoji-arrange.0.click")
    }
    
    fun reportPayShow() {
        EventReporter2.reportExposure(false, "community.public-community.reply-emoji-pay.0.show")
    }
    
    fun reportPayClick() {
        report("community.public-community.reply-emoji-pay.0.click")
    }
    
    fun reportSuitmallShow() {
        EventReporter2.reportExposure(false, "community.public-community.reply-emoji-set-suitmall.0.show")
    }
    
    fun reportSuitmallClick() {
        report("community.public-community.reply-emoji-set-suitmall.0.click")
    }
    
    fun reportPayDetailClick() {
        report("community.public-community.reply-emoji-paydetail.0.click")
    }
    
    /**
     * Used by every click event.
     */
    private fun report(s: String) {
        EventReporter2.reportClick(false, s)
    }
}
