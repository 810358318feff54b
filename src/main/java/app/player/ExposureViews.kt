package app.player

import android.graphics.Rect
import android.view.View

/** Whether any part of the view shows on the screen. */
fun isViewVisible(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())
