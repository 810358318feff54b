/*
 * Manages one reusable progress dialog for a page. The first showLoading call builds and shows the
 * dialog whatever its type. Later calls update that same dialog according to type, changing
 * spinner visibility, text, padding and whether the user can dismiss it. Work in showLoading is
 * posted to the activity's UI thread and is skipped entirely when the page has no activity.
 */
package app.player

import android.app.Dialog
import android.graphics.drawable.Animatable
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.opd.app.bizcommon.context.PageRouter

/**
 * Shows a loading dialog that can be switched between the loading and finish states.
 */
class LoadingDialogHelper(fragment: PageRouter) {
    /**
     * Created by the first showLoading call and kept for the helper's lifetime. dismissLoading
     * hides it but does not clear it, so later calls reuse the same views.
     */
    private var dialog: Dialog? = null
    private val fragment: PageRouter = fragment


    fun getActivity(): FragmentActivity? {
        return fragment.getActivity()
    }

    /**
     * type is checked only after the dialog exists. Any string other than the two constants leaves
     * an existing dialog unchanged.
     */
    fun showLoading(type: String, title: String) {
        getActivity()?.runOnUiThread {
            if (null == dialog) {
                // Relies on the activity still being present when the posted block runs; if it is
                // gone, this throws.
                val activity = getActivity()!!
                dialog =
                    Dialog(activity, ResourceIds10.StyleRes.LoadDialog).apply {
                        window!!.setBackgroundDrawableResource(
                            android.R.color.transparent
                        )
                        val childView =
                            LayoutInflater.from(activity).inflate(
                                ResourceIds10.LayoutRes2.mall_order_asyn_loading,
                                null
                            )
                        setContentView(childView)
                        val asynLoadingImg =
                            childView.findViewById<ImageView>(ResourceIds10.IdRes2.mall_asyn_loading_img)
                        // The layout's image must hold an Animatable drawable, or this cast
                        // throws. The animation is started once and is not stopped when the image
                        // is later hidden.
                        val anim = asynLoadingImg.drawable as Animatable
                        anim.start()
                        val asynLoadingTxt =
                            childView.findViewById<TextView>(ResourceIds10.IdRes2.mall_asyn_loading_txt)
                        asynLoadingTxt.text = title
                        setCanceledOnTouchOutside(false)
                        setCancelable(false)
                        show()
                    }
            } else if (type == LOADING_TYPE) {
                val asynLoadingImg =
                    dialog?.findViewById<ImageView>(ResourceIds10.IdRes2.mall_asyn_loading_img)
                val asynLoadingTxt =
                    dialog?.findViewById<TextView>(ResourceIds10.IdRes2.mall_asyn_loading_txt)
                val container =
                    dialog?.findViewById<View>(ResourceIds10.IdRes2.mall_asyn_loading_container)
                // Makes the spinner visible again in case an earlier finish call hid it.
                asynLoadingImg?.visibility = View.VISIBLE
                asynLoadingTxt?.text = title
                if (container != null) {
                    // Throws if the page has no context. The loading layout uses 19dp side
                    // padding, 18dp bottom padding and no top padding.
                    val context = this.fragment.getContext() ?: throw NullPointerException()
                    container.setPadding(
                        UiUtils.dp2px(context, 19F),
                        0,
                        UiUtils.dp2px(context, 19F),
                        UiUtils.dp2px(context, 18F)
                    )
                }
                // The loading state blocks both outside touches and the back key. show() also
                // redisplays a dialog that dismissLoading had hidden.
                dialog!!.setCanceledOnTouchOutside(false)
                dialog!!.show()
                dialog!!.setCancelable(false)
            } else if (type == FINISH_TYPE) {
                val container =
                    dialog?.findViewById<View>(ResourceIds10.IdRes2.mall_asyn_loading_container)
                val asynLoadingImg =
                    dialog?.findViewById<ImageView>(ResourceIds10.IdRes2.mall_asyn_loading_img)
                val asynLoadingTxt =
                    dialog?.findViewById<TextView>(ResourceIds10.IdRes2.mall_asyn_loading_txt)
                // The finish state hides the spinner, pads all sides by 15dp and lets the user
                // dismiss the dialog. It never calls show(), so a dismissed dialog stays hidden.
                asynLoadingImg?.visibility = View.GONE
                if (container != null) {
                    val context = this.fragment.getContext() ?: throw NullPointerException()
                    container.setPadding(
                        UiUtils.dp2px(context, 15F),
                        UiUtils.dp2px(context, 15F),
                        UiUtils.dp2px(context, 15F),
                        UiUtils.dp2px(context, 15F)
                    )
                }
                dialog!!.setCanceledOnTouchOutside(true)
                dialog!!.setCancelable(true)
                asynLoadingTxt?.text = title;
            }
        }
    }

    /**
     * Runs on the calling thread rather than through runOnUiThread. The dialog instance is kept so
     * later calls can reuse it.
     */
    fun dismissLoading() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * The only values of showLoading's type that change an existing dialog.
     */
    companion object {
        private val LOADING_TYPE = "loading"
        private val FINISH_TYPE = "finish"
    }
}
