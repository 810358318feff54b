/*
 * Connects a comment input UI to a CommentPoster. It picks a dialog-based or an inline delegate
 * from CommentContext.isEnabled, forwards view calls to that delegate, and routes each sent
 * message to CommentPoster.send. As the poster's PostCallback it resets the input bar after a post
 * and then lets the delegate react. It also chooses which hint or disabled state the input shows
 * from the context flags. When a result for request code 2001 arrives, it inserts or replaces a
 * vote span in the input.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MessageVoteSpan;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.VoteUtils;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;

public final class CommentInputManager implements CommentPoster.PostCallback {
    private Context context;
    private CommentContext commentContext;
    private CommentInputDelegate inputDelegate;
    /**
     * Receives every SendData from the input bar through sentListener.
     */
    private CommentPoster commentController;

    public CommentInputManager(Context context,
                               CommentContext commentContext,
                               CommentInputConfig config, CommentPoster poster) {
        this.context = context;
        this.commentContext = commentContext;
        // The delegate is chosen only here, so a later change in the context does not switch it.
        if (this.commentContext.isEnabled()) {
            this.inputDelegate = new DialogInputDelegate(context, this.commentContext, config);
        } else {
            this.inputDelegate = new InlineInputDelegate(context, this.commentContext, config);
        }
        this.commentController = poster;
        // sentListener is already set at this point because field initializers run before the
        // constructor body. The delegates apply it again when their bar is created, so sends are
        // routed even though no bar exists yet.
        this.inputDelegate.setSentListener(sentListener);

    }

    private CommentInputBar.OnSentListener sentListener = new CommentInputBar.OnSentListener() {
        @Override
        public void onSent(CommentInputBar.SendData data) {
            commentController.send(data);
        }
    };

    public void setFragment(Fragment fragment) {
        inputDelegate.setParentFragment(fragment);
    }

    public void attachTo(ViewGroup group) {
        inputDelegate.attachTo(group);
    }

    public void setText(CharSequence text) {
        inputDelegate.setText(text);
    }

    public CharSequence getText() {
        return inputDelegate.getText();
    }

    public void showUpperPrivacyHint() {
        setText("");
        inputDelegate.showUpperPrivacyHint();
    }

    public void showUserPrivacyHint() {
        setText("");
        inputDelegate.showUserPrivacyHint();
    }

    public void setHint(String hint) {
        setText("");
        inputDelegate.setHint(hint);
    }

    public void clearInput() {
        inputDelegate.clearText();
    }

    public void showForbiddenHint() {
        setText("");
        inputDelegate.showForbiddenHint();
    }

    /**
     * When the context is deletable, the input is not opened and only a short read-only toast
     * appears.
     */
    public void setInputVisible(boolean visible) {
        if (commentContext.isDeletable()) {
            ToastHelper.showShort(context, R.string.comment2_input_hint_read_only);
        } else {
            inputDelegate.setInputVisible(visible);
        }
    }

    public void dismissInput() {
        if (inputDelegate != null) {
            inputDelegate.dismiss();
        }
    }

    public CommentInputBar getInputBar() {
        return inputDelegate.getInputBar();
    }

    /**
     * Resets the bar first. The dialog delegate then closes its popup, while the inline delegate
     * does nothing.
     */
    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        CommentInputBar bar = getInputBar();
        if (bar!=null) {
            bar.reset();
        }
        inputDelegate.onCommentPosted(comment, request);
    }

    public void setFocusListener(CommentInputBar.OnInputFocusChangeListener focusListener) {
        inputDelegate.setFocusListener(focusListener);
    }

    /**
     * Opens the input with false, which shows the popup for the dialog delegate and starts the
     * panel for the inline one, then sets the secondary callback. If the context is deletable,
     * only the toast appears, but the callback is still set.
     */
    public void openInput(CommentInputCallback secondaryTextListener) {
        setInputVisible(false);
        setSecondaryTextListener(secondaryTextListener);
    }

    public void setTextListener(CommentInputCallback listener) {
        if (inputDelegate != null) {
            inputDelegate.setTextListener(listener);
        }
    }

    public void setSecondaryTextListener(CommentInputCallback secondaryTextListener) {
        if (inputDelegate != null) {
            inputDelegate.setSecondaryTextListener(secondaryTextListener);
        }
    }

    /**
     * The checks run in order and the first match wins: deletable, pinned, forbidden, notExists,
     * hot, and otherwise the input is enabled again. For example, forbidden=true with a pinned
     * context shows the upper privacy hint, not the forbidden hint.
     */
    public void updateHintState(boolean forbidden, boolean notExists) {
        if (commentContext.isDeletable()) {
            setHint(context.getString(R.string.comment2_input_hint_read_only));
        } else if (commentContext.isPinned()) {
            showUpperPrivacyHint();
        } else if (forbidden) {
            showForbiddenHint();
        } else if (notExists) {
            setHint(context.getString(
                    R.string.comment2_input_hint_not_exists));
        } else if (commentContext.isHot()) {
            // For hot contexts, the context's extra string becomes the hint.
            setHint(commentContext.getExtra());
        } else {
            clearInput();
        }
    }

    /**
     * Handles only request 2001 with RESULT_OK and non-null data. The voteInfo extra is parsed as
     * JSON for vote_id and title.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == 2001
                && data != null) {
            // Any exception in this block, for example from JSON parsing, goes to
            // ErrorReporter2.report instead of propagating.
            try {
                String vote = data.getStringExtra("voteInfo");
                JSONObject voteJson = JSONObject.parseObject(vote);
                long voteId = voteJson.getLong("vote_id");
                String voteName = voteJson.getString("title");

                // A zero id or an empty title leaves the input unchanged.
                if (voteId != 0 && !TextUtils.isEmpty(voteName) && getInputBar() != null) {
                    Editable editable = getInputBar().getText();
                    if (editable != null) {
                        // There are three cases. Non-empty text that holds a vote span has its
                        // first span replaced; non-empty text without one gets the vote inserted
                        // at the cursor; empty text gets it appended.
                        if (!TextUtils.isEmpty(editable.toString())) {
                            MessageVoteSpan[] spans = editable.getSpans(0, editable.length(),
                                    MessageVoteSpan.class);
                            // Only the first span is replaced. For example, a span covering
                            // characters 5 to 12 is removed, those 7 characters are deleted, and
                            // the new vote text is inserted at index 5.
                            if (spans != null && spans.length > 0) {
                                MessageVoteSpan span = spans[0];
                                int spanStart = editable.getSpanStart(span);
                                int spanEnd = editable.getSpanEnd(span);
                                editable.removeSpan(span);
                                editable.delete(spanStart, spanEnd);
                                editable.insert(spanStart,
                                        VoteUtils.createVoteSpanText(
                                                context,
                                                voteName,
                                                voteId,
                                                VoteUtils.getVoteIconRes()
                                        ));
                            } else {
                                // The vote text goes in at the selection start read here.
                                int cursorIndex = getInputBar().getSelectionStart();
                                getInputBar().insertText(
                                        VoteUtils.createVoteSpanText(
                                                context,
                                                voteName,
                                                voteId,
                                                VoteUtils.getVoteIconRes()), cursorIndex);
                            }
                        } else {
                            getInputBar().appendText(
                                    VoteUtils.createVoteSpanText(
                                            context,
                                            voteName,
                                            voteId,
                                            VoteUtils.getVoteIconRes()));
                        }
                    }
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }

}
