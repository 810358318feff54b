/*
 * Shows a list of options in a bottom sheet dialog. It inflates a layout, fills its list with an
 * adapter built from the given pairs, and wires up cancel, dismiss and item selection before
 * showing the dialog. A selection hands the dialog and the chosen position to the caller's
 * listener; this code does not dismiss the dialog on selection.
 */
package app.player

import android.app.Activity
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bilibili.bplus.followingcard.widget.BottomSheetItemAdapter
import com.bilibili.bplus.followingcard.widget.OnBottomSheetItemSelectedListener
import com.bilibili.bplus.followingcard.widget.recyclerView.DividerDecoration

object BottomSheetHelper {
  /**
   * show options in BottomSheetDialog
   *
   * @param activity   activity
   * @param options    list of options, K for id, V for label
   * @param onItemClickListener   action trigger if some select made on this bottomsheetdialog
   */
  @JvmStatic
  fun showOptionsSheet(activity: Activity?, options: List<Pair2<Int, String>>,
                       onItemClickListener: OnBottomSheetItemSelectedListener) {
    // A null activity makes the call a silent no-op, so nothing is inflated or shown.
    if (activity == null) {
      return
    }
    val adapter = BottomSheetItemAdapter(activity, options)
    val root = LayoutInflater.from(activity).inflate(AppResources8.LayoutRes2.view_following_bottomsheet, null)
    //进行一些列表初始化操作
    val recyclerView = root.findViewById<RecyclerView>(AppResources8.ViewIds.list)
    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.adapter = adapter
    recyclerView.addItemDecoration(DividerDecoration(activity))
    //设置bottomSheetBehavior
    val bottomSheetDialog = BottomSheetDialog(activity)
    bottomSheetDialog.setContentView(root)
    // root.parent exists only after setContentView on the line above, so this order is required;
    // the cast throws if the parent is null.
    val bottomSheetBehavior = BottomSheetBehavior.from((root.parent as View))
    // Returns the sheet to the collapsed state whenever the dialog is dismissed, whether by cancel
    // or otherwise.
    bottomSheetDialog.setOnDismissListener { bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED }
    root.findViewById<TextView>(AppResources8.ViewIds.cancel).setOnClickListener {
      // 关闭bottomSheetDialog
      bottomSheetDialog.dismiss()
    }
    // The listener receives the adapter position, not the Int id from the Pair2, together with the
    // dialog.
    adapter.setIndexListener { position -> onItemClickListener.onItemSelected(bottomSheetDialog, position) }
    bottomSheetDialog.show()
  }
}
