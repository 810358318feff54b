/*
 * Wraps an Android Dialog inflated from a fixed layout that shows one or two message lines and
 * either a single-button bar or a two-button bar. DialogBuilder collects the messages, message
 * mode and button mode, and show() applies them to the inflated views before showing the dialog.
 * The context is held through a WeakReference: views are created only if it is reachable at
 * construction, and showing only happens while it is still reachable. A tap on cancel, ok or the
 * single-button bar reports code 0, 1 or 2 to the listener and then dismisses the dialog.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CommonDialog implements View.OnClickListener {

    public interface OnButtonClickListener {
        /**
         * on button click
         *
         * @param btn 0 取消，1 确定，2 单按钮
         */
        void onButtonClick(final int btn);
    }

    /**
     * Options are read directly by show(). msgMode 2 asks for both message lines, and btnMode 2
     * selects the two-button bar. Any other btnMode value selects the single-button bar.
     */
    public static class DialogBuilder {
        private String[] messages;
        private int msgMode = 1;
        private int btnMode = 1;
        private Context context;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setMsgMode(int msgMode) {
            this.msgMode = msgMode;
            return this;
        }

        public DialogBuilder setMessages(String ...messages) {
            this.messages = messages;
            return this;
        }

        public DialogBuilder setBtnMode(int btnMode) {
            this.btnMode = btnMode;
            return this;
        }

        public CommonDialog build() {
            return new CommonDialog(this, context);
        }
    }

    private View rootView;
    private ImageView imageView;
    private TextView messageView, messageView2;
    private TextView cancelButton;
    private TextView okButton;
    private TextView nextButton;
    private View oneButtonBar;
    private View twoButtonBar;
    private Dialog dialog;

    private DialogBuilder builder;

    private WeakReference<Context> contextRef;
    private OnButtonClickListener listener;

    private int buttonType = 2;

    /**
     * Without a builder, show() returns at once, so a dialog built this way is shown through
     * showWithType instead.
     */
    public CommonDialog(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        initViews();
    }

    public CommonDialog(DialogBuilder builder, Context context) {
        this.contextRef = new WeakReference<Context>(context);
        this.builder = builder;
        initViews();
    }

    /**
     * Everything is skipped when the context has already been collected. The view fields then stay
     * null, and the null checks in setMessage, setButtons and setNextText make those setters do
     * nothing.
     */
    private void initViews() {
        if (contextRef.get() != null) {
            dialog = new Dialog(contextRef.get(), R.style.MallCommonDialog);
            rootView = LayoutInflater.from(contextRef.get()).inflate(R.layout.mall_common_dialog, null);
            dialog.setContentView(rootView);
            imageView = rootView.findViewById(R.id.dialog_img);
            messageView = rootView.findViewById(R.id.dialog_msg);
            messageView2 = rootView.findViewById(R.id.dialog_msg2);
            cancelButton = rootView.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);
            okButton = rootView.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);
            oneButtonBar = rootView.findViewById(R.id.dialog_one_btn);
            // The whole single-button bar is the click target, so a tap anywhere on it reports
            // code 2.
            oneButtonBar.setOnClickListener(this);
            twoButtonBar = rootView.findViewById(R.id.dialog_two_btn);
            nextButton = rootView.findViewById(R.id.next_btn);
        }
    }

    /**
     * 设置message 内容
     */
    public void setMessage(String msg) {
        if (messageView != null && msg != null) {
            messageView.setText(msg);
        }
    }

    public void setButtons(String okTxt, String cancelTxt) {
        if (okButton != null && okTxt != null) {
            okButton.setText(okTxt);
        }
        if (cancelButton != null && cancelTxt != null) {
            cancelButton.setText(cancelTxt);
        }
    }

    public void setNextText(String nextTxt) {
        if (nextButton != null && nextTxt != null) {
            nextButton.setText(nextTxt);
        }
    }

    public void show() {
        if (builder == null) {
            return;
        }
        // Exactly one of the two bars is visible after this step. btnMode 2 shows the two-button
        // bar, and any other value shows the single bar.
        if (builder.btnMode == 2) {
            twoButtonBar.setVisibility(View.VISIBLE);
            oneButtonBar.setVisibility(View.GONE);
        } else {
            oneButtonBar.setVisibility(View.VISIBLE);
            twoButtonBar.setVisibility(View.GONE);
        }
        if (builder.messages != null) {
            // With msgMode 2 and at least two messages, the first two fill both lines. With
            // exactly one message, the second line is hidden. Any other mix, such as msgMode 1
            // with two messages or an empty array, leaves both text views untouched.
            if (builder.msgMode == 2 && builder.messages.length > 1) {
                messageView.setText(builder.messages[0]);
                messageView2.setText(builder.messages[1]);
                messageView2.setVisibility(View.VISIBLE);
            } else if (builder.messages.length == 1) {
                messageView2.setVisibility(View.GONE);
                messageView.setText(builder.messages[0]);
            }
        }
        // Show is skipped when the context is gone or the dialog is already visible, so calling
        // show() twice does not reopen it.
        if (isContextAlive() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Deprecated
    public void showWithType(int btnType) {
        // Only the bar choice is applied here. Message text must already be set through
        // setMessage, because the builder's messages are not read on this path.
        if (btnType == 2) {
            this.twoButtonBar.setVisibility(View.VISIBLE);
            oneButtonBar.setVisibility(View.GONE);
        } else {
            oneButtonBar.setVisibility(View.VISIBLE);
            this.twoButtonBar.setVisibility(View.GONE);
        }
        if (isContextAlive() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The dialog is dismissed only while showing, so repeated calls, or a dialog whose views
        // were never created, are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only the three views registered in initViews arrive here. The listener is told which one was
     * tapped before the dialog is dismissed, so it runs while the dialog is still showing.
     */
    @Override public void onClick(View v) {
        if (v == cancelButton) {
            if (listener != null) {
                listener.onButtonClick(0);
            }
            dismiss();
        } else if (v == okButton) {
            if (listener != null) {
                listener.onButtonClick(1);
            }
            dismiss();
        } else if (v == oneButtonBar) {
            if (listener != null) {
                listener.onButtonClick(2);
            }
            dismiss();
        }
    }

    private boolean isContextAlive() {
        // This is true while the weakly held context has not been garbage-collected.
        return contextRef.get() != null;
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
