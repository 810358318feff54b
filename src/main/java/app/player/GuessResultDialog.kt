/*
 * Shows a small centered dialog with a title, a result text and a button that closes it.
 * newInstance stores both strings in the fragment arguments, onCreate reads them back,
 * onCreateView puts them on screen and onStart sizes and styles the window. Each lifecycle step is
 * logged: at debug level when logging is forced, otherwise at info level only when both info and
 * debug are enabled. show and dismiss are overridden so that showing never runs on a saved state
 * and closing tolerates state loss.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.player.ScreenUtils
import java.util.HashMap
import tv.danmaku.android.log.BLog

class GuessResultDialog : DialogFragment() {

    private var viewCache: HashMap<*, *>? = null
    /**
     * Both strings default to empty, so a missing argument or key shows blank text.
     */
    private var resultText: String = ""
    private var titleText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onCreate(), bundle is null:${savedInstanceState == null} ")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onCreate(), bundle is null:${savedInstanceState == null} ")
        }

        // The arguments come back after the fragment is recreated, so the texts survive a
        // configuration change.
        if (arguments != null) {
            resultText = arguments!!.getString("result", "")
            titleText = arguments!!.getString("title", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onCreateView()")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onCreateView()")
        }

        val v = inflater.inflate(ResourceIds6.Layout2.live_lpl_guess_result, container, false)
        (v.findViewById<TextView>(ResourceIds6.Id.result)).text = resultText
        (v.findViewById<TextView>(ResourceIds6.Id.title)).text = titleText
        // Goes through the overridden dismiss, so the button also works after the state was saved.
        v.findViewById<View>(ResourceIds6.Id.ojbk).setOnClickListener {
            dismiss()
        }

        return v
    }

    override fun onStart() {
        super.onStart()
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "onStart()")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "onStart()")
        }

        // By onStart the dialog and its window exist, so window settings made here take effect.
        val d = dialog
        val window = d.window
        if (window != null) {
            window.setDimAmount(0.5f)
            val context = window.context
            if (context != null) {
                // The width is fixed at 280 dp, converted to pixels for this screen, and the
                // height follows the content.
                window.setLayout(ScreenUtils.dpToPx(context, 280f), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            window.setBackgroundDrawableResource(android.R.color.white)
            window.setGravity(Gravity.CENTER)
        }
    }

    override fun show(manager: FragmentManager?, tag: String) {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "show(), tag:$tag")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "show(), tag:$tag")
        }

        // Committing after the state is saved throws IllegalStateException, so the dialog is
        // simply not shown then.
        if (manager != null && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        if (LiveLog.isForceLog()) {
            BLog.d(TAG, "dismiss()")
        } else if (LiveLog.isLevelEnabled(Log.INFO) && LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i(TAG, "dismiss()")
        }

        // Closes even when the host's state is already saved, accepting that the removal may be
        // lost.
        super.dismissAllowingStateLoss()
    }


    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Clears viewCache, when present, once the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private val TAG = "LiveLPLGuessResultDialog"

        /**
         * The keys must match those read in onCreate.
         */
        fun newInstance(title:String, result: String): GuessResultDialog {
            val fragment = GuessResultDialog()

            val args = Bundle()
            args.putString("result", result)
            args.putString("title", title)
            fragment.arguments = args

            return fragment
        }
    }
}
