/*
 * A text input bar view that inflates a layout holding an edit field, a send button, an emoticon
 * button and an emoticon panel, and keeps the soft keyboard and that panel in step. Each
 * constructor calls initViews, which inflates and attaches the layout and then calls setupViews to
 * look up the child views and attach their listeners. setupViews runs during superclass
 * construction, before any subclass field initializers, so overrides must call super first and
 * must not rely on their own fields. Tapping send closes the panel and hands the current text to
 * the SendCallback, if one is set. Subclasses decide how the emoticon button toggles the panel.
 */
package com.bilibili.upper.widget.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.R;

import com.bilibili.magicasakura.widgets.TintImageView;

public abstract class InputBarBase extends FrameLayout {

    protected FragmentActivity activity;
    protected LinearLayout rootLayout;
    protected View inputLayout;
    protected EditText editText;
    protected View sendButton;
    protected FrameLayout emoticonPanel;
    protected TintImageView emoticonButton;
    protected InputMethodManager inputMethodManager;
    protected SendCallback sendCallback;

    /**
     * Kept in a field so showEmoticonPanelDelayed posts the same Runnable instance each time.
     */
    private final Runnable showPanelTask = new Runnable() {
        @Override
        public void run() {
            emoticonPanel.setVisibility(View.VISIBLE);
        }
    };

    public InputBarBase(Context context) {
        super(context);

        initViews(context);
    }

    public InputBarBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public InputBarBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    protected void initViews(Context context) {
        // Lets the bar itself hold focus in touch mode.
        setFocusableInTouchMode(true);


        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflated with attachToRoot false and added below, so the layout params from the XML are
        // built against this view as parent.
        rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bili_app_layout_input_bar, this, false);
        inputLayout = rootLayout.findViewById(R.id.input_layout);

        addView(rootLayout);

        setupViews(context);
    }

    protected void setupViews(Context context) {
        sendButton = rootLayout.findViewById(R.id.send);
        emoticonPanel = (FrameLayout) rootLayout.findViewById(R.id.emoticon_panel);

        // The panel is dismissed before the callback, and the callback receives the edit field's
        // own Editable, not a snapshot of it.
        sendButton.setOnClickListener(v -> {
            dismissEmoticonPanel();
            if (sendCallback != null) {
                sendCallback.onSend(getText());
            }
        });

        emoticonButton = (TintImageView) rootLayout.findViewById(R.id.emotion);
        emoticonButton.setOnClickListener(view -> toggleEmoticonPanel());

        editText = (EditText) rootLayout.findViewById(R.id.edit);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard();
            }
        });
        // The focus listener fires only when focus changes, so this click listener is what raises
        // the keyboard on a tap into a field that already has focus.
        editText.setOnClickListener(v -> showKeyboard());
    }

    protected abstract void toggleEmoticonPanel();

    /**
     * Returns true only if the panel was visible and got hidden; the button icon and tint are
     * reset in either case.
     */
    protected boolean dismissEmoticonPanel() {
        boolean panelShown = false;
        if (isEmoticonPanelShown()) {
            hideEmoticonPanel();
            panelShown = true;
        }
        resetEmoticonButton();
        return panelShown;
    }

    protected void resetEmoticonButton() {
        emoticonButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_emoji));
        emoticonButton.setImageTintList(R.color.gray_dark);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // editText is null until setupViews has run, hence the check.
        if (visibility == View.VISIBLE && editText != null) {
            editText.clearFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Each child is switched on or off and made clickable or not, and only then the bar
        // itself.
        editText.setEnabled(enabled);
        editText.setClickable(enabled);
        sendButton.setEnabled(enabled);
        sendButton.setClickable(enabled);
        emoticonButton.setEnabled(enabled);
        emoticonButton.setClickable(enabled);
        super.setEnabled(enabled);
    }

    public void setHint(CharSequence hintText) {
        editText.setHint(hintText);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, null);
    }

    protected void showKeyboard() {
        inputMethodManager.showSoftInput(editText, 0, null);
    }

    public boolean isEmoticonPanelShown() {
        // isShown also needs every ancestor to be visible, unlike the plain visibility check in
        // hideEmoticonPanel.
        return emoticonPanel.isShown();
    }

    public void hideEmoticonPanel() {
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }
    }

    public void showEmoticonPanelDelayed() {
        // Posted on this view's handler; the panel becomes visible 80 ms later.
        postDelayed(showPanelTask, 80);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence content) {
        editText.setText(content);
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public void focusInput() {
        // Without focus, requestFocus triggers the focus listener, which shows the keyboard; with
        // focus already held there is no focus change, so the keyboard is shown after a 100 ms
        // post instead.
        if (!editText.hasFocus()) {
            editText.requestFocus();
        } else {
            editText.postDelayed(this::showKeyboard, 100);
        }
        // Places the cursor after the last character, e.g. at 3 for "abc".
        editText.setSelection(getText().length());
    }

    public interface SendCallback {
        void onSend(Editable editText);
    }
}
