/*
 * Clears the selected material in the activity's view model when run; the adapter posts it after
 * handling a selection.
 */
package tv.danmaku.biliplayer.features.operation

import android.app.Activity
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

internal class ClearMaterialTask(private val activity: Activity) : Runnable {
  override fun run() {
    PlayerUgcVideoViewModel.getViewModel(activity)?.material?.value = null
  }
}
