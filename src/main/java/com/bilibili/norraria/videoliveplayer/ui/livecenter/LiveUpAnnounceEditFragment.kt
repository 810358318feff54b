/*
 * Provides a screen where a streamer views, replaces or clears the announcement of a live room.
 * When the view is created the input starts disabled, the current announcement is fetched with the
 * account id and the room id, and the server's status decides whether editing is turned on. A text
 * watcher keeps a weighted character count, shows how many of 40 remain, and trims the tail once
 * the limit is passed. The toolbar save button and the clear button send new text, asking for
 * confirmation where needed, and the view is then refreshed through the shared updateView path.
 * Inline top-level helpers build log messages lazily and gate them by LiveLog levels.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import app.player.LiveLog
import app.player.R2
import app.player.ThemeManager
import app.player.ToastUtils
import com.bilibili.api.BiliApiException
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAnnounceInfo
import com.bilibili.norraria.videoliveplayer.ui.utils.LengthInputFilter
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.okretro.ApiCallback
import kotlinx.android.synthetic.main.bili_live_fragment_up_announce_edit.*
import kotlinx.serialization.toUtf8Bytes
import tv.danmaku.android.log.BLog
import java.io.IOException

class LiveUpAnnounceEditFragment : BaseFragment() {
    /**
     * Account id and room id used by both API calls; both stay 0 unless onCreateView finds
     * arguments, and the room id also stays 0 when the argument is absent.
     */
    private var mUid: Long = 0
    private var mRoomId: Long = 0
    /**
     * True while a non-empty current announcement is displayed; performSave then asks before
     * overwriting it.
     */
    private var mHasAnnounceUnchecked: Boolean = false
    /**
     * Set from the fetched status and passed back to updateView after each successful save or
     * clear, so the edit state survives those refreshes.
     */
    private var mEditable: Boolean = true
    private var mInputMethodManager: InputMethodManager?     = null

    /* 公告字数统计：单字节字符计0.5个字，多字节字符计1个字，上限40个字 */
    private val mTextWatcher = object  : TextWatcher {

        // Snapshot taken in beforeTextChanged, so onTextChanged can read the characters that were
        // removed or replaced.
        private var mPreviousText: CharSequence? = ""
        // Running weighted length of the whole input, adjusted by deltas on each change and fully
        // recounted only after trimming.
        private var mCurrentLength = 0f
        // Remaining count, 40 minus the rounded length; a negative value triggers trimming in
        // onTextChanged.
        private var mCountNum = 0
        // Splits into one-character pieces; the empty pieces that split("") adds at the ends
        // encode to zero bytes and add nothing. For example "ab中" gives 0.5 + 0.5 + 1 = 2.
        private fun calculateLength(c: CharSequence?): Float {
            var len = 0f
            if (c != null) {
                var strArr = c.toString().split("")
                for (str in strArr) {
                    var bytes_len = str.toUtf8Bytes().size
                    if (bytes_len == 1) len += 0.5f
                        else {
                        if (bytes_len > 1) len += 1f
                    }
                }
            }
            return len
        }

        private fun updateCountView(count: Float) {
            var length = count
            if (length > 0) {
                // Math.round rounds halves up, so a length of 2.5 leaves 40 - 3 = 37; the label is
                // clamped at 0 while mCountNum itself may go negative.
                mCountNum = 40 - Math.round(length)
                announce_text_count.visibility = View.VISIBLE
                announce_text_count.text = Math.max(mCountNum, 0).toString()
            } else {
                // Zero or negative lengths show the full 40.
                mCountNum = 40
                announce_text_count.visibility = View.VISIBLE
                announce_text_count.text = mCountNum.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            if (s != null) {
                // Copied into a new String so later edits to the Editable do not change the
                // snapshot.
                mPreviousText = String(s.toString().toCharArray())
                BLog.d("announce", "beforeTextChanged  " + mPreviousText)
            }
            try {
                // Reads the remaining count back from the label; a non-numeric label is ignored
                // and the previous value kept.
                mCountNum = announce_text_count.text.toString().toInt()
                BLog.d("announce", "figureCount  " + mCountNum.toString())
            } catch (e: Exception) {
            }

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
             if (s != null) {
                 // before > 0 means characters were removed or replaced: the removed run is taken
                 // from the snapshot at the same start offset and its weight subtracted, while any
                 // inserted run is added.
                 if (before > 0) {
                     var cut: CharSequence? = null
                     mPreviousText?.let {
                         cut = it.subSequence(start, start + before)
                     }
                     var add: CharSequence? = null
                     if (count > 0) {
                         add = s.subSequence(start, start + count)
                     }
                     BLog.d("announce", "onTextChanged  ${cut.toString()} : ${ add?.toString() } : ${s.toString()}")
                     val removeCount = calculateLength(cut)
                     val addCount = calculateLength(add)
                     // updateCountView gets the new total before mCurrentLength is changed, so
                     // both use the same value.
                     updateCountView(mCurrentLength + addCount - removeCount)
                     mCurrentLength += addCount - removeCount
                 } else {
                     // Pure insertion: only the weight of the count new characters is added.
                     var add: CharSequence? = s.subSequence(start, start + count)
                     BLog.d("announce", "onTextChanged before<= 0   : ${add.toString()} : ${s.toString()}")
                     val addCount = calculateLength(add)
                     updateCountView(mCurrentLength + addCount)
                     mCurrentLength += addCount
                 }


                 // Example: with 40 words already used, typing one more multi-byte character gives
                 // mCountNum -1; if the text ends in a multi-byte character, the loop removes it,
                 // deleteCount becomes 1, round(0) is 0 and the loop stops.
                 if (mCountNum < 0) {
                     /* 超出字数上限时，从末尾逐个删除字符，直到剩余字数不小于0 */
                     var deleteCount = 0f
                     var texts = s.toString()
                     var deleted = false
                     while (deleted.not() && texts.length > 0) {
                         deleteCount +=  calculateLength(texts.subSequence(texts.length - 1, texts.length))
                         texts = texts.substring(0, texts.length - 1)
                         // Stops once the removed weight lifts the rounded remainder to 0 or more,
                         // or when the text runs out.
                         deleted = Math.round(mCountNum + deleteCount) >= 0
                     }
                     // The length is recounted from the trimmed texts.
                     mCurrentLength = calculateLength(texts)
                     // The watcher is detached while the trimmed text is set, so setText does not
                     // re-enter onTextChanged, and the cursor is moved to the end; the label is
                     // not refreshed here and keeps the clamped 0.
                     announce_edit.removeTextChangedListener(this)
                     announce_edit.setText(texts)
                     announce_edit.setSelection(texts.length)
                     announce_edit.addTextChangedListener(this)

                 }
             }
         }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    /**
     * Adds an inflated save button to the toolbar when hosted by a BaseToolbarActivity, and caches
     * the input method service used by the keyboard calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? BaseToolbarActivity)?.let {
            it.setTitle(R2.string.live_center_up_announce)
            val toolbar = it.toolbar
            val rightView = LayoutInflater.from(context).inflate(R2.layout.bili_app_fragment_live_center_edit_button, toolbar, false) as Button
            rightView.apply {
                setText(R2.string.live_center_up_announce_save)
                // When tinting is enabled the button text is set to black.
                if (ThemeManager.isTintEnabled()) {
                    setTextColor(ContextCompat.getColor(it, R2.color.black))
                }
                setOnClickListener { performSave() }
                visibility = View.VISIBLE
            }.let {
                toolbar?.addView(it)
            }
        }
        // Stays null when there is no context, and every later keyboard call is skipped in that
        // case.
        mInputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        logDebug("LiveUpAnnounceEditFragment") { "onCreate(), saveInstance is null?: " + (savedInstanceState == null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logDebug("LiveUpAnnounceEditFragment") { "onCreateView()" }
        // Ids are read only when arguments exist; the user id comes from the logged-in account,
        // not from the arguments.
        arguments?.let {
            mUid = BiliAccount.getInstance(context).mid
            mRoomId = it.getLong("extra_room_id", 0)
        }
        return inflater.inflate(R2.layout.bili_live_fragment_up_announce_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Input starts disabled and is enabled only by the fetch callback when the server allows
        // editing.
        disableEdit()
        announce_edit.addTextChangedListener(mTextWatcher)
        // Stops the Enter key from being handled further by the field.
        announce_edit.setOnEditorActionListener(ENTER_KEY_LISTENER)
        requestAnnounceInfo()
        logDebug("LiveUpAnnounceEditFragment") { "onViewCreated(); roomId:$mRoomId, mUid:$mUid" }
    }

    override fun onDestroyView() {
        // Called before super.onDestroyView, while the views still exist.
        hideSoftKeyboard()
        super.onDestroyView()
        logDebug("LiveUpAnnounceEditFragment") { "onDestroyView()" }
    }

    private fun hideSoftKeyboard() {
        val activity = context
        // Uses the window token of the currently focused view; with no focused view the token is
        // null.
        if (activity is FragmentActivity) {
            val window = activity.currentFocus
            if (mInputMethodManager != null && mInputMethodManager!!.isActive) {
                mInputMethodManager?.hideSoftInputFromWindow(window?.windowToken, 0)
            }
        }
        logDebug("LiveUpAnnounceEditFragment") { "hideSoftWindow" }
    }

    private fun enableEdit() {
        announce_edit.run {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            // Shows the cursor on each press and returns false so the EditText still handles the
            // touch itself.
            setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event!!.action == MotionEvent.ACTION_DOWN) {
                        announce_edit.isCursorVisible = true
                    }
                    return false
                }
            })
        }

        mInputMethodManager?.showSoftInput(announce_edit, 0)
        val filter = announce_edit.filters
        // The filter is installed only when none is set, so repeated enableEdit calls do not stack
        // filters.
        if (filter == null || filter.isEmpty()) {
            announce_edit.filters = arrayOf<InputFilter>(LengthInputFilter())
        }

        logDebug("LiveUpAnnounceEditFragment") { "enableEdit()" }

    }

    private fun disableEdit() {
        announce_edit.run {
            isFocusable = false
            isFocusableInTouchMode = false
            clearFocus()
        }

        logDebug("LiveUpAnnounceEditFragment") { "disableEdit()" }
    }

    /**
     * Refreshes both the input area and the current announcement display: clear empties the input,
     * and editable toggles the input together with the hint shown when editing is not allowed.
     */
    private fun updateView(editable: Boolean, announce: String, clear: Boolean = false) {
        // Skips all view work when activityDie() is true, which also covers API callbacks that
        // arrive late.
        if (activityDie()) {
            return
        }
        if (clear) {
            announce_edit.setText(null)
        }
        if (editable) {
            enableEdit()
            announce_edit_tip.visibility = View.GONE
        } else {
            disableEdit()
            announce_edit_tip.visibility = View.VISIBLE
        }

        // A non-empty announcement is shown with a clear button; an empty one shows the
        // placeholder tip, hides the button, and lets performSave skip the confirmation.
        if (!TextUtils.isEmpty(announce)) {
            announce_current_text.text = announce
            announce_clear.visibility = View.VISIBLE
            announce_clear.setOnClickListener(ClearClickListener(this))
            mHasAnnounceUnchecked = true
        } else {
            announce_current_text.text = resources.getString(R2.string.live_center_up_announce_current_tip)
            announce_clear.visibility = View.GONE
            mHasAnnounceUnchecked = false
        }

        logDebug("LiveUpAnnounceEditFragment") { "updateView, editable:$editable, announce:$announce, clear:$clear" }
    }

    /**
     * Empty input only shows a toast; otherwise the text is sent directly, or after confirmation
     * when an existing announcement would be replaced.
     */
    private fun performSave() {

        val announce: Editable = announce_edit.text
        if (!TextUtils.isEmpty(announce)) {
            if (mHasAnnounceUnchecked) {
                showConfirmDialog(resources.getString(R2.string.live_center_up_announce_current_replace_tip)) {
                    updateAnnounceInfo(announce.toString())}
            } else {
                updateAnnounceInfo(announce.toString())
            }
        } else {
            ToastUtils.showLong(context, R2.string.live_center_up_announce_edit_empty_tip)
        }

        logInfo("LiveUpAnnounceEditFragment") { "performSave, announce:$announce" }
    }

    /**
     * The negative button has no listener and just dismisses; the positive one runs block and then
     * cancels. Nothing is shown when the fragment has no activity.
     */
    private fun showConfirmDialog(msg: String, block: () -> Unit) {
        activity?.let {
            AlertDialog.Builder(it)
                    .setMessage(msg)
                    .setNegativeButton("再想想", null)
                    .setPositiveButton("确定", ConfirmDialogListener(msg, block))
                    .create()
                    .show()
        }
    }

    private fun showErrorDialog(errInfo: String) {
        activity?.let {
            AlertDialog.Builder(it)
                    .setMessage(errInfo)
                    .setPositiveButton("确定", DISMISS_DIALOG_LISTENER)
                    .create()
                    .show()
        }
        logDebug("LiveUpAnnounceEditFragment") { "alertErrorDialog()" }
    }

    private fun requestAnnounceInfo() {
        logDebug("LiveUpAnnounceEditFragment") { "requestAnnounceInfo start" }
        // On success status 0 enables editing and the content is shown; null data leaves the input
        // disabled, and errors are only logged.
        LiveApiClient.getInstance().getAnnounceInfo(mUid, mRoomId, object: ApiCallback<NorraRiaRoomAnnounceInfo>() {
            override fun onSuccess(data: NorraRiaRoomAnnounceInfo?) {
                if (data != null) {
                    mEditable = data.status == 0
                    updateView(mEditable, data.content)
                }
                logDebug("LiveUpAnnounceEditFragment") { "requestAnnounceInfo returned, data:$data" }
            }

            override fun onError(t: Throwable?) {
                logError("LiveUpAnnounceEditFragment", t) { "requestAnnounceInfo()" }
            }

            override fun isCanceled(): Boolean {
                return activityDie()
            }
        })
    }

    /**
     * clear defaults to true for saving; ClearClickListener passes an empty string with clear
     * false. Example: saving "hi" empties the input and shows "hi" as current, while clearing
     * keeps the input and shows the placeholder tip.
     */
    private fun updateAnnounceInfo(announce: String, clear: Boolean = true) {
        logDebug("LiveUpAnnounceEditFragment") { "updateAnnounceInfo started, announce:$announce, clear:$clear" }
        LiveApiClient.getInstance().updateAnnounceInfo(mUid, mRoomId, announce, object: ApiCallback<Any?>() {
            override fun onSuccess(data: Any?) {
                updateView(mEditable, announce, clear)
                // After a save the keyboard is hidden and the cursor removed; after a clear the
                // cursor stays visible for new typing.
                if (clear) {
                    mInputMethodManager?.hideSoftInputFromWindow(announce_edit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    ToastUtils.showLong(context, "保存成功")
                    announce_edit.clearFocus()
                    announce_edit.isCursorVisible = false;
                } else {
                    ToastUtils.showLong(context, "清空成功")
                    announce_edit.isCursorVisible = true;
                }

                logDebug("LiveUpAnnounceEditFragment") { "updateAnnounceInfo returned, data:$data" }
            }

            override fun onError(t: Throwable?) {
                // API errors with codes 4 or 6 show their message in a dialog, other codes in a
                // long toast, and nothing at all when the message is null; IOExceptions show a
                // network toast; any other error is only logged.
                if (t is BiliApiException) {
                    t.message?.let {
                        if (t.mCode == 4 || t.mCode == 6) {
                            showErrorDialog(it)
                        } else {
                            ToastUtils.showLong(context, it)
                        }
                    }

                } else if (t is IOException) {
                    ToastUtils.showShort(context, R2.string.network_unavailable)
                }
                logError("LiveUpAnnounceEditFragment", t) { "updateAnnounceInfo error" }
            }

            override fun isCanceled(): Boolean {
                return activityDie()
            }
        })
    }

    companion object {
        /**
         * Returns true, consuming the action, only when the key event is Enter; IME actions
         * without a key event pass null and return false.
         */
        private val ENTER_KEY_LISTENER = TextView.OnEditorActionListener { v, actionId, event -> event?.keyCode == KeyEvent.KEYCODE_ENTER }

        private val DISMISS_DIALOG_LISTENER: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which -> dialog.cancel() }

    }

    /**
     * Holds the fragment so its dialog and update methods can be reached; clearing sends an empty
     * announcement with clear false, so the typed input is kept.
     */
    private class ClearClickListener(val fragment: LiveUpAnnounceEditFragment) : View.OnClickListener {
        override fun onClick(v: View?) {

            fragment.showConfirmDialog(fragment.resources.getString(R2.string.live_center_up_announce_current_clear_tip)) {fragment.updateAnnounceInfo("", clear = false)}
        }
    }

    /**
     * Runs the confirmed action before cancelling the dialog; dialog must not be null here.
     */
    private class ConfirmDialogListener(private val msg: String, private val block: () -> Unit) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            block.invoke()
            dialog!!.cancel()
        }
    }

}

/* 构造日志内容，构造失败时记录异常并返回空串 */
private inline fun getLogMessage(message: () -> String): String {
    // Only Exception is caught; the null from the catch branch becomes the empty string below.
    val text = try {
        message()
    } catch (e: Exception) {
        BLog.e("LiveLog", "getLogMessage", e)
        null
    }
    return text ?: ""
}

private inline fun logDebug(tag: String, message: () -> String) {
    // Forced logging writes at debug level; otherwise the message goes out at info level only when
    // levels 4 and 3 are both enabled. Because the helper is inline, the message lambda runs only
    // on a branch that logs.
    if (LiveLog.isForceLog()) {
        BLog.d(tag, getLogMessage(message))
    } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
        BLog.i(tag, getLogMessage(message))
    }
}

private inline fun logInfo(tag: String, message: () -> String) {
    // Written at info level only when level 3 is enabled.
    if (LiveLog.isLevelEnabled(3)) {
        BLog.i(tag, getLogMessage(message))
    }
}

private inline fun logError(tag: String, t: Throwable?, message: () -> String) {
    // Gated on level 1; the throwable is attached only when one is present.
    if (LiveLog.isLevelEnabled(1)) {
        if (t == null) {
            BLog.e(tag, getLogMessage(message))
        } else {
            BLog.e(tag, getLogMessage(message), t)
        }
    }
}
