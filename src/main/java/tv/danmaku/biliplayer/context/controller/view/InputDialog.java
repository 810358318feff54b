/*
 * Shows a full-screen, transparent and undimmed dialog that holds a SimpleInputBar for typing
 * danmaku text. It focuses the input shortly after start and dismisses itself when its root view
 * is tapped. The send listener has to be set before the dialog is first created.
 */
package tv.danmaku.biliplayer.context.controller.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import app.player.KeyboardUtils;
import common.R;

public class InputDialog extends AlertDialog implements View.OnClickListener {
    protected SimpleInputBar inputBar;
    private SimpleInputBar.OnSendListener sendListener;

    public InputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.bili_app_player_danmaku_input_vertical_fullscreen, null, false);
        inputBar = (SimpleInputBar) view.findViewById(R.id.input_bar);
        inputBar.setOnSendListener(sendListener);
        setContentView(view);
        view.setOnClickListener(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing both flags lets the dialog window take focus and work with the soft keyboard,
        // so the input bar can receive typed text.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // With ADJUST_NOTHING, the window is neither resized nor panned when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getWindow().setDimAmount(0.0f);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置Dialog的宽度撑满全屏
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        final int delay = 150;
        // Focus is requested 150 ms after start rather than at once. focusInput also brings up the
        // keyboard.
        inputBar.postDelayed(() -> inputBar.focusInput(), delay);
    }

    @Override
    public void onClick(View view) {
        // A tap on the root view hides the keyboard first and then dismisses the dialog.
        KeyboardUtils.hideSoftInput(view.getContext(), view, 0);
        dismiss();
    }

    /**
     * onCreate copies this listener into the bar once, so a call made after the dialog is created
     * does not reach the bar.
     */
    public void setSendListener(SimpleInputBar.OnSendListener listener) {
        this.sendListener = listener;
    }

    /**
     * Null until onCreate has inflated the layout.
     */
    public SimpleInputBar getInputBar() {
        return inputBar;
    }
}
