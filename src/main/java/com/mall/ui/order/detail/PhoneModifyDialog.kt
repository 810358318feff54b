/*
 * Provides a fragment dialog for editing a phone number that is prefilled from its arguments. The
 * base dialog supplies the container, the confirm text hook and the shown callback.
 * initContentView fills the container and reads the "phoneNum" and "title" arguments that
 * newInstance packs. A TextWatcher copies each edit into phoneNum and shows or hides the clear
 * button. Callers read getPhoneNum and check isPhoneLengthValid, and they can call highlightErrors
 * to tint the field pink; the next edit resets it to gray.
 */
package com.mall.ui.order.detail

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.KeyboardUtils
import common.R
import app.player.UiUtils
import com.mall.base.context.MallContext
import com.mall.ui.base.MallBaseFragmentDialog

class PhoneModifyDialog : MallBaseFragmentDialog() {

    /**
     * The text watcher also calls this, so phoneNum follows every edit.
     */
    fun setPhoneNum(phoneNum: String?) {
        this.phoneNum = phoneNum
    }

    public fun getPhoneNum(): String? {
        return this.phoneNum
    }

    private var phoneNum: String? = null
    var phoneEditText: EditText? = null
        private set
    var titleView: TextView? = null
        private set
    private var titleText: String? = null
    var clearButton: ImageView? = null
        private set
    private val handler = Handler()

    companion object PhoneChangeDialogFactory {
        // isPhoneLengthValid needs exactly 11 characters, while the input filter allows up to 20.
        private var PHONE_LENGTH = 11

        // initContentView reads these two keys back with arguments!!. A dialog built without this
        // factory has null arguments and throws there.
        fun newInstance(phoneInit: String, title: String) : PhoneModifyDialog {
            val fragment = PhoneModifyDialog()
            val bundle = Bundle()
            bundle.putString("phoneNum", phoneInit)
            bundle.putString("title", title)
            fragment.arguments = bundle
            return fragment
        }

        // These values are in dp. The 32 dp margin is used while the clear button is visible, and
        // the 10 dp margin is used when the field is empty.
        var EMPTY_MARGIN = 10.0F
            private set
        var FILLED_MARGIN = 32.0F
            private set
    }

    override fun initContentView(group: ViewGroup?) {
        val root = LayoutInflater.from(contextRef!!.get()).inflate(R.layout.mall_order_phone_change_dialog_content,
                null) as ViewGroup
        root.requestLayout()
        // Index -1 adds root after the group's existing children.
        group!!.addView(root, -1)
        setConfirmText(UiUtils.getString(R.string.mall_detail_upay_reamin_phone_sure))

        phoneEditText = root.findViewById(R.id.mall_phone_change_text) as EditText
        titleView = root.findViewById(R.id.mall_phone_change_title) as TextView
        clearButton = root.findViewById(R.id.mall_phone_clear_btn) as ImageView

        phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        // If a key is absent, get returns null and toString turns it into the text "null".
        phoneNum = arguments!!.get("phoneNum").toString()
        titleText = arguments!!.get("title").toString()
        titleView?.text = titleText
        // The text is set before the watcher is attached. So the starting value does not change
        // the clear button or the margin until the first edit.
        phoneEditText?.setText(phoneNum)

        phoneEditText?.setTextColor(UiUtils.getColor(R.color.color_gray))
        titleView?.setTextColor(UiUtils.getColor(R.color.gray_light_new_6))

        phoneEditText?.addTextChangedListener(object : TextWatcher {

            // Any edit undoes the pink tint set by highlightErrors.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                phoneEditText?.setTextColor(UiUtils.getColor(R.color.color_gray))
                titleView?.setTextColor(UiUtils.getColor(R.color.gray_light_new_6))
            }

            override fun afterTextChanged(s: Editable?) {

            }

            // For example, deleting the last digit leaves "", which hides the button and sets a 10
            // dp margin. Typing "1" shows the button and sets a 32 dp margin.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setPhoneNum(s.toString())
                if (TextUtils.isEmpty(getPhoneNum())){
                    clearButton?.visibility = View.GONE
                    setRightMargin(PhoneChangeDialogFactory.EMPTY_MARGIN)
                } else {
                    clearButton?.visibility = View.VISIBLE
                    setRightMargin(PhoneChangeDialogFactory.FILLED_MARGIN)
                }
            }
        })


        // Keep the cursor at the end of the initial number
        if (phoneEditText?.text is Spannable) {
            val text = phoneEditText?.text
            val spanText = text as Spannable
            val position = phoneEditText?.text?.length
            // The position equals the text length, so an 11-digit number puts the cursor at index
            // 11, after the last digit.
            Selection.setSelection(spanText, position!!)
        }

        // setText("") fires the watcher, so phoneNum becomes "" and the clear button hides.
        clearButton?.setOnClickListener { phoneEditText?.setText("") }

    }

    override fun onDialogShown(di: DialogInterface?) {
        super.onDialogShown(di)
        // The soft keyboard is requested for the phone field only after the dialog is on screen.
        KeyboardUtils.showSoftInput(activity!!.applicationContext, phoneEditText, 0)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        UiUtils.hideView(phoneEditText)
        super.onDismiss(dialog)
    }

    override fun getPageTitle(): String {
        return UiUtils.getString(R.string.mall_order_detail_change_phone_title)
    }

    override fun getPageType(): PageType {
        return PageType.TYPE_FIRST
    }

    fun isPhoneLengthValid(): Boolean {
        // A null phoneNum gives false; "12345678901" gives true.
        return phoneNum?.let { it.length == PHONE_LENGTH } ?: false
    }

    override fun onDestroy() {
        // The null token removes every pending callback and message from the handler.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun setRightMargin(margin: Float){
        phoneEditText?.let {
            // The cast requires the field's parent to be a FrameLayout; any other layout type
            // throws ClassCastException.
            val param = it.layoutParams as FrameLayout.LayoutParams
            // The dp value is converted to pixels with the application context.
            param.rightMargin = UiUtils.dp2px(MallContext.getInstance().getApplication(), margin)
            it.layoutParams = param
        }
    }

   public fun highlightErrors(){
       // The pink tint lasts until beforeTextChanged resets both colors to gray on the next edit.
       phoneEditText?.setTextColor(UiUtils.getColor(R.color.pink))
       titleView?.setTextColor(UiUtils.getColor(R.color.pink))
   }
}
