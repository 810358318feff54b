/*
 * Builds a chat-style input bar from an inflated layout that holds an edit field, a send button,
 * an emoticon button and an emoticon panel, and it coordinates the soft keyboard with that panel.
 * Every constructor calls initViews, which inflates and attaches the layout and then calls
 * setupViews to bind the views and their click handlers. Subclasses extend setupViews and must
 * supply toggleEmoticonPanel. Pressing send hides the panel and hands the current text to the
 * SendCallback set by the host.
 */
package com.bilibili.bplus.privateletter.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import base.R;

import com.bilibili.magicasakura.widgets.TintImageView;

public abstract class BaseInputBar extends FrameLayout {
    protected TintImageView emotionButton;
    protected EditText editText;
    protected View sendButton;

    protected LinearLayout rootLayout;
    protected FrameLayout emoticonPanel;
    protected View inputLayout;

    protected InputMethodManager inputMethodManager;
    protected SendCallback sendCallback;
    protected FragmentActivity activity;
    protected int panelState = -1;
    private Runnable showPanelTask = new Runnable() {

        @Override
        public void run() {
            emoticonPanel.setVisibility(VISIBLE);
        }
    };

    public BaseInputBar(Context context) {
        super(context);
        initViews(context);
    }

    public BaseInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseInputBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * This runs from the superclass constructor, so an override, or the setupViews it calls, sees
     * subclass fields before their initializers have run. The layout is inflated with attachToRoot
     * false and then added, so every later lookup goes through rootLayout.
     */
    protected void initViews(Context context) {
        setFocusableInTouchMode(true);
        inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.comment_layout_input_bar, this, false);
        inputLayout = rootLayout.findViewById(R.id.input_layout);
        this.addView(rootLayout);
        setupViews(context);
    }

    protected void setupViews(Context context) {
        sendButton = rootLayout.findViewById(R.id.send);
        emoticonPanel = (FrameLayout) rootLayout.findViewById(R.id.emoticon_panel);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden and the icon reset before the callback, so the callback
                // always runs with the panel closed.
                dismissEmoticonPanel();
                if (sendCallback != null) {
                    sendCallback.onSend(getText());
                }
            }
        });

        emotionButton = (TintImageView) rootLayout.findViewById(R.id.emotion);
        emotionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmoticonPanel();
            }
        });

        editText = (EditText) rootLayout.findViewById(R.id.edit);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboard();
                }
            }
        });

        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
    }

    protected abstract void toggleEmoticonPanel();

    /**
     * Returns true only when the panel was showing and got hidden; the icon is reset in both
     * cases.
     */
    protected boolean dismissEmoticonPanel() {
        boolean toggled = false;
        // isShown is also false when any ancestor is not visible, so a panel inside a hidden bar
        // counts as not shown.
        if (isEmoticonPanelShown()) {
            hideEmoticonPanel();
            toggled = true;
        }
        resetEmoticonIcon();
        return toggled;
    }

    protected void resetEmoticonIcon() {
        emotionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_emoji));
        emotionButton.setImageTintList(R.color.gray_dark);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Clearing focus when the bar becomes visible means the next tap focuses the field again
        // and triggers showKeyboard through the focus listener. editText is checked because it is
        // assigned only in setupViews.
        if (visibility == VISIBLE) {
            if (editText != null) {
                editText.clearFocus();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each child is disabled and made unclickable itself, since disabling the FrameLayout
        // alone does not stop clicks on its children.
        editText.setEnabled(enabled);
        editText.setClickable(enabled);
        sendButton.setEnabled(enabled);
        sendButton.setClickable(enabled);
        emotionButton.setEnabled(enabled);
        emotionButton.setClickable(enabled);
        super.setEnabled(enabled);
    }

    public void insertText(CharSequence text) {
        // Inserts at offset 0, the start of the text, not at the cursor.
        editText.getText().insert(0, text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, null);
    }

    protected void showKeyboard() {
        inputMethodManager.showSoftInput(editText, 0, null);
    }

    public boolean isEmoticonPanelShown() {
        return emoticonPanel.isShown();
    }

    public void hideEmoticonPanel() {
        if (emoticonPanel.getVisibility() == VISIBLE) {
            emoticonPanel.setVisibility(GONE);
        }
    }

    public void showEmoticonPanelDelayed() {
        // Posts showPanelTask on this view's handler after 80 ms; the panel stays gone until the
        // delay passes, and repeated calls each post the task again.
        postDelayed(showPanelTask, 80);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public interface SendCallback {
        void onSend(Editable text);
    }
}
