package com.mall.ui.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * The mall's dialog page: its title, the content that the page puts in, and a confirm button.
 * What the user does goes to the page's listener: the confirm button (ACTION_CONFIRM), the close
 * button (ACTION_CLOSE), the back key and a cancel.
 */
public abstract class MallBaseFragmentDialog extends DialogFragment {

    public static final int ACTION_CONFIRM = 10;
    public static final int ACTION_CLOSE = 20;

    /** The level of the dialog page: a first page closes with its close button. */
    public enum PageType {
        TYPE_FIRST
    }

    public interface DialogActionListener {
        void onAction(MallBaseFragmentDialog dialog, View view, int actionId);

        void onKey(DialogInterface dialog, KeyEvent event);

        void onCancel(DialogInterface dialog);
    }

    protected WeakReference<Context> contextRef;
    private DialogActionListener actionListener;
    private Button confirmButton;
    private String confirmText;

    public void setOnDialogActionListener(DialogActionListener listener) {
        actionListener = listener;
    }

    /** Puts the page's own views into the given container. */
    protected abstract void initContentView(ViewGroup group);

    public abstract String getPageTitle();

    public abstract PageType getPageType();

    public void setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contextRef = new WeakReference<>(getActivity());
        Dialog dialog = new Dialog(getActivity());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        TextView title = new TextView(getActivity());
        title.setText(getPageTitle());
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView close = new TextView(getActivity());
        close.setText("\u00d7");
        close.setOnClickListener(v -> onAction(v, ACTION_CLOSE));
        bar.addView(close);
        root.addView(bar);
        FrameLayout content = new FrameLayout(getActivity());
        root.addView(content);
        confirmButton = new Button(getActivity());
        confirmButton.setOnClickListener(v -> onAction(v, ACTION_CONFIRM));
        root.addView(confirmButton);
        initContentView(content);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        dialog.setContentView(root);
        dialog.setOnShowListener(this::onDialogShown);
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && actionListener != null) {
                actionListener.onKey(di, event);
                return true;
            }
            return false;
        });
        return dialog;
    }

    private void onAction(View view, int actionId) {
        if (actionListener != null) {
            actionListener.onAction(this, view, actionId);
        }
    }

    /** The dialog is on screen. */
    protected void onDialogShown(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (actionListener != null) {
            actionListener.onCancel(dialog);
        }
    }

    /** The confirm is being sent: the button waits for the answer. */
    public void prepareSubmit() {
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }
    }

    /** Closes the soft keyboard that the dialog's fields opened. */
    public void hideInput() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
