package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.AppResources14;
import app.player.KeyboardUtils2;
import tv.danmaku.biliplayer.features.danmaku.DanmakuStyle;

/**
 * The danmaku input of the vertical fullscreen player: a bar at the bottom of the player with the
 * text field and a send button. What is typed goes out as a danmaku of the default style.
 */
public class VerticalInputContainer extends BasePanel {

    private ViewGroup bar;
    private EditText editText;

    @Override
    public void onAction(View root, String username, boolean realName) {
        if (bar == null) {
            if (!(root instanceof ViewGroup)) {
                return;
            }
            Context context = root.getContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setBackgroundColor(0xE6FFFFFF);
            editText = new EditText(context);
            editText.setSingleLine(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editText.setOnEditorActionListener((v, actionId, event) -> {
                submit();
                return true;
            });
            layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button send = new Button(context);
            send.setText(AppResources14.Strings.player_danmaku_send);
            send.setOnClickListener(v -> submit());
            layout.addView(send);
            ((ViewGroup) root).addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bar = layout;
        }
        bar.setVisibility(View.VISIBLE);
        editText.setText(null);
        editText.requestFocus();
        KeyboardUtils2.showSoftInput(editText.getContext(), editText, 0);
        if (listener != null) {
            listener.onInputShown();
        }
    }

    /** Line breaks are dropped; nothing goes out for an empty text. */
    private void submit() {
        String text = editText.getText().toString().replace("\r", "").replace("\n", "");
        if (TextUtils.isEmpty(text)) {
            return;
        }
        DanmakuStyle style = new DanmakuStyle();
        style.text = text;
        if (listener != null) {
            listener.onSendDanmaku(style);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            KeyboardUtils2.hideSoftInput(editText.getContext(), editText, InputMethodManager.HIDE_NOT_ALWAYS);
            editText.clearFocus();
            bar.setVisibility(View.GONE);
            if (listener != null) {
                listener.onInputHidden();
            }
        }
    }
}
