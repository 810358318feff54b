/*
 * Repost composer screen and base of the share screen. onCreateView maps the "from" argument to
 * one of three result modes. handleIntent loads a RepostInfo card into the cover, author,
 * description and editor, and then opens the keyboard panel. onProtocolAgreed sends the built
 * content through presenter.repost. The presenter calls back through one of two paths:
 * onDynamicPublished sets Activity result codes directly, while onPublishFinished sets shareResult
 * and shareExt and calls finishPublishActivity, which each subclass defines.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.content.ContextCompat
import app.player.AppResources8
import app.player.EmoticonSpanHelper
import app.player.FollowingRepostPresenter
import app.player.KeyboardUtils
import app.player.RepostContract
import com.bilibili.bplus.baseplus.widget.span.TouchableSpanMovementMethod
import com.bilibili.bplus.followingcard.api.entity.RepostInfo
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.EllipTextView
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintTextView
import java.io.File

internal open class ShareRepostFragment : BasePublishFragment(), RepostContract.RepostView {
    /**
     * The "from" argument maps 2 to setResultOnly, 1 to returnDynamicId and 4 to returnWithCode;
     * any other value leaves all three false.
     */
    private var setResultOnly: Boolean = false
    private var returnDynamicId: Boolean = false
    protected var uid: Long = 0
    private var originalId: Long = 0

    private var specialType = 0
    private var dynamicId: Long = 0

    protected var coverView: AllDayImageView? = null
    protected var authorView: TintTextView? = null
    protected var descriptionView: EllipTextView? = null
    private var returnWithCode: Boolean = false

    /**
     * Created on first access, with this fragment as its view.
     */
    protected val presenter: FollowingRepostPresenter by lazy { FollowingRepostPresenter(this) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val extras = arguments
        val from = extras?.getInt("from", 0)
        // When arguments are null, from is null and every mode stays false.
        setResultOnly = from != null && from == 2
        returnDynamicId = from != null && from == 1
        returnWithCode = from != null && from == 4
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onPublishFinished(success: Boolean, message: String) {
        val mid = BiliAccount.getInstance(application).getMid().toString()
        // Per-account flag keyed by the mid string; it is written only the first time a result
        // arrives for that account.
        if (!mHelper.getBoolean(mid, false)) {
            mHelper.putBoolean(mid, true)
        }

        if (success) {
            shareResult = BasePublishFragment.SHARE_RESULT_SUCCESS
        } else {
            // The failure message is kept in shareExt, which ShareFragment returns under
            // "share_message".
            shareExt = message
            shareResult = BasePublishFragment.SHARE_RESULT_FAILED
        }
        finishPublishActivity()
    }

    override fun onFileSelected(file: File?) {

    }

    override fun onMallItemClick() {
        return
    }

    /**
     * Besides answering true, this either asks to discard non-blank text (whitespace alone counts
     * as blank) or finishes publishing at once.
     */
    override fun needsToolbar(): Boolean {
        val uploadToCancel = editText?.text.toString()
        if (!TextUtils.isEmpty(uploadToCancel.trim())) {
            showCancelUploadDialog()
        } else {
            finishPublishActivity()
        }
        return true
    }

    override fun initViewsAbstract(view: View) {
        coverView = view.findViewById<View>(AppResources8.ViewIds.cover) as AllDayImageView?
        descriptionView = view.findViewById<View>(AppResources8.ViewIds.description) as EllipTextView?
        authorView = view.findViewById<View>(AppResources8.ViewIds.author) as TintTextView?
        authorView?.setHighlightColor(ContextCompat.getColor(application, android.R.color.transparent))
        authorView?.movementMethod = TouchableSpanMovementMethod()
        authorView?.isFocusable = false
        authorView?.isClickable = false
        authorView?.isLongClickable = false
        // Replaces the inflated text with a SpannableStringBuilder copy of its plain string, so
        // any inflated spans are dropped.
        authorView?.text = SpannableStringBuilder(authorView?.text!!.toString())

        voteLayout?.visibility = View.GONE
    }

    fun applyRepostInfo(intent: Intent) {
        editText?.setHint(AppResources8.StringRes2.repost_following)
        picButton?.visibility = View.GONE
        val cardInfo = intent.getParcelableExtra<RepostInfo>("cardInfo")
        // Without a cardInfo extra, ids and flags keep their defaults, yet the keyboard panel is
        // still shown.
        if (cardInfo != null) {
            originalId = cardInfo.originalId
            dynamicId = cardInfo.dynamicId
            shareFlags = cardInfo.type
            authorView?.text = "@" + cardInfo.name
            uid = cardInfo.uid
            specialType = cardInfo.specialType
            coverView?.loadImage(cardInfo.cover,
                    AppResources8.DrawableRes.place_holder_tv
            )
            if (!TextUtils.isEmpty(cardInfo.description)) {
                descriptionView?.setSpannableText(EmoticonSpanHelper.getInstance(application).formatEmojiSpans(descriptionView, cardInfo.description, false, cardInfo.emojiInfo?.emojiDetails, false))
            }
            if (cardInfo.content != null) {
                editText?.insertFollowingContent(cardInfo.content, null)
                editText?.setSelection(0)
                // The limit check runs after the card's content is inserted into the editor.
                checkAtIndexLimit()
            }
        }
        showKeyboardPanel()
    }

    override fun getPublishTextLimitLayout(): Int {
        return AppResources8.LayoutRes2.layout_following_repost
    }

    override fun getInputFilterLimit(): Int {
        return 3
    }

    override fun getTitle(): String {
        return getString(AppResources8.StringRes2.repost_following)
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        applyRepostInfo(intent)
    }

    override fun onPublishTopicSelected() {
        return
    }

    override fun onPreSend() {
        return
    }

    override fun onDynamicPublished(success: Boolean, dynamicId: Long) {
        val mid = BiliAccount.getInstance(application).getMid().toString()
        if (!mHelper.getBoolean(mid, false)) {
            mHelper.putBoolean(mid, true)
        }

        if (success) {
                // The mode checks run in a fixed order and at most one applies; if none is set,
                // the activity finishes without a result being set here.
                KeyboardUtils.hideKeyboardInActivity(activity)
                if (setResultOnly) {
                    activity?.setResult(Activity.RESULT_OK)
                } else if (returnDynamicId) {
                    val result = Intent()
                    // Uses the dynamicId field loaded from cardInfo, which the same-named
                    // parameter shadows only inside this method and not in this this-qualified
                    // read.
                    result.putExtra("dynamicId", this.dynamicId)
                    activity?.setResult(Activity.RESULT_OK, result)
                }else if(returnWithCode){
                    activity?.setResult(BasePublishFragment.SHARE_RESULT_SUCCESS)
                }
            } else {
                activity?.setResult(Activity.RESULT_CANCELED)
            }
        // The activity finishes on success and on failure alike.
        activity?.finish()
    }

    override fun onCancelUpload() {
    }

    override fun initToolbarState() {
        // Without a card, this checks dynamic id 0.
        presenter.checkDynamic(dynamicId)
    }

    override fun onPublish() {
        if (!isActivityGone()) {
            openBindPhone()
        }
    }

    override fun onProtocolAgreed() {
        val content = buildFollowingContent()
        // With no dynamic id, the type and original id identify the target, e.g. (0, type, 42);
        // with an id such as 99, both are sent as 0, giving (99, 0, 0).
        if (dynamicId <= 0) {
            presenter.repost(dynamicId, shareFlags, originalId, content.text, content.controlIndexs, content.getCtrlId(), specialType, content.getExtention())
        } else {
            presenter.repost(dynamicId, 0, 0, content.text, content.controlIndexs, content.getCtrlId(), specialType, content.getExtention())
        }
    }

    companion object {
        @JvmStatic
        fun createWithIntent(intent: Intent): ShareRepostFragment {
            val fragment = ShareRepostFragment()
            // The intent's extras become the arguments, so onCreateView reads "from" from the
            // intent.
            fragment.arguments = intent.extras
            return fragment
        }
    }
}
