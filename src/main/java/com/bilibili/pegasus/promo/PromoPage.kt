package com.bilibili.pegasus.promo

import android.view.ViewGroup
import app.player.PageCallback

/**
 * A feed tab that loads its own pages (an operation tab): PromoBaseFragment asks it for the first
 * page (requestData), tells it when a load begins and ends and when the list shows its empty tip,
 * and asks whether the next page may load and whether it shows its own loading state.
 */
interface PromoPage {

    /** The page type that its cards and reports get (2 an operation tab). */
    val cardType: Int

    fun getCallback(): PageCallback?

    fun adjustBottomPadding()

    /** The inline player's container is on screen again. */
    fun reportExposure(rvHor: ViewGroup?)

    fun requestData()

    fun onLoadBegin()

    fun onLoadEnd()

    fun shouldLoadNext(): Boolean

    fun isCustomLoadingEnabled(): Boolean

    fun onEmptyHook()
}
