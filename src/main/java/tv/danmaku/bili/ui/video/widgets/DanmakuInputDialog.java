package tv.danmaku.bili.ui.video.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import tv.danmaku.bili.R;

/**
 * The video page's danmaku input, at the bottom of the window: the text field and its send button.
 * Send hands the text to the listener, clears the field and closes; the listener hears the dialog
 * show and close. While sending is off ({@link #update} with false) the field takes no text and
 * shows the given tip.
 */
public class DanmakuInputDialog extends Dialog {

    public interface DanmakuInputListener {
        void onDanmakuSent(Context context, String content);

        void onDialogShow(DialogInterface dialog);

        void onDialogDismiss(DialogInterface dialog);
    }

    private final EditText input;
    private final Button send;

    public DanmakuInputDialog(Context context, final DanmakuInputListener listener) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setId(R.id.danmaku_input_text);
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setId(R.id.danmaku_input_send);
        send.setText(R.string.new_danmaku_input_send);
        send.setOnClickListener(v -> {
            String content = input.getText().toString();
            input.setText("");
            listener.onDanmakuSent(getContext(), content);
            dismiss();
        });
        row.addView(send);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(row);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnShowListener(listener::onDialogShow);
        setOnDismissListener(listener::onDialogDismiss);
    }

    public void update(boolean enabled, String disabledTip) {
        input.setEnabled(enabled);
        send.setEnabled(enabled);
        input.setHint(enabled ? null : disabledTip);
    }
}
