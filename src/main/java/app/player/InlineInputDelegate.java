/*
 * Implements the input delegate with a single CommentInputBar placed directly at the bottom of a
 * FrameLayout. Listeners, callbacks and the parent fragment may be set before attachTo. They are
 * kept in fields and applied when attachTo builds the bar, and applied straight away after that.
 * Until attachTo has run with a FrameLayout, every call does nothing and getInputBar returns null.
 * There is no popup, so onCommentPosted and dismiss are empty.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar.OnInputFocusChangeListener;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar.OnSentListener;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;

class InlineInputDelegate implements CommentInputDelegate {
    private Context context;
    private CommentContext commentContext;
    private CommentInputConfig config;
    private Fragment parentFragment;

    /**
     * Created only by attachTo. A second attachTo builds and adds another bar, and this field then
     * refers to the newest one.
     */
    @Nullable
    private CommentInputBar inputBar;

    private OnSentListener sentListener;
    private OnInputFocusChangeListener focusListener;
    private CommentInputCallback textListener;
    private CommentInputCallback secondaryTextListener;

    public InlineInputDelegate(Context context,
                               CommentContext commentContext,
                               CommentInputConfig config) {
        this.context = context;
        this.commentContext = commentContext;
        this.config = config;
    }

    @Override
    public void setSentListener(OnSentListener listener) {
        this.sentListener = listener;
        if (inputBar != null) {
            inputBar.setOnSentListener(listener);
        }
    }

    @Override
    public void setFocusListener(OnInputFocusChangeListener listener) {
        this.focusListener = listener;
        if (inputBar != null) {
            inputBar.setOnInputFocusChangeListener(this.focusListener);
        }
    }

    @Override
    public void setTextListener(CommentInputCallback listener) {
        this.textListener = listener;
        if (inputBar != null) {
            // The text callback maps to the bar's primary target and the secondary callback to its
            // secondary target.
            inputBar.setPrimaryTarget(listener);
        }
    }

    @Override
    public void setSecondaryTextListener(CommentInputCallback listener) {
        this.secondaryTextListener = listener;
        if (inputBar != null) {
            inputBar.setSecondaryTarget(listener);
        }
    }

    /**
     * CommentInputManager has already reset the bar before calling this.
     */
    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {

    }

    @Override
    public void attachTo(ViewGroup view) {
        // A container that is not a FrameLayout is ignored, and the bar stays null.
        if (view instanceof FrameLayout) {
            // 2 when the emoticon flag is set, otherwise 1. The same value goes to both the
            // constructor and setEmoticonPanelType.
            int panel = config.emoticonPanelEnabled ? 2 : 1;
            inputBar = new CommentInputBar(context, panel);
            FrameLayout.LayoutParams lp
                    = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            inputBar.setLayoutParams(lp);
            inputBar.setEmoticonPanelType(panel);
            inputBar.setShowSyncFollowing(config.syncFollowing);
            // Stored state is applied to the bar before and after it is added. parentFragment may
            // still be null here; setParentFragment then attaches the fragment later.
            inputBar.setCommentContext(commentContext);
            inputBar.setPrimaryTarget(textListener);
            inputBar.setSecondaryTarget(secondaryTextListener);
            view.addView(inputBar);
            inputBar.setOnSentListener(sentListener);
            inputBar.setOnInputFocusChangeListener(focusListener);
            inputBar.attachFragment(parentFragment);
        }
    }

    @Override
    public void setParentFragment(Fragment fragment) {
        this.parentFragment = fragment;
        if (inputBar != null) {
            inputBar.attachFragment(fragment);
        }
    }

    @Override
    public void setText(CharSequence text) {
        if (inputBar != null) {
            inputBar.setText(text);
        }
    }

    @Override
    public CharSequence getText() {
        return inputBar != null ? inputBar.getText() : null;
    }

    @Override
    public void showUpperPrivacyHint() {
        if (inputBar != null) {
            inputBar.disableWithHint(
                    context.getString(R.string.comment2_input_hint_upper_privacy));
        }
    }

    @Override
    public void showUserPrivacyHint() {
        if (inputBar != null) {
            inputBar.disableWithHint(
                    context.getString(R.string.comment2_input_hint_user_privacy));
        }
    }

    @Override
    public void showForbiddenHint() {
        if (inputBar != null) {
            inputBar
                    .disableWithHint(context.getString(R.string.comment2_input_hint_forbidden));
        }
    }

    @Override
    public void setHint(String hint) {
        if (inputBar != null) {
            inputBar.disableWithHint(hint);
        }
    }

    /**
     * Only calls enableInput on the bar.
     */
    @Override
    public void clearText() {
        if (inputBar != null) {
            inputBar.enableInput();
        }
    }

    /**
     * true calls startInput and false calls startPanel. CommentInputManager.openInput passes
     * false.
     */
    @Override
    public void setInputVisible(boolean visible) {
        if (inputBar != null) {
            if (visible) {
                inputBar.startInput();
            } else {
                inputBar.startPanel();
            }
        }
    }

    @Nullable
    @Override
    public CommentInputBar getInputBar() {
        return inputBar;
    }

    /**
     * Nothing to close, because the bar lives in the layout rather than in a popup.
     */
    @Override
    public void dismiss() {

    }
}
