/*
 * Shows the location-cover layout with two clickable views. Tapping ll_first runs the callback and
 * then closes the dialog, while tapping cancel only closes it.
 */
package app.player

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.bilibili.bplus.followingcard.R
import tv.danmaku.bili.widget.BaseDialog

class LocationCoverDialog(context: Context, private val callback: () -> Unit) :
    BaseDialog<LocationCoverDialog>(context), View.OnClickListener {

    override fun createView(): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_following_location_cover, null)
        view.findViewById<View>(R.id.ll_first).setOnClickListener(this)
        view.findViewById<View>(R.id.cancel).setOnClickListener(this)
        return view
    }

    override fun setUiBeforeShow() {}
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.ll_first) {
            callback()
        } else if (id == R.id.cancel) {

        }
        // This runs after either branch, so any handled tap closes the dialog, including the one
        // that runs the callback.
        dismiss()
    }
}
