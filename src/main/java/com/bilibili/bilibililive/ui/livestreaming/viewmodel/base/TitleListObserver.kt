/*
 * Adds each non-null title list from a result to the shared title holder; a null result or one
 * without a value adds nothing, and the error is never read.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel.base

import android.arch.lifecycle.Observer
import app.player.Result
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitle
import com.bilibili.bililive.live.interaction.LiveTitleHolder

internal object TitleListObserver : Observer<Result<List<NorraRiaTitle>>> {

    public override fun onChanged(result: Result<List<NorraRiaTitle>>?) {
        onTitleList(result)
    }

    fun onTitleList(result: Result<List<NorraRiaTitle>>?) {
        result?.value?.let {
            LiveTitleHolder.getInstance.addTitles(it)
        }
    }
}
