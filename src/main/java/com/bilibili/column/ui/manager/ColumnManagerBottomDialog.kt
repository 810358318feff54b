/*
 * Shows a bottom-sheet dialog of actions for one column item and reports the chosen action code to
 * a BottomClickListener. newInstance stores the item in the arguments and onCreate reads it back.
 * onViewCreated binds each button with a mode tag and decides which buttons to show from the
 * item's type and state. Those choices set draftMode and editable, which onClick later turns into
 * the action code. setBottomClickListener must be called before any left, right or middle button
 * is clicked, because the listener field is lateinit.
 */
package com.bilibili.column.ui.manager

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.bilibili.column.api.response.ColumnBaseItemData
import com.bilibili.column.api.response.ColumnDraftData
import com.bilibili.column.helper.ColumnUtils
import app.player.ErrorReporter2
import common.R

class ColumnManagerBottomDialog : DialogFragment(), View.OnClickListener {
    private var itemData: ColumnBaseItemData? = null
    private lateinit var mBottomClickListener: BottomClickListener
    private var contentContainer: ViewGroup? = null
    private var leftTv: TextView? = null
    private var midTv: TextView? = null
    private var rightTv: TextView? = null
    private var cancelTv: TextView? = null
    /**
     * True for drafts and for states -3 and 3; it makes a left click send action 3 unless editable
     * is set.
     */
    private var draftMode = false
    /**
     * Set when the left button acts as edit for state 7 or 0, or for state 6, with editTimes above
     * 0; it makes a left click send action 4.
     */
    private var editable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.ArticleListBottomSheetFragment)
        // Reads the item that newInstance stored under the "type" key.
        itemData = arguments?.getSerializable("type") as ColumnBaseItemData
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) {
            val layoutParams = dialog.window!!.attributes
            // Anchors the sheet to the bottom edge, centred horizontally.
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.attributes = layoutParams
        }
        return inflater.inflate(R.layout.bili_column_manager_bottom_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        // Stretches the sheet to full width while keeping its height to its content; a touch
        // outside cancels it.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        contentContainer = findAndBind(view, R.id.content, MODE_CONTENT)
        leftTv = findAndBind(view, R.id.left_tv, MODE_LEFT)
        rightTv = findAndBind(view, R.id.right_tv, MODE_RIGHT)
        midTv = findAndBind(view, R.id.mid_tv, MODE_MID)
        cancelTv = findAndBind(view, R.id.menu_cancel, MODE_DISMISS)
        findAndBind<View>(view, id, MODE_OUTSIDE)
        itemData?.let {
            // All three action buttons start hidden, and only the branch below shows the ones that
            // apply.
            rightTv?.visibility = View.GONE
            leftTv?.visibility = View.GONE
            midTv?.visibility = View.GONE
            draftMode = false
            // Drafts show the left and right buttons regardless of state.
            if (it is ColumnDraftData.Drafts) {
                showDraftActions()
            } else {
                updateActions()
            }
        }
    }

    private fun showDraftActions() {
        rightTv?.visibility = View.VISIBLE
        leftTv?.visibility = View.VISIBLE
        draftMode = true
    }

    private fun updateActions() {
        // Example: state 6 with editTimes 2 shows the middle, right and left buttons, and a left
        // click sends 4. State 5 shows only the middle and right buttons. State 2 shows only the
        // recall button, and its click sends 2. Any state not listed leaves only the cancel
        // button.
        when (itemData?.state) {
            7 -> {
                showEditAction()
            }
            0 -> {
                showEditAction()
            }
            4 -> {
                rightTv?.visibility = View.VISIBLE
            }
            -10 -> {
                rightTv?.visibility = View.VISIBLE
            }
            -11 -> {
                rightTv?.visibility = View.VISIBLE
            }
            6 -> {
                showSubmittedActions()
            }
            5 -> {
                showSubmittedActions()
            }
            -2 -> {
                showRecallAction()
            }
            2 -> {
                showRecallAction()
            }
            -3, 3 -> {
                showEditOnlyAction()
            }
            else -> {
            }
        }
    }

    private fun showEditAction() {
        rightTv?.visibility = View.VISIBLE
        // The edit label and icon appear only while editTimes is above 0; otherwise the left
        // button stays hidden.
        itemData?.editTimes?.let {
            if (it > 0) {
                leftTv?.setText(R.string.column_mananger_bottom_edit)
                val drawable = ColumnUtils.getDrawableCompat(R.drawable.column_icon_sheet_edit)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                leftTv?.setCompoundDrawables(null, drawable, null, null)
                leftTv?.visibility = View.VISIBLE
                editable = true
            } else {
                leftTv?.visibility = View.GONE
            }
        }
    }

    private fun showSubmittedActions() {
        midTv?.visibility = View.VISIBLE
        rightTv?.visibility = View.VISIBLE
        itemData?.let {
            // State 5 shares this method but never shows the left button. Here the left button
            // keeps the text and icon from the layout.
            val visible = it.editTimes > 0 && it.state == 6
            leftTv?.visibility = if (visible) View.VISIBLE else View.GONE
            editable = visible
        }
    }

    private fun showRecallAction() {
        // Only the left button is shown; the right button stays hidden from bindViews.
        leftTv?.setText(R.string.column_mananger_bottom_recall)
        val drawable = ColumnUtils.getDrawableCompat(R.drawable.column_icon_sheet_back)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        leftTv?.setCompoundDrawables(null, drawable, null, null)
        leftTv?.visibility = View.VISIBLE
    }

    private fun showEditOnlyAction() {
        leftTv?.setText(R.string.column_mananger_bottom_edit)
        val drawable = ColumnUtils.getDrawableCompat(R.drawable.column_icon_sheet_edit)
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        leftTv?.setCompoundDrawables(null, drawable, null, null)
        leftTv?.visibility = View.VISIBLE
        rightTv?.visibility = View.VISIBLE
        // Makes the left click send action 3 even though the button is labelled with the edit
        // string.
        draftMode = true
    }

    fun setBottomClickListener(mBottomClickListener: BottomClickListener) {
        this.mBottomClickListener = mBottomClickListener
    }

    override fun onClick(v: View) {
        // If the tag is not an Int, the failure is reported and mode stays MODE_NONE, so the click
        // is ignored. MODE_CONTENT has no branch, so clicks on the content area do nothing.
        var mode = MODE_NONE
        try {
            mode = v.tag as Int
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }

        when (mode) {
            MODE_OUTSIDE -> dismiss()
            MODE_DISMISS -> dismiss()
            MODE_LEFT -> {
                // editable takes precedence over draftMode; with neither set, as in the recall
                // states, the left button sends 2.
                val action = when {
                    editable -> 4
                    draftMode -> 3
                    else -> 2
                }
                mBottomClickListener.onBottomAction(itemData, action)
                dismiss()
            }
            MODE_RIGHT -> {
                // The right button always sends 1 and the middle one 5, each closing the dialog
                // afterwards.
                mBottomClickListener.onBottomAction(itemData, 1)
                dismiss()
            }
            MODE_MID -> {
                mBottomClickListener.onBottomAction(itemData, 5)
                dismiss()
            }
            MODE_NONE -> {
            }
        }
    }

    /**
     * Skips an id of 0 and returns null when no view matches. A found view gets this dialog as its
     * click listener and the mode as its tag, which onClick reads back. The cast to T is
     * unchecked.
     */
    private fun <T : View> findAndBind(parentView: View, id: Int, tagValue: Int): T? {
        var view: T? = null
        if (id != 0) {
            view = parentView.findViewById<View>(id) as T?
        }
        if (view != null) {
            view!!.setOnClickListener(this)
            view!!.tag = tagValue
        }
        return view
    }

    interface BottomClickListener {
        fun onBottomAction(data: Any?, action: Int)
    }

    companion object {
        /**
         * Mode values stored as view tags by findAndBind and matched in onClick.
         */
        private const val MODE_NONE = 0
        private const val MODE_LEFT = 1
        private const val MODE_RIGHT = 2
        private const val MODE_MID = 3
        private const val MODE_DISMISS = 4
        private const val MODE_OUTSIDE = 5
        private const val MODE_CONTENT = 6

        @JvmStatic
        fun newInstance(data: ColumnBaseItemData): ColumnManagerBottomDialog {
            val args = Bundle()
            args.putSerializable("type", data)
            val fragment = ColumnManagerBottomDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
