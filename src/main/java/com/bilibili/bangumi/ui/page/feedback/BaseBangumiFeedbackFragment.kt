package com.bilibili.bangumi.ui.page.feedback

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import app.player.BangumiRouter
import app.player.R
import app.player.ToastHelper
import bolts.Continuation
import bolts.Task
import com.bilibili.bangumi.data.page.review.ReviewMediaBase
import com.bilibili.bangumi.ui.widget.ConstraintRadioGroup

/**
 * A feedback form: the subclass's options as a radio group, a text box and a submit button. The
 * content that the subclass builds goes to the feedback service under the subclass's report id.
 */
abstract class BaseBangumiFeedbackFragment : Fragment() {
    private lateinit var radioGroup: ConstraintRadioGroup
    lateinit var inputBox: EditText

    /** The option that is checked, -1 while none is. */
    val checkedId: Int
        get() = radioGroup.checkedId

    /** The feedback service's report id of this form. */
    abstract val requestCode: Int

    abstract fun readArguments()

    abstract fun buildFeedbackContent(): String

    abstract fun createRadioGroup(inflater: LayoutInflater, parent: ViewGroup): ConstraintRadioGroup

    /** The option checked at the start, -1 for none. */
    abstract fun getInitialSelection(): Int

    /** An "other" option needs the user's own words. */
    open fun isOtherOption(i: Int): Boolean = false

    open fun isNotOtherOption(i: Int): Boolean = !isOtherOption(i)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bangumi_fragment_feedback, container, false)
        val options = view.findViewById<FrameLayout>(R.id.feedback_options)
        radioGroup = createRadioGroup(inflater, options)
        options.addView(radioGroup)
        if (getInitialSelection() != -1) {
            radioGroup.check(getInitialSelection())
        }
        inputBox = view.findViewById(R.id.feedback_input)
        view.findViewById<View>(R.id.feedback_submit).setOnClickListener { submit() }
        return view
    }

    private fun submit() {
        if (checkedId == -1) {
            ToastHelper.showToastShort(context, R.string.bangumi_feedback_choose_option)
            return
        }
        if (isOtherOption(checkedId) && TextUtils.isEmpty(inputBox.text.toString().trim())) {
            ToastHelper.showToastShort(context, R.string.bangumi_feedback_describe)
            return
        }
        val appContext = context!!.applicationContext
        val content = buildFeedbackContent()
        Task.callInBackground { BangumiRouter.addFeedbackItem(appContext, content, requestCode, null, null) }
                .continueWith(Continuation<Boolean, Unit> { task ->
                    val sent = task.result == true
                    ToastHelper.showToastShort(appContext, if (sent) R.string.bangumi_feedback_sent else R.string.bangumi_feedback_failed)
                    if (sent) {
                        activity?.finish()
                    }
                }, Task.UI_THREAD_EXECUTOR)
    }

    companion object {
        /** The arguments of a review's feedback form: the work under "DATA". */
        @JvmStatic
        fun buildArgs(media: ReviewMediaBase?): Bundle {
            val args = Bundle()
            args.putParcelable("DATA", media)
            return args
        }
    }
}
