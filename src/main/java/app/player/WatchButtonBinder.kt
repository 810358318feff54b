/*
 * Styles a watch button from a single flag, setting text color, background drawable and text
 * together. false picks the first resource of each pair and true the second.
 */
@file:JvmName("WatchButtonBinder")

package app.player

import android.support.v4.content.ContextCompat
import android.widget.TextView

/**
 * Every call sets all three properties, so a reused view never keeps styling from its previous
 * state.
 */
fun bindWatchState(view: TextView, watched: Boolean) {
    if (!watched) {
        view.setTextColor(
            ContextCompat.getColor(
                view.context,
                AppResources6.ColorRes2.biligame_blue_23AD
            )
        )
    } else {
        view.setTextColor(
            ContextCompat.getColor(
                view.context,
                AppResources6.ColorRes2.biligame_black_99
            )
        )
    }
    if (!watched) {
        view.setBackgroundResource(AppResources6.DrawableRes2.biligame_shape_roundrect_stroke_blue_cornor_33)
    } else {
        view.setBackgroundResource(AppResources6.DrawableRes2.biligame_background_corner_gray)
    }
    if (!watched) {
        view.setText(AppResources6.StringIds.biligame_watch_text_with_add)
    } else {
        view.setText(AppResources6.StringIds.biligame_mine_text_watched)
    }
}
