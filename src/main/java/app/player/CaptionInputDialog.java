/*
 * A full-screen dialog for typing one caption, with a length limit, a live "count/max" counter and
 * a confirm button enabled only for non-empty text. Text and limit can be set before the view
 * exists through setPendingText or applyTextLimit. Once the view is created, two posted runnables
 * apply the stored limit and text in queue order. Confirm hands the text to the CaptionCallback
 * and cancel clears it and calls onCancel; both then dismiss, allowing state loss. The root view
 * is made visible only after REVEAL_DELAY milliseconds, and only if the fragment is still added.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;

public class CaptionInputDialog extends DialogFragment {
    private Button cancelButton;
    private Button confirmButton;
    private EditText editText;
    private TextView wordCountView;
    /**
     * The limit used by both the counter text and the LengthFilter. applyTextLimit overwrites it,
     * and the value is kept even when the view is absent.
     */
    private int maxLength = 60;
    /**
     * Text shown once the view is ready. With a view present, applyTextLimit replaces it with the
     * truncated value, and "" for empty input.
     */
    private String pendingText;
    CaptionCallback listener;
    /**
     * Delay in milliseconds before the root view is set visible.
     */
    private static long REVEAL_DELAY = 550;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title feature must be requested before super.onActivityCreated, because that call
        // sets the dialog's content view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show when the dialog window gains
        // focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(EditorResources.LayoutRes2.bili_app_layout_upper_input_dialog, null, false);
        rootView.setSaveEnabled(false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wordCountView = view.findViewById(EditorResources.IdRes2.word_count_text_view);
        cancelButton = view.findViewById(EditorResources.IdRes2.caption_input_cancel);
        confirmButton = view.findViewById(EditorResources.IdRes2.caption_input_ok);
        editText = view.findViewById(EditorResources.IdRes2.captionEditText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including setText calls. For example, "abc" with a limit of
                // 60 shows "3/60" and a pink, enabled confirm button, while empty text shows
                // "0/60" and disables confirm.
                if (s.toString().isEmpty()) {
                    wordCountView.setText("0/" + maxLength);
                    confirmButton.setEnabled(false);
                    confirmButton.setTextColor(ThemeUtils.getThemeColor(editText.getContext(), EditorResources.ColorRes2.upper_text_disable));
                } else {
                    wordCountView.setText(s.toString().length() + "/" + maxLength);
                    confirmButton.setEnabled(true);
                    confirmButton.setTextColor(ThemeUtils.getThemeColor(editText.getContext(), EditorResources.ColorRes2.pink));
                }
            }
        });

        // Posted so it runs after the view is attached, with editText set, so applyTextLimit takes
        // its view branch. With a null pendingText it installs the filter and stores "", but
        // leaves the counter unchanged.
        editText.post(new Runnable() {
            @Override
            public void run() {
                applyTextLimit(pendingText, maxLength);
            }
        });

        if (pendingText != null) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the first posted runnable, so pendingText may already be the
                    // truncated value. setText passes through the LengthFilter and fires the
                    // watcher, which updates the counter and the button.
                    editText.setText(pendingText);
                    applyTextLimit(pendingText, maxLength);

                    // Puts the cursor at the end of any non-empty text.
                    if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString()))
                        editText.setSelection(editText.getText().toString().length());
                }
            });
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && editText.getText() != null) {
                    // This dialog always reports autoWrap as false.
                    listener.onConfirm(editText.getText().toString(), false);
                }
                // Allowing state loss keeps a dismissal after the host's state is saved from
                // throwing.
                dismissAllowingStateLoss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first fires the watcher, which resets the counter to "0/max" and
                // disables confirm before the callback runs.
                editText.setText("");
                if (listener != null) {
                    listener.onCancel();
                }
                dismissAllowingStateLoss();
            }
        });

        // 延时显示
        view.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skips the reveal if the fragment was removed during the delay.
                if (isAdded() && view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }, REVEAL_DELAY);
    }

    public void showNow(FragmentManager manager, String tag) {
        // If the normal show throws, the fragment is added through a transaction committed now,
        // allowing state loss. (The support library 27.0.2 has no showNow: show, then run it now.)
        try {
            super.show(manager, tag);
            // Running pending transactions at once adds the fragment, and creates its view, before
            // showNow returns.
            manager.executePendingTransactions();
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        }
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    /**
     * Works in two modes. While editText is null, it only stores the full prefill and maxNum, and
     * returns the prefill cut to maxNum, or null when empty: "abcdef" with 4 returns "abcd" but
     * keeps "abcdef" pending. With a view, a negative maxNum returns null and changes nothing.
     * Otherwise it installs a LengthFilter, updates the counter and stores and returns the
     * truncated text.
     */
    public String applyTextLimit(@Nullable String prefill, int maxNum) {
        String validPrefill = null;
        if (editText == null) { // 只修改，不显示
            pendingText = prefill;
            maxLength = maxNum;
            if (!TextUtils.isEmpty(prefill)) {
                if (prefill.length() > maxNum) {
                    validPrefill = prefill.substring(0, maxNum);
                } else {
                    validPrefill = prefill;
                }
            }
            return validPrefill;
        }

        if (maxNum < 0) {
            return null;
        }
        maxLength = maxNum;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNum)});
        if (TextUtils.isEmpty(prefill)) {
            // Null or empty input becomes "", and the counter is left as it is.
            validPrefill = prefill = "";
            pendingText = prefill;
        } else {
            if (prefill.length() <= maxNum) {
                // Within the limit, only the counter changes here and the field's text is not set.
                wordCountView.setText(TextUtils.concat(String.valueOf(prefill.length()), "/", String.valueOf(maxNum)));
                validPrefill = prefill;
                pendingText = validPrefill;
            } else {
                // Over the limit the text is cut and written back. For example, "abcdef" with
                // maxNum 4 sets the field to "abcd" and the counter to "4/4".
                prefill = prefill.substring(0, maxNum);
                pendingText = prefill;
                editText.setText(prefill);
                wordCountView.setText(TextUtils.concat(String.valueOf(prefill.length()), "/", String.valueOf(maxNum)));
                validPrefill = prefill;
            }
        }
        return validPrefill;
    }

    public CaptionCallback getListener() {
        return listener;
    }

    public void setListener(CaptionCallback listener) {
        this.listener = listener;
    }

    /**
     * onConfirm receives the entered text and an autoWrap flag, and onCancel is called from the
     * cancel button.
     */
    public interface CaptionCallback {

        void onConfirm(String result, boolean autoWrap);

        void onCancel();
    }
}
