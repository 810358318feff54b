/*
 * Fills the share composer from the intent's share_* extras and publishes through the presenter's
 * uid-based repost call. handleIntent lets the parent's repost handling run first and then
 * overwrites the editor hint, author, cover, description and editor text, and also sets the author
 * id and type flags. onPublish reports a trace event and opens phone binding while the activity is
 * still alive. onProtocolAgreed sends the built content with the stored content id, flags, sketch
 * and repost code. finishPublishActivity reports shareResult both to onShareResult and as the
 * activity result, with shareExt attached under "share_message".
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import app.player.AppResources8
import app.player.EmoticonSpanHelper
import com.alibaba.fastjson.JSON
import com.bilibili.bplus.followingcard.api.entity.ControlIndex
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import java.io.File

internal class ShareFragment : ShareRepostFragment() {

    private var shareContentId: Long = 0
    /**
     * Defaults to 20000; handleIntent keeps this default unless share_repost_code is non-zero.
     */
    private var repostCode = 20000
    private var shareContentTypeName: String? = null
    private var shareSketch: String? = null
    private var shareIntent: Intent? = null


    override fun getTitle(): String {
        return getString(AppResources8.StringRes2.share_following)
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        shareIntent = intent
        val args = intent.extras
        editText?.setHint(AppResources8.StringRes2.hint_share_following)
        // The intent must carry extras, since the !! throws when they are null.
        val coverUrl = args!!.getString("share_cover_url")
        val authorName = args.getString("share_author_name")
        shareContentId = args.getLong("share_content_id")
        // getInt returns 0 for a missing key, so a missing extra and an explicit 0 both fall back
        // to 20000; 5 stays 5.
        repostCode = if (args.getInt("share_repost_code") != 0)
            args.getInt("share_repost_code")
        else
            20000

        // A missing share_content_type reaches the presenter as -1; the returned type becomes
        // shareFlags, which onProtocolAgreed sends.
        val typeNameInfo = presenter.getTypeNameInfo(args.getInt("share_content_type", -1))
        shareFlags = typeNameInfo.type
        shareContentTypeName = typeNameInfo.name
        val content = args.getString("share_edit_content")
        val description = args.getString("share_description")
        val ctrlIndexString = args.getString("share_ctrl")
        shareSketch = args.getString("share_sketch")
        // Runs after super.handleIntent, so share_author_id replaces any uid the parent took from
        // a cardInfo extra.
        uid = args.getLong("share_author_id")
        // A null or empty name hides the author view instead of showing a bare "@".
        if (!TextUtils.isEmpty(authorName)) {
            authorView?.text = SpannableStringBuilder("@").append(authorName)
        } else {
            authorView?.visibility = View.GONE
        }
        var ctrlIndexs: List<ControlIndex>? = null
        // The list is parsed only when share_ctrl is non-empty; otherwise buildTextWithExtension
        // receives null.
        if (!TextUtils.isEmpty(ctrlIndexString)) {
            ctrlIndexs = JSON.parseArray(ctrlIndexString, ControlIndex::class.java)
        }
        coverView?.loadImage(
                coverUrl,
                AppResources8.DrawableRes.place_holder_tv
        )
        // The share_title key wins whenever present, even if its value is null, in which case
        // description is not used.
        descriptionView?.text = if (args.containsKey("share_title")) args.getString("share_title") else description
        if (!TextUtils.isEmpty(content)) {
            var text:String= content!!
            // Content is cut to its first 200 chars before spans are built; a 250-char text keeps
            // indices 0 to 199.
            if (text.length > 200) {
                text = text.substring(0, 200)
            }

            // Emoji are replaced first, using emote details from publishExtension, and the
            // control-index spans are then applied on top of that result.
            val emojiSpan = EmoticonSpanHelper.getInstance(application).replaceEmojiWithDetails(editText,text,EmoticonSpanHelper.getInstance(application).toEmojiDetails(publishExtension?.emotes))
            val withExtension = FollowingSpanHelper.buildTextWithExtension(editText?.context, editText, emojiSpan, ctrlIndexs, publishExtension, null, null, 0)
            editText?.setText(withExtension)
            editText?.setSelection(0)
        }
    }

    override fun onFileSelected(file: File?) {

    }

    override fun onCancelUpload() {
        // Resetting to SHARE_RESULT_NONE makes a later finishPublishActivity report that nothing
        // was shared.
        shareResult = BasePublishFragment.SHARE_RESULT_NONE
    }

    override fun onPublish() {
        // The span description of the edited text goes into the event args; origId becomes "-1"
        // when the intent has no dynamicId extra.
        val dynamicDesc = FollowingSpanHelper.describeSpans(editText?.text)
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_publish_finish_click")
                .origType(shareContentTypeName)
                .origName(shareIntent?.extras!!.getString("share_title"))
                .origId(shareIntent?.getLongExtra("dynamicId", -1L).toString())
                .args(dynamicDesc)
                .args3(shareFromSource)
                .status()
                .build())
        // Phone binding is opened only while the hosting activity is still present.
        if (!isActivityGone()) {
            openBindPhone()
        }
    }

    override fun finishPublishActivity() {
        // The share callback runs before the result is set and the activity is finished.
        onShareResult(shareResult)
        val data = Intent()
        data.putExtra("share_message", shareExt)
        activity?.setResult(shareResult, data)
        activity?.finish()
    }

    override fun onProtocolAgreed() {
        val content = buildFollowingContent()
        // Sends the uid from share_author_id along with the truncated, span-built editor content
        // and the sketch taken from the extras.
        presenter.repostByUid(uid, shareFlags, shareContentId, content.text, content.controlIndexs, content.getCtrlId(), shareSketch, repostCode, content.getExtention())
    }

    companion object {
        @JvmStatic
        fun create(): ShareFragment {
            return ShareFragment()
        }
    }
}
