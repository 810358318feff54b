/*
 * Posts a comment or reply for one thread and turns the server's answer into a local BiliComment.
 * send checks the activity state, login and input, builds a PostRequest and hands it to doPost,
 * which shows progress and calls CommentApi. handleResponse then sends success to onPostSuccess, a
 * captcha demand to TextCaptchaDialog, and other codes to handleError. The captcha dialog's
 * confirm button resubmits the shared pendingRequest with the typed text in captchaUrl, while the
 * posting flag drops any post started while another is in flight. onPostSuccess notifies
 * resultListener and then callback, and can also forward the comment to a dynamic and report an
 * event.
 */
package app.player;

import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.BiliDynamicSender;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageVoteSpan;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentAddResult;
import com.bilibili.app.comm.comment2.model.BiliPendant;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.BiliLevelInfo;
import com.bilibili.lib.account.model.VipExtraUserInfo;
import com.bilibili.lib.account.model.VipUserInfo;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.regex.Matcher;

/**
 * Comment publisher, handling captcha, optional dynamic sync and event report.
 */
public final class CommentPoster {
    /**
     * Receives the locally built comment together with the request that produced it.
     */
    public interface PostCallback {
        void onCommentPosted(BiliComment newComment, PostRequest request);
    }

    /**
     * One post attempt; a captcha retry reuses the same object and changes only captchaUrl.
     */
    public static class PostRequest {
        public long oid;
        public int type;
        public long rootId;
        public long parentId;
        /**
         * Taken from the vote's count field; 0 when the text holds no vote.
         */
        public long voteId;
        public String voteTitle;
        public String content;
        /**
         * Holds the captcha text the user typed, which is sent with the retry.
         */
        public String captchaUrl;
        public boolean forwardToDynamic;
        /**
         * Defaults to "0", and doPost resets an empty value back to "0".
         */
        public String sourceId = "0";
        /**
         * Private, but send sets it from the topic chosen in the input bar, and it is URI-encoded
         * into the event report.
         */
        private String topicsDesc;
    }

    private PostCallback callback;
    /**
     * Cleared by onPause. While false, send() does nothing and responses are dropped.
     */
    private boolean active = true;
    /**
     * Set in doPost and cleared when the API callback returns; while it is true, further doPost
     * calls return at once.
     */
    private boolean posting;

    /*
     * Captcha dialog related fields.
     */
    private TextCaptchaDialog captchaDialog;
    /**
     * The request that send last passed to doPost, kept so that the captcha dialog can resend it.
     */
    private PostRequest pendingRequest;

    /*
     * Basic post request info
     */
    private long rootId;
    /**
     * Thread id and type from the comment context, copied into every request and into the built
     * comment.
     */
    private long oid;
    private int type;
    /**
     * Called before callback when a post succeeds.
     */
    private CommentPostListener resultListener;

    private FragmentActivity activity;
    private TintProgressDialog progressDialog;
    private CommentContext commentContext;


    public CommentPoster(FragmentActivity activity, CommentContext commentContext) {
        this(activity, commentContext, 0);
    }

    /**
     * commentContext must not be null here, because its thread id and type are read immediately;
     * rootId 0 posts a top-level comment.
     */
    public CommentPoster(FragmentActivity activity, CommentContext commentContext, long rootId) {
        this.activity = activity;
        this.oid = commentContext.getThreadId();
        this.type = commentContext.getType();
        this.rootId = rootId;
        this.commentContext = commentContext;
        initCaptchaDialog();
    }

    /**
     * Set to the new root Id when reused.
     *
     * @param rootId root comment id
     */
    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public void onResume() {
        active = true;
    }

    public void onPause() {
        active = false;
    }

    public void setCallback(PostCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a request from the input bar data and posts it. It returns silently while paused;
     * when logged out, checkLogin opens the login screen and a toast is shown. parentId starts as
     * rootId, and a reply target replaces it with its reply id and prefixes the formatted reply
     * tag. For example, rootId 10 with a target whose reply id is 25 gives parentId 25 and content
     * of tag plus trimmed text.
     */
    public void send(CommentInputBar.SendData sendData) {
        if (activity == null || !active) {
            return;
        }

        if (!checkLogin()) {
            ToastHelper.showShort(getApplication(), R.string.comment2_not_login);
            return;
        }

        final Editable editable = sendData.text;

        final PostRequest request = new PostRequest();
        request.oid = oid;
        request.type = type;
        request.rootId = rootId;
        request.parentId = rootId;
        request.forwardToDynamic = sendData.flag;
        request.sourceId = commentContext == null ? "0" : commentContext.getOffset();
        if(sendData.topic != null){
            request.topicsDesc = sendData.topic.getTopicsDesc();
        }
        // Length is checked on the untrimmed text before the reply tag is added, so surrounding
        // whitespace counts and the tag does not.
        if (checkInput(editable)) {
            MessageVoteSpan.Vote voteInfo = VoteUtils.getVoteFromEditable(editable);
            if (voteInfo != null) {
                request.voteId = voteInfo.count;
                request.voteTitle = voteInfo.text;
            }
            CommentInputCallback target = sendData.target;
            String content = editable.toString().trim();
            if (target != null) {
                request.parentId = target.getReplyId();
                String replyTag = String.format("%s",
                        getStringRes(R.string.comment2_post_input_reply_fmt,
                                target.getReplyName()));
                content = replyTag + content;
            }
            request.content = content;
            // Text made only of spaces passes checkInput but trims to empty, so without a reply
            // tag it is rejected here.
            if (!TextUtils.isEmpty(request.content)) {
                pendingRequest = request;
                doPost(request);
            } else {
                ToastHelper.showShort(getApplication(), R.string.comment2_post_tip_empty_input);
            }
        }
    }

    /**
     * As a side effect, opens the login screen when the user is logged out.
     */
    public boolean checkLogin() {
        boolean result = BiliAccount.getInstance(getApplication()).isLoggedIn();
        if (!result) {
            FollowingRouter.openLogin(activity);
        }
        return result;
    }

    /**
     * Returns the context's isDeletable value and shows the read-only hint when it is true;
     * returns false when there is no context.
     */
    public boolean checkReadOnly() {
        boolean result = false;
        if (commentContext != null) {
            result = commentContext.isDeletable();
        }
        if (result) {
            ToastHelper.showShort(getApplication(), getStringRes(R.string.comment2_input_hint_read_only));
        }
        return result;
    }

    /**
     * Sends the request unless another is in flight. The progress dialog is created once and shown
     * again on later posts. When the text contains the vote title with its invisible prefix, it is
     * swapped for the vote tag and the context's sort type is sent as specialSort; otherwise
     * specialSort stays 0. request.content is left unchanged, so onPostSuccess repeats the same
     * swap.
     */
    private void doPost(final PostRequest request) {
        if (posting) {
            return;
        }
        posting = true;
        if (progressDialog == null) {
            progressDialog = TintProgressDialog.show(activity, null,
                    getStringRes(R.string.comment2_posting), true, false);
        } else {
            progressDialog.show();
        }
        if (TextUtils.isEmpty(request.sourceId)) {
            request.sourceId = "0";
        }
        int specialSort = 0;
        String content = request.content;

        if (request.voteId > 0 && !TextUtils.isEmpty(content) && content.contains(VoteUtils.addInvisiblePrefix(request.voteTitle))) {
            specialSort = commentContext.getSortType();
            content = content.replace(VoteUtils.addInvisiblePrefix(request.voteTitle), VoteUtils.buildVoteTag(request.voteId));
        }
        CommentApi.postCommentWithContext(activity, request.oid, request.type, request.rootId, request.parentId, specialSort, content,
                request.captchaUrl, request.sourceId, new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(@Nullable Object data) {
                        // The callback delivers an untyped object, which is cast to the expected
                        // response type.
                        onResponse((GeneralResponse<BiliCommentAddResult>) data);
                    }

                    public void onResponse(@Nullable GeneralResponse<BiliCommentAddResult> data) {
                        // posting is cleared and progress dismissed before handling, so a captcha
                        // retry started from the dialog can begin a new post.
                        posting = false;
                        dismissProgress();
                        handleResponse(data, request);
                    }

                    @Override
                    public void onError(Throwable t) {
                        posting = false;
                        dismissProgress();
                        handleError(t, null, request);
                    }

                    @Override
                    public boolean isCancel() {
                        // Drops the result once the activity is finishing.
                        return activity == null || activity.isFinishing();
                    }
                });
    }

    private void dismissProgress() {
        // Skips dismissal when the activity is finishing or the dialog is already hidden.
        if (progressDialog != null && activity != null && !activity.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows feedback for a failed post. result is non-null only when the failure came from a
     * server response, and may carry a fresh captcha URL. A server message always wins over local
     * strings. Without one, code 12035 picks the reply or comment text: parentId 25 with rootId 10
     * gives the reply text, while parentId 10 with rootId 10 gives the comment text. Any other
     * code is mapped by CommentErrorMapper and formatted with the code.
     */
    private void handleError(Throwable throwable, BiliCommentAddResult result, PostRequest request) {
        if (throwable instanceof BiliApiException) {
            final BiliApiException exception = (BiliApiException) throwable;
            final int code = exception.mCode;
            final String message = exception.getMessage();
            if (code == 61001 || code == 61002) { // Authority control
                FollowingRouter.showAuthorityDialog(activity, code, message);
                return;
            }
            // While the captcha dialog is open its input is cleared, so the next attempt starts
            // empty.
            boolean captchaShowing = captchaDialog != null && captchaDialog.getDialog() != null
                    && captchaDialog.getDialog().isShowing();
            if (captchaShowing) {
                captchaDialog.clearInput();
                // Reset the captcha.
                String captchaUrl = null;
                if (result != null && result.need_captcha) {
                    captchaUrl = result.url;
                }
                if (!TextUtils.isEmpty(captchaUrl)) { // Got a new captcha url.
                    captchaDialog.showMismatch();
                    captchaDialog.setCaptchaUrl(captchaUrl);
                } else { // Reset fully
                    captchaDialog.resetWithMismatch();
                }
            }

            if (!TextUtils.isEmpty(message)) {
                ToastHelper.showShort(getApplication(), message);
            } else {
                if (code == 12035) {
                    if (request.parentId > 0 && request.rootId != request.parentId) {
                        ToastHelper.showShort(getApplication(), R.string.comment2_post_tip_error_blacklist_reply);
                    } else {
                        ToastHelper.showShort(getApplication(), R.string.comment2_post_tip_error_blacklist_comment);
                    }
                } else {
                    int resId = CommentErrorMapper.getErrorMessageRes(code);
                    ToastHelper.showShort(getApplication(), getStringRes(resId, code));
                }
            }
        } else {
            // Network error: the captcha dialog stays open so the user can retry.
            ToastHelper.showShort(getApplication(), R.string.comment2_network_error);
            boolean captchaShowing = captchaDialog != null && captchaDialog.getDialog() != null
                    && captchaDialog.getDialog().isShowing();
            if (captchaShowing) {
                captchaDialog.showLoadError();
            }
        }
    }

    /**
     * Routes a server response; nothing happens while paused, without an activity or without a
     * response. Code 12015 with data either opens the captcha dialog, or refreshes it with a
     * mismatch note if it is already open. When no captcha is needed, it shows a tip and treats
     * the post as successful. Every other code becomes a BiliApiException and is passed with
     * response.data to handleError.
     */
    private void handleResponse(@Nullable GeneralResponse<BiliCommentAddResult> response, PostRequest request) {
        if (!active || activity == null || response == null) {
            return;
        }
        final int code = response.code;
        if (code == 0) {
            onPostSuccess(request, response);
        } else if (code == 12015 && response.data != null) {
            if (response.data.need_captcha) {
                if (captchaDialog != null) {
                    boolean captchaShowing = captchaDialog.getDialog() != null && captchaDialog.getDialog().isShowing();
                    if (captchaShowing) {
                        captchaDialog.showMismatch();
                        captchaDialog.setCaptchaUrl(response.data.url);
                    } else {
                        captchaDialog.show(activity.getSupportFragmentManager(), "CommentCaptchaFragment");
                        captchaDialog.setCaptchaUrl(response.data.url);
                    }
                }
            } else {
                ToastHelper.showShort(getApplication(), R.string.comment2_tip_no_need_captcha);
                onPostSuccess(request, response);
            }
        } else {
            BiliApiException exception = new BiliApiException(code, response.message);
            handleError(exception, response.data, request);
        }
    }

    /**
     * Builds the new comment from account info and response data, then notifies the listeners. The
     * captcha dialog closes even when paused or when data is missing, and in those cases nothing
     * else happens. Gender defaults to the secret string; sex 1 picks male and sex 2 picks female.
     */
    private void onPostSuccess(PostRequest request, @Nullable GeneralResponse<BiliCommentAddResult> response) {
        dismissCaptchaDialog();
        if (!active || response == null || response.data == null) {
            return;
        }
        BiliComment newComment = new BiliComment();

        newComment.mMember = new BiliComment.Member();
        AccountInfo accountInfo = BiliAccount.getInstance(getApplication()).getAccountInfo2();
        String genderTxt = activity.getString(R.string.comment2_sex_secret);
        if (accountInfo != null) {
            int sex = accountInfo.getSex();
            if (sex == 1) {
                genderTxt = activity.getResources().getString(R.string.comment2_sex_male);
            } else if (sex == 2) {
                genderTxt = activity.getResources().getString(R.string.comment2_sex_female);
            }
            BiliLevelInfo currentLevelInfo = new BiliLevelInfo();
            currentLevelInfo.currentLevel = accountInfo.getLevel();
            newComment.mMember.mLevelInfo = currentLevelInfo;

            newComment.mMember.mFace = accountInfo.getAvatar();
            newComment.mMember.mNick = accountInfo.getUserName();
            newComment.mMid = accountInfo.getMid();
            VipUserInfo vipUserInfo = accountInfo.getVipInfo();
            if (vipUserInfo != null) {
                VipExtraUserInfo vipInfo = new VipExtraUserInfo();
                vipInfo.vipType = vipUserInfo.getVipType();
                vipInfo.vipStatus = vipUserInfo.getVipStatus();
                vipInfo.endTime = vipUserInfo.getEndTime();
                vipInfo.themeType = vipUserInfo.getThemeType();
                // The VIP label is copied only for an effective VIP.
                if (vipUserInfo.isEffectiveVip()) {
                    vipInfo.label = vipUserInfo.getLabel();
                }
                newComment.mMember.vipInfo = vipInfo;
            }
            if (accountInfo.getPendantInfo() != null) {
                String pendantImage = accountInfo.getPendantInfo().getImage();
                if (!TextUtils.isEmpty(pendantImage)) {
                    BiliPendant pendant = new BiliPendant();
                    pendant.image = pendantImage;
                    newComment.mMember.pendant = pendant;
                }
            }
        }
        newComment.mMember.mGender = genderTxt;

        newComment.mContent = new BiliComment.Content();
        String msg = request.content;
        // Replace the vote title with the vote tag
        if (request.voteId > 0 && !TextUtils.isEmpty(msg) && msg.contains(VoteUtils.addInvisiblePrefix(request.voteTitle))) {
            msg = msg.replace(VoteUtils.addInvisiblePrefix(request.voteTitle), VoteUtils.buildVoteTag(request.voteId));
        }
        // The message is formatted with the emotes returned by the server.
        newComment.mContent.mMsg = EmoteTextFormatter.format(getApplication(), msg, response.data.emote);
        newComment.mContent.mVote = new BiliComment.Vote();
        newComment.mContent.mVote.id = request.voteId;
        newComment.mContent.mVote.title = request.voteTitle;
        newComment.mContent.emote = response.data.emote;

        newComment.mOid = oid;
        newComment.mType = type;
        // A server rpid of 0 is stored as -1.
        newComment.mRpId = (response.data.rpid == 0) ? -1 : response.data.rpid;
        newComment.mRootId = request.rootId;
        newComment.mParentId = request.parentId;
        // Server-synced time, or local time when none is available, divided by 1000.
        newComment.mPubTimeMs = ClockSync.getServerTimeOrLocal() / 1000;
        // 1 when the context is a reply context, otherwise 0.
        newComment.mAssistant = commentContext.isReply() ? 1 : 0;
        newComment.mDialog = response.data.dialog;

        // When forwarding, the dynamic callback shows the success toast instead, so it appears
        // only once.
        if (!request.forwardToDynamic) {
            ToastHelper.showShort(getApplication(),
                    getStringRes(R.string.comment2_post_result_tip_send_success));
        }
        if (resultListener != null) {
            resultListener.addReply(newComment);
        }
        if (callback != null) {
            callback.onCommentPosted(newComment, request);
        }
        // replyId here is the thread oid, and avId comes from the context's getTimestamp.
        if (request.forwardToDynamic && commentContext != null) {
            int shareType = commentContext.getSourceType();
            int repostType = commentContext.getMode();
            long avId = commentContext.getTimestamp();
            long replyId = oid;

            String dynamicMsg = newComment.mContent.mMsg;
            String extra = "";
            String ctrl = "";
            // The vote goes into the dynamic only when the vote id found in the formatted message
            // equals the request's id. Its extras JSON is read, the first vote-pattern match is
            // replaced by the prefixed title, and a ctrl JSON is built. quoteReplacement keeps
            // characters such as $ and backslash in the title literal.
            if (request.voteId > 0 && !TextUtils.isEmpty(request.voteTitle) && request.voteId == VoteUtils.extractVoteId(dynamicMsg)) {
                String vote = VoteUtils.addInvisiblePrefix(request.voteTitle);
                extra = VoteUtils.findVoteExtrasJson(dynamicMsg, vote.length());
                dynamicMsg = dynamicMsg.replaceFirst(VoteUtils.getVotePatternSource(), Matcher.quoteReplacement(vote));
                ctrl = VoteUtils.buildVoteCtrlJson(request.voteTitle, request.voteId, extra);
            }
            BiliDynamicSender.sendDynamic(activity, type, shareType, repostType, avId, newComment.mMid, replyId,
                    dynamicMsg, extra, ctrl, new ApiCallback<BiliDynamicSender.ResultData>() {
                        @Override
                        public void onSuccess(@Nullable BiliDynamicSender.ResultData data) {
                            ToastHelper.showShort(getApplication(),
                                    getStringRes(R.string.comment2_post_result_tip_send_success));
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (t instanceof BiliApiException) {
                                BiliApiException be = (BiliApiException) t;
                                if (TextUtils.isEmpty(be.getMessage())) {
                                    String errMsg = getStringRes(R.string.comment2_post_result_tip_sync_failed);
                                    ToastHelper.showShort(getApplication(), getStringRes(R.string.comment2_post_result_tip_send_success_and_err_message, errMsg));
                                } else {
                                    ToastHelper.showShort(getApplication(), getStringRes(R.string.comment2_post_result_tip_send_success_and_err_message, be.getMessage()));
                                }
                            } else {
                                String errMsg = getStringRes(R.string.comment2_post_result_tip_sync_failed);
                                ToastHelper.showShort(getApplication(), getStringRes(R.string.comment2_post_result_tip_send_success_and_err_message, errMsg));
                            }
                        }
                    });
        }
        // The event report sends the type, oid, new reply id and encoded topic description.
        if(request.forwardToDynamic){
            //记录infoeyes事件
            InfoEyesManager.getInstance().report(false,  "000225", "reply_dtrepost_click", "click", String.valueOf(request.type), String.valueOf(request.oid),String.valueOf(newComment.mRpId), Uri.encode(request.topicsDesc));
        }
    }


    /**
     * Creates the dialog only once. Confirming with non-empty text hides the keyboard, shows the
     * verifying state, stores the text as captchaUrl on pendingRequest and resubmits it. Empty
     * text is ignored and the dialog stays open; cancel dismisses it allowing state loss.
     */
    private void initCaptchaDialog() {
        if (captchaDialog == null) {
            captchaDialog = new TextCaptchaDialog();
            captchaDialog.setListener((dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String captcha = dialog.getInputText();
                    if (!TextUtils.isEmpty(captcha)) {
                        KeyboardUtils2.hideSoftInput(activity, dialog.getView(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        dialog.showVerifying();
                        pendingRequest.captchaUrl = captcha;
                        doPost(pendingRequest);
                    }
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismissAllowingStateLoss();
                }
            });
        }
    }

    private void dismissCaptchaDialog() {
        if (captchaDialog != null && captchaDialog.getDialog() != null && captchaDialog.getDialog().isShowing()) {
            captchaDialog.dismiss();
        }
    }

    /**
     * Rejects empty text, and text of 1000 characters or more, each with its own toast: 999
     * characters pass and 1000 fail.
     */
    private boolean checkInput(@NonNull Editable s) {
        boolean passed = false;
        if (s.length() == 0) {
            ToastHelper.showShort(getApplication(), R.string.comment2_post_tip_empty_input);
        } else {
            final int MAX_INPUT_LEN = 1000;
            if (s.length() >= MAX_INPUT_LEN) {
                ToastHelper.showShort(getApplication(), R.string.comment2_post_input_limit);
            } else {
                passed = true;
            }
        }
        return passed;
    }

    public void setResultListener(CommentPostListener listener) {
        this.resultListener = listener;
    }

    /**
     * These helpers and getApplication read from activity and need it to be non-null.
     */
    private String getStringRes(@StringRes int resId) {
        return activity.getString(resId);
    }

    private String getStringRes(@StringRes int resId, Object... formatArgs) {
        return activity.getString(resId, formatArgs);
    }

    private Application getApplication() {
        return activity.getApplication();
    }
}
