/*
 * Takes each gift configuration result that carries a value and loads it into the shared props
 * cache; a null result, or one without a value, is ignored.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel.base

import android.arch.lifecycle.Observer
import app.player.Result
import com.bilibili.norraria.live.beans.NorraRiaGiftConfigV4
import com.bilibili.norraria.live.interaction.LivePropsCacheHelper

internal object GiftConfigObserver : Observer<Result<NorraRiaGiftConfigV4>> {
    /**
     * Forwards to onGiftConfig, so the LiveData path and direct calls handle results the same way.
     */
    override fun onChanged(data: Result<NorraRiaGiftConfigV4>?) {
        onGiftConfig(data)
    }

    fun onGiftConfig(result: Result<NorraRiaGiftConfigV4>?) {
        result?.run {
            value?.run {
                LivePropsCacheHelper.instance.loadGiftConfig(this)
            }
        }
    }
}
