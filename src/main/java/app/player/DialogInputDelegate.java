/*
 * Implements the input delegate as a placeholder bar docked at the bottom of a FrameLayout, plus a
 * CommentInputDialog created on first need that holds the real input bar. Tapping the placeholder
 * calls setInputVisible, which creates the popup if needed and applies the sent, focus and panel
 * listeners to its bar. Listeners and the host fragment set earlier are kept in fields and applied
 * when ensurePopup builds the popup. The emoticon badge is fetched once per popup. While it is
 * active, the next panel show hides the badge and clears it through EmoticonPayApi.
 */
package app.player;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar.OnInputFocusChangeListener;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar.OnSentListener;
import com.bilibili.app.comm.comment2.input.view.CommentInputBar.PanelVisibilityListener;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.input.view.CommentInputDialog;
import com.bilibili.app.comm.comment2.input.view.FakeInputBar;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.emoticon.model.EmoticonBadgeStatus;
import com.bilibili.app.comm.emoticon.model.EmoticonPayApi;
import com.bilibili.okretro.ApiCallback;

class DialogInputDelegate implements CommentInputDelegate {

    private Context context;
    @Nullable
    private CommentContext commentContext;
    private CommentInputConfig config;
    private Fragment parentFragment;

    /**
     * Stays null until attachTo or setInputVisible calls ensurePopup, and getInputBar returns null
     * until then.
     */
    @Nullable
    private CommentInputDialog inputPopup;
    /**
     * Set only when attachTo gets a FrameLayout. Otherwise the hint methods find it null and skip
     * it.
     */
    private FakeInputBar inputView;

    private OnSentListener sentListener;
    private OnInputFocusChangeListener focusListener;
    private CommentInputCallback textListener;
    private CommentInputCallback secondaryTextListener;
    /**
     * Becomes true when fetchEmoticonBadge reports an active badge, and returns to false once
     * keyboardListener has cleared the badge.
     */
    private boolean badgeActive = false;

    public DialogInputDelegate(Context context,
                               CommentContext commentContext,
                               CommentInputConfig config) {
        this.context = context;
        this.commentContext = commentContext;
        this.config = config;
    }

    /**
     * Stored so that setInputVisible can apply it again to the popup's bar. Before the popup
     * exists, only the field is set.
     */
    @Override
    public void setSentListener(OnSentListener listener) {
        this.sentListener = listener;
        CommentInputBar bar = getInputBar();
        if (bar != null) {
            bar.setOnSentListener(listener);
        }
    }

    @Override
    public void setFocusListener(OnInputFocusChangeListener listener) {
        this.focusListener = listener;
        CommentInputBar bar = getInputBar();
        if (bar != null) {
            bar.setOnInputFocusChangeListener(listener);
        }
    }

    /**
     * The text callback goes to the dialog through setInputCallback, and the secondary callback
     * through setSendCallback.
     */
    @Override
    public void setTextListener(CommentInputCallback listener) {
        this.textListener = listener;
        if (inputPopup != null) {
            inputPopup.setInputCallback(listener);
        }
    }

    @Override
    public void setSecondaryTextListener(CommentInputCallback listener) {
        this.secondaryTextListener = listener;
        if (inputPopup != null) {
            inputPopup.setSendCallback(listener);
        }
    }

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        if (inputPopup != null) {
            inputPopup.dismiss();
        }
    }

    /**
     * A container that is not a FrameLayout is ignored, so neither a placeholder nor a popup is
     * created.
     */
    @Override
    public void attachTo(ViewGroup view) {
        if (view instanceof FrameLayout) {
            inputView = new FakeInputBar(context);
            FrameLayout.LayoutParams lp
                    = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            inputView.setLayoutParams(lp);
            view.addView(inputView);
            inputView.setOnInputBarClickListener(inputViewListener);
            // Builds the popup now, which links it to the new placeholder and starts the badge
            // fetch.
            ensurePopup();
        }
    }

    /**
     * An emoticon click opens the popup with true and a tap on the text field opens it with false;
     * showAndSyncFollowing receives that flag.
     */
    private FakeInputBar.InputBarListener inputViewListener
            = new FakeInputBar.InputBarListener() {
        @Override
        public void onEmotionClick() {
            setInputVisible(true);
        }

        @Override
        public void onInputClick() {
            setInputVisible(false);
        }
    };

    /**
     * Acts only on the first panel show while the badge is active. It hides the badge on the
     * placeholder, calls hideKeyboard on the popup and clears the badge through the API. Later
     * shows do nothing until a new fetch marks the badge active again.
     */
    private PanelVisibilityListener keyboardListener = new PanelVisibilityListener() {
        @Override
        public void onPanelVisibilityChanged(boolean shown) {
            if (shown && badgeActive) {
                if (inputView != null) {
                    inputView.hideBadge();
                }
                if (inputPopup != null) {
                    inputPopup.hideKeyboard();
                }
                clearEmoticonBadge(context);
                badgeActive = false;
            }
        }
    };

    private void fetchEmoticonBadge(Context context) {
        // Called with the arguments "reply" and false. Errors are ignored and leave badgeActive
        // false.
        EmoticonPayApi.fetchBadge(
                context,
                "reply",
                false,
                new ApiCallback<EmoticonBadgeStatus>() {
                    @Override
                    public void onError(Throwable t) {
                        // ignore
                    }

                    @Override
                    public void onSuccess(@Nullable EmoticonBadgeStatus data) {
                        // A null or inactive status changes nothing.
                        if (data != null && data.active) {
                            badgeActive = true;
                            if (inputView != null) {
                                inputView.showBadge();
                            }
                            if (inputPopup != null) {
                                inputPopup.showKeyboard();
                            }
                        }
                    }
                });
    }

    private void clearEmoticonBadge(Context context) {
        // No callback is passed, so the outcome of the clear is not observed. The caller resets
        // badgeActive either way.
        EmoticonPayApi.clearBadge(
                context,
                "reply",
                false,
                null);
    }

    @Override
    public void setInputVisible(boolean visible) {
        // Builds the popup if it is missing, so this also works before attachTo, though no
        // placeholder is linked in that case.
        ensurePopup();
        if (inputPopup != null) {
            inputPopup.showAndSyncFollowing(visible);
        }
        CommentInputBar bar = getInputBar();
        if (bar != null) {
            bar.setOnSentListener(sentListener);
            bar.setOnInputFocusChangeListener(focusListener);
            // Applied each time because the bar exists only inside the popup. dismiss removes the
            // panel listener again.
            bar.addPanelListener(keyboardListener);
        }
    }

    private void ensurePopup() {
        if (inputPopup == null) {
            // Panel type 2 when the emoticon flag is set, otherwise 1; InlineInputDelegate uses
            // the same mapping.
            int panel = config.emoticonPanelEnabled ? 2 : 1;
            inputPopup = new CommentInputDialog(
                    context, panel, config.syncFollowing);
            inputPopup.setInputCallback(textListener);
            inputPopup.setSendCallback(secondaryTextListener);
            inputPopup.setHostFragment(parentFragment);
            // Runs once per popup, because only this branch creates the popup.
            fetchEmoticonBadge(context);
        }
        // The context and placeholder are refreshed on every call, so a later attachTo links its
        // new placeholder to the existing popup.
        inputPopup.setCommentContext(commentContext);
        inputPopup.setFakeInputBar(inputView);
    }

    @Nullable
    @Override
    public CommentInputBar getInputBar() {
        return inputPopup == null ? null : inputPopup.getInputBar();
    }

    @Override
    public void dismiss() {
        // Closes the dialog, hides its input bar and removes the panel listener. The popup object
        // is kept, so the next setInputVisible reuses it.
        if (inputPopup != null) {
            inputPopup.dismiss();
            inputPopup.hideInputBar();
            CommentInputBar bar = getInputBar();
            if (bar != null) {
                bar.removePanelListener(keyboardListener);
            }
        }
    }

    @Override
    public void setParentFragment(Fragment fragment) {
        this.parentFragment = fragment;
        if (inputPopup != null) {
            inputPopup.setHostFragment(fragment);
        }
    }

    /**
     * The hint methods change only the placeholder; the popup's bar is not touched.
     */
    @Override
    public void showUpperPrivacyHint() {
        if (inputView != null) {
            inputView.disableWithHint(
                    context.getString(R.string.comment2_input_hint_upper_privacy));
        }
    }

    @Override
    public void showUserPrivacyHint() {
        if (inputView != null) {
            inputView.disableWithHint(
                    context.getString(R.string.comment2_input_hint_user_privacy));
        }
    }

    @Override
    public void showForbiddenHint() {
        if (inputView != null) {
            inputView
                    .disableWithHint(context.getString(R.string.comment2_input_hint_forbidden));
        }
    }

    @Override
    public void setHint(String hint) {
        if (inputView != null) {
            inputView.disableWithHint(hint);
        }
    }

    /**
     * Calls only enableWithDefaultHint on the placeholder; the popup's bar is not touched.
     */
    @Override
    public void clearText() {
        if (inputView != null) {
            inputView.enableWithDefaultHint();
        }
    }

    /**
     * Writes to both the placeholder and the popup's bar. The caret moves to the end when the text
     * is non-empty; for example, "abc" puts it at index 3.
     */
    @Override
    public void setText(CharSequence text) {
        if (inputView != null) {
            inputView.setText(text);
        }
        if (getInputBar() != null) {
            getInputBar().setText(text);
            if (!TextUtils.isEmpty(text)) {
                getInputBar().setSelection(text.length());
            }
        }
    }

    /**
     * The placeholder's text is returned whenever the placeholder exists. The popup's bar is read
     * only when there is no placeholder, and the result is null when neither exists.
     */
    @Override
    public CharSequence getText() {
        return inputView != null ? inputView.getText() :
                getInputBar() != null ? getInputBar().getText() : null;
    }
}
