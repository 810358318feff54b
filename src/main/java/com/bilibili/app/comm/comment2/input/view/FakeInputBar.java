/*
 * Provides a placeholder comment bar with an emoticon button, a clickable text field and a badge,
 * inflated into this LinearLayout. Taps on the button or the text are sent to an InputBarListener,
 * but only for a logged-in account; otherwise the login screen is opened. CommentInputDialog reads
 * its text on create and writes it back on dismiss. disableWithHint and enableWithDefaultHint
 * switch the enabled state together with the hint.
 */
package com.bilibili.app.comm.comment2.input.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources2;
import app.player.FollowingRouter;

import com.bilibili.lib.account.BiliAccount;

public final class FakeInputBar extends LinearLayout {
    private InputBarListener inputBarListener;

    private ImageView emotionButton;

    private TextView inputText;

    private ImageView badgeView;

    public FakeInputBar(Context context) {
        this(context, null);
    }

    public FakeInputBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FakeInputBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // Attached to this view, so the inflated children are laid out by this horizontal
        // LinearLayout.
        LayoutInflater.from(getContext())
                .inflate(AppResources2.LayoutIds.bili_app_layout_comment2_fake_input_bar, this, true);

        setClickable(true);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 50 dp converted by screen density and truncated, e.g. 150 px at density 3.
        setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));

        emotionButton = findViewById(AppResources2.Id.emotion);
        emotionButton.setOnClickListener(clickListener);
        inputText = findViewById(AppResources2.Id.input);
        inputText.setOnClickListener(clickListener);
        badgeView = findViewById(AppResources2.Id.emoticon_badge);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both the enabled and clickable states of the children follow the bar's own state.
        emotionButton.setEnabled(enabled);
        emotionButton.setClickable(enabled);
        inputText.setEnabled(enabled);
        inputText.setClickable(enabled);
        super.setEnabled(enabled);
    }

    public void disableWithHint(String text) {
        setEnabled(false);
        setHint(text);
    }

    public void enableWithDefaultHint() {
        // Acts only when the bar is disabled, so a custom hint on an enabled bar is kept.
        if (!inputText.isEnabled()) {
            setEnabled(true);
            setHint(AppResources2.StringResources.comment2_input_text_hint);
        }
    }

    public void setHint(@StringRes int textId) {
        setHint(getResources().getString(textId));
    }

    public void setHint(CharSequence text) {
        inputText.setHint(text);
    }

    public void setText(CharSequence text) {
        inputText.setText(text);
    }

    public CharSequence getText() {
        return inputText.getText();
    }

    public void setOnInputBarClickListener(InputBarListener listener) {
        this.inputBarListener = listener;
    }

    public void showBadge() {
        // If the badge view was not found, showBadge and hideBadge do nothing.
        if (badgeView != null) {
            badgeView.setVisibility(VISIBLE);
        }
    }

    public void hideBadge() {
        if (badgeView != null) {
            badgeView.setVisibility(GONE);
        }
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // The login check comes first; a logged-out tap opens login and never reaches the
            // listener.
            if (!BiliAccount.getInstance(context).isLoggedIn()) {
                FollowingRouter.openLogin(context);
                return;
            }

            if (inputBarListener != null) {
                // Compares view identity to decide which callback to run; with no listener set,
                // taps are ignored.
                if (view == emotionButton) {
                    inputBarListener.onEmotionClick();
                } else if (view == inputText) {
                    inputBarListener.onInputClick();
                }
            }
        }
    };

    public interface InputBarListener {
        void onEmotionClick();
        void onInputClick();
    }
}
