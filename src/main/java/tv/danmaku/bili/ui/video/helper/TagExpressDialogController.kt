/*
 * Shows a tag action dialog for a video and turns each like, hate, delete or report action into an
 * asynchronous tag-service request for that avid. One TagEditDialog and its action listener last
 * until dismissDialog. showTagDialog creates them, and later calls swap in a new tag and avid.
 * Request callbacks update the tag views through TagExpressVoter, show toasts or call
 * TagExpressCallback, but only while active is true. Delete first opens a confirmation dialog and
 * report a reason dialog; for report, ReportReasonListener enables the confirm button once a
 * reason is picked.
 */
package tv.danmaku.bili.ui.video.helper

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.Button
import app.player.NeuronsEventReporter
import app.player.TagEditDialog
import app.player.ThemeUtils
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceGenerator
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.tag.api.VideoTagService
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail.Tag
import tv.danmaku.bili.ui.video.widgets.TagExpressView

/**
 * listener may be null, and each use of it is guarded.
 */
class TagExpressDialogController(mContext: Context, private val listener: TagExpressDialogController.TagExpressCallback?) {
    private val context: Context
    private var dialog: TagEditDialog? = null
    /**
     * Attached again on every show, so the owner hears each time the tag dialog closes.
     */
    private val dismissListener = DialogInterface.OnDismissListener { listener?.onDismissed() }
    /**
     * Every async callback checks this flag, so nothing touches the UI or the listener after
     * dismissDialog, until the next showTagDialog.
     */
    private var active = true
    private var currentAvid: Long = 0

    /**
     * The getter calls ServiceGenerator.createService on every access instead of keeping one
     * service.
     */
    private val tagService: VideoTagService
        get() = ServiceGenerator.createService(VideoTagService::class.java)

    init {
        this.context = mContext
    }

    fun showTagDialog(tag: Tag, avid: Long) {
        // active is shared by all callbacks, so a request sent before a dismissDialog that
        // completes after this call is handled again.
        active = true
        currentAvid = avid
        // The dialog and its action listener are built once, until dismissDialog clears the
        // dialog. Every action uses the avid of the latest call.
        if (dialog == null) {
            dialog = TagEditDialog(context)
            dialog!!.setListener(object : TagEditDialog.TagActionListener {
                // The like is applied to the views only after the server accepts it, through
                // applyLike with animation. The press is logged to both reporters at once,
                // whatever the request's outcome, with action code 1; hate uses 2, delete 3 and
                // report 4.
                override fun onLike(selectedTag: Tag, likeView: TagExpressView, hateView: TagExpressView) {
                    tagService.likeTag(BiliAccount.get(context).getAccessKey(), currentAvid, selectedTag.id).enqueue(
                            object : ApiCallback<Void>() {
                                override fun onSuccess(aVoid: Void?) {
                                    if (active) {
                                        TagExpressVoter.applyLike(selectedTag, likeView, hateView, true)
                                    }
                                }

                                override fun onError(throwable: Throwable) {
                                    if (active) {
                                        // The generic network message is the fallback. A
                                        // BiliApiException replaces it with the API's own message,
                                        // and every onError in this class follows the same
                                        // pattern.
                                        var msg: String? = context.getString(R.string.br_network_unavailable)
                                        if (throwable is BiliApiException) {
                                            msg = throwable.message
                                        }
                                        ToastHelper.showShort(context, msg)
                                    }
                                }
                            })
                    VideoReporter.reportTagAction(currentAvid, selectedTag.id, 1)
                    NeuronsEventReporter.reportTagPress(selectedTag.id.toString(), "1")
                }

                override fun onHate(selectedTag: Tag, likeView: TagExpressView, hateView: TagExpressView) {
                    tagService.hateTag(BiliAccount.get(context).getAccessKey(), currentAvid, selectedTag.id).enqueue(
                            object : ApiCallback<Void>() {
                                override fun onSuccess(aVoid: Void?) {
                                    if (active) {
                                        TagExpressVoter.applyHate(selectedTag, likeView, hateView, true)
                                    }
                                }

                                override fun onError(throwable: Throwable) {
                                    if (active) {
                                        var msg: String? = context.getString(R.string.br_network_unavailable)
                                        if (throwable is BiliApiException) {
                                            msg = throwable.message
                                        }
                                        ToastHelper.showShort(context, msg)
                                    }
                                }
                            })
                    VideoReporter.reportTagAction(currentAvid, selectedTag.id, 2)
                    NeuronsEventReporter.reportTagPress(selectedTag.id.toString(), "2")
                }

                // The delete request is sent only from the confirm button. On success,
                // onTagDeleted lets the owner drop the tag.
                override fun onDelete(selectedTag: Tag) {
                    AlertDialog.Builder(context).setMessage(R.string.tag_express_delete_msg).setPositiveButton(R.string.br_ensure,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    tagService.deleteTag(BiliAccount.get(context).getAccessKey(), currentAvid, selectedTag.id).enqueue(
                                            object : ApiCallback<Void>() {
                                                override fun onSuccess(aVoid: Void?) {
                                                    if (active) {
                                                        if (listener != null) {
                                                            listener!!.onTagDeleted(selectedTag)
                                                        }
                                                        ToastHelper.showShort(context, R.string.tag_express_has_delete)
                                                    }
                                                }

                                                override fun onError(throwable: Throwable) {
                                                    if (active) {
                                                        var msg: String? = context.getString(R.string.br_network_unavailable)
                                                        if (throwable is BiliApiException) {
                                                            msg = throwable.message
                                                        }
                                                        ToastHelper.showShort(context, msg)
                                                    }
                                                }
                                            })
                                }
                            }).setNegativeButton(R.string.br_cancel, NoOpClickListener).show()
                    // The tag dialog closes, and the delete action is logged, as soon as the
                    // confirmation opens, even if the user then cancels.
                    dialog?.dismiss()
                    VideoReporter.reportTagAction(currentAvid, selectedTag.id, 3)
                    NeuronsEventReporter.reportTagPress(selectedTag.id.toString(), "3")
                }

                override fun onReport(selectedTag: Tag) {
                    // One listener serves both the reason list and the buttons. The reason ids are
                    // in the same order as the shown items, so a list index maps straight to its
                    // reason.
                    val reasonListener = ReportReasonListener(
                            currentAvid, selectedTag, intArrayOf(R.string.tag_express_report_reason_1, R.string.tag_express_report_reason_2,
                            R.string.tag_express_report_reason_3, R.string.tag_express_report_reason_4))
                    val reportDialog = AlertDialog.Builder(context).setTitle(R.string.tag_express_report_title).setSingleChoiceItems(
                            arrayOf<CharSequence>(context.getString(R.string.tag_express_report_reason_1),
                                    context.getString(R.string.tag_express_report_reason_2),
                                    context.getString(R.string.tag_express_report_reason_3),
                                    context.getString(R.string.tag_express_report_reason_4)), -1, reasonListener).setPositiveButton(
                            R.string.br_ensure, reasonListener).setNegativeButton(R.string.br_cancel, reasonListener).create()
                    // The dialog is shown before getButton because an AlertDialog's buttons exist
                    // only after show. The confirm button then stays disabled until a reason is
                    // picked.
                    reportDialog.show()
                    val button = reportDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    button.setTextColor(
                            ThemeUtils.getColorStateList(context, R.color.selector_button_alterdialog_text_pink))/*添加文本选择颜色器*/
                    button.setEnabled(false)
                    reasonListener.setPositiveButton(button)
                    // As with delete, the tag dialog closes and the action is logged when the
                    // reason dialog opens.
                    dialog?.dismiss()
                    VideoReporter.reportTagAction(currentAvid, selectedTag.id, 4)
                    NeuronsEventReporter.reportTagPress(selectedTag.id.toString(), "4")
                }
            })
        }
        dialog!!.setTag(tag)
        dialog!!.setOnDismissListener(dismissListener)
        dialog!!.show()
    }

    /**
     * active is set back to true by the next showTagDialog. Until then, a dismissed controller
     * ignores the results of every request.
     */
    fun dismissDialog() {
        // Clearing dialog below makes the next showTagDialog build a fresh dialog and action
        // listener.
        active = false
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
            dialog = null
        }
    }

    interface TagExpressCallback {
        fun onDismissed()

        fun onTagDeleted(tag: Tag)
    }

    /**
     * which is the item index for a list pick and a negative DialogInterface.BUTTON_ constant for
     * a button, so one onClick can tell the two apart.
     */
    private inner class ReportReasonListener(private val avid: Long, val tag: Tag,
                                             private val reasonIds: IntArray) : DialogInterface.OnClickListener {
        /**
         * Holds the string resource id of the chosen reason, not its index. 0 means no reason has
         * been chosen yet.
         */
        private var selectedReason: Int = 0
        private var positiveButton: Button? = null

        fun setPositiveButton(positiveButton: Button) {
            this.positiveButton = positiveButton
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Covers a confirm press before any pick, even though the button starts disabled.
                if (selectedReason == 0) {
                    ToastHelper.showShort(context, R.string.video_detail_select_report_reason)
                } else {
                    // The reason is sent as localized text resolved from the stored id. On
                    // success, hasReport is set on the same Tag object the dialog holds.
                    tagService.reportTag(BiliAccount.get(context).getAccessKey(), avid, tag.id,
                            context.getString(selectedReason)).enqueue(object : ApiCallback<Void>() {
                        override fun onSuccess(aVoid: Void?) {
                            if (active) {
                                tag.hasReport = true
                                ToastHelper.showShort(context, R.string.tag_express_has_report)
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            if (active) {
                                var msg: String? = context.getString(R.string.br_network_unavailable)
                                if (throwable is BiliApiException) {
                                    msg = throwable.message
                                }
                                ToastHelper.showShort(context, msg)
                            }
                        }
                    })
                    this@TagExpressDialogController.dialog?.dismiss()
                }
            } else if (which in 0..(reasonIds.size - 1)) {
                // A later pick replaces the earlier one. Each pick is logged with a 1-based
                // number, so the second item logs 2.
                selectedReason = reasonIds[which]
                if (positiveButton != null) {
                    positiveButton!!.setEnabled(true)
                }
                VideoReporter.reportTagReason(avid, tag.id, which + 1)
                NeuronsEventReporter.reportTagReport(tag.id.toString(), (which + 1).toString())
            }
        }
    }
}
