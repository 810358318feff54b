/*
 * Combines an edit field and a send button into a bar that hands typed text to one OnSendListener,
 * either from the button or from a keyboard action key. The constructors inflate the layout and
 * wire the views straight away. Focusing the field shows the soft keyboard through its focus
 * listener, and focusInput relies on that. The IME options stop the keyboard from switching to a
 * full-screen extracted editor.
 */
package tv.danmaku.biliplayer.context.controller.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.DensityUtils;
import app.player.KeyboardUtils;
import app.player.NeuronsEventReporter;
import app.player.PlayerRouting;
import common.R;

import tv.danmaku.biliplayer.features.danmaku.view.DanmakuEditText;

/**
 * 简易输入控制面板 ([输入框] + [发送按钮]))
 */
public class SimpleInputBar extends FrameLayout {
    private LinearLayout inputLayout;
    private DanmakuEditText editText;
    private View sendButton;
    private OnSendListener sendListener;

    public SimpleInputBar(@NonNull Context context) {
        this(context, null);
    }

    public SimpleInputBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleInputBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SimpleInputBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }

    /**
     * A field that already has focus gets no focus-change callback, so in that case the keyboard
     * is shown explicitly after 100 ms. Otherwise requesting focus triggers the listener that
     * shows it. The cursor then moves to the end, for example to position 5 for the text hello.
     */
    public void focusInput() {
        if (!editText.hasFocus()) {
            editText.requestFocus();
        } else {
            editText.postDelayed(this::showKeyboard, 100L);
        }
        editText.setSelection(getText().length());
    }

    public void setText(CharSequence text) {
        if (editText != null) {
            editText.setText(text);
        }
    }

    public CharSequence getText() {
        return editText == null ? "" : editText.getText();
    }

    public void setOnSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    /**
     * The layout is inflated without attaching it and then added as a child, so setupViews can
     * look up the views inside it.
     */
    protected void inflateLayout(Context context) {
        inputLayout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.bili_player_controller_simple_input_bar, this, false);
        addView(inputLayout);
        setupViews(context);
    }

    protected void setupViews(Context context) {
        editText = (DanmakuEditText) inputLayout.findViewById(R.id.edit);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // GO, SEND, NEXT and DONE all send the live Editable with no empty check and consume the
        // action. Any other action id returns false, so the default handling runs.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            boolean isHandled;
            switch (actionId) {
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    dispatchSend(editText.getText());
                    isHandled = true;
                    break;
                default:
                    isHandled = false;
                    break;
            }
            return isHandled;
        });

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                showKeyboard();
            }
        });

        // The clear icon is given a size of 7.0 scaled by density, and each clearing of the text
        // is reported through NeuronsEventReporter.
        editText.setClearDrawable(R.drawable.ic_danmaku_clear, (int) DensityUtils.scaleByDensity(editText.getContext(), 7.0f));
        editText.setOnTextClearListener(NeuronsEventReporter::reportDanmakuClearPlayer);

        //Setup hint text
        setTextHint(editText);

        sendButton = inputLayout.findViewById(R.id.send);
        // The button ignores empty text and sends a String snapshot rather than the Editable.
        sendButton.setOnClickListener(view -> {
            Editable editable = editText.getText();
            if (!TextUtils.isEmpty(editable)) {
                dispatchSend(editable.toString());
            }
        });
    }

    /**
     * The hint is replaced only on API levels above KITKAT and only when the configured text is
     * non-empty. In every other case the layout's own hint stays.
     */
    private void setTextHint(@NonNull EditText editText) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String copywriter = PlayerRouting.PlayerConfig.getDanmakuCopywriter();
            if (!TextUtils.isEmpty(copywriter)) {
                editText.setHint(copywriter);
            }
        }
    }

    protected void showKeyboard() {
        KeyboardUtils.showSoftInput(getContext(), editText, 0);
    }

    /**
     * Does nothing when no listener is set.
     */
    protected void dispatchSend(CharSequence text) {
        if (sendListener != null) {
            sendListener.onSend(text);
        }
    }

    //region ================ interface ================
    public interface OnSendListener {
        void onSend(CharSequence text);
    }
    //endregion
}
