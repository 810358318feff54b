/*
 * The shared contract for the two input styles, a popup dialog behind a placeholder bar and an
 * inline input bar, so CommentInputManager can drive either one the same way. Listeners and the
 * parent fragment may be set before attachTo. The implementations store them and apply them once
 * their views exist, and getInputBar may return null until then.
 */
package app.player;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.bilibili.app.comm.comment2.input.view.CommentInputBar;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;

public interface CommentInputDelegate {
    void setFocusListener(CommentInputBar.OnInputFocusChangeListener listener);

    void setSentListener(CommentInputBar.OnSentListener listener);

    void setTextListener(CommentInputCallback listener);

    void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request);

    void attachTo(ViewGroup inputWrapper);

    void setParentFragment(Fragment fragment);

    void setText(CharSequence text);

    CharSequence getText();

    void showUpperPrivacyHint();

    void showUserPrivacyHint();

    void showForbiddenHint();

    void setHint(String hint);

    void clearText();

    void setInputVisible(boolean visible);

    CommentInputBar getInputBar();

    void setSecondaryTextListener(CommentInputCallback listener);

    void dismiss();
}
