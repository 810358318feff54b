/*
 * Builds the danmaku text input panel inside a player view the first time it is needed, then
 * drives it. The first onAction finds the panel, either by inflating its ViewStub or by locating
 * an existing container, and wires the buttons, IME actions, hint, clear icon and options. Later
 * calls only reset the panel and show it again with the keyboard. Sending goes from the send
 * button or an IME action to submit and then sendDanmaku, which checks the text, builds a
 * DanmakuStyle from the options panel and passes it to the inherited listener. dismiss hides the
 * keyboard, tip and panel.
 */
package tv.danmaku.biliplayer.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AppResources14;
import app.player.DensityUtils8;
import app.player.KeyboardUtils2;
import app.player.NeuronsEventReporter;
import app.player.PlayerRouting;
import app.player.RealNameTipPopup;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.danmaku.DanmakuStyle;
import tv.danmaku.biliplayer.features.danmaku.view.DanmakuEditText;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class DanmakuInputContainer extends BasePanel {

    /**
     * Bound to the looper of the thread that builds this object; used only to delay opening the
     * soft keyboard.
     */
    private Handler handler = new Handler();
    private PlayerAdapter host;

    private DanmakuEditText editText;
    private DanmakuOptionsPanel optionsController;
    private ViewGroup container;
    /**
     * The character limit is enforced twice: as an InputFilter on the edit text, and again in
     * sendDanmaku.
     */
    private int maxLength = 100;
    private View sendButton;
    private View clearButton;
    private RealNameTipPopup emoteHelper;
    private TextView usernameView;

    public DanmakuInputContainer(PlayerAdapter host) {
        this.host = host;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = container.getContext();
            if (context == null) return;
            int i = v.getId();
            if (i == AppResources14.Ids.clear) {
                // Clear empties the text and also closes the panel.
                editText.setText("");
                dismiss();
            } else if (i == AppResources14.Ids.send) {
                submit();
            }
        }
    };

    /**
     * Appends a LengthFilter of maxLength to the edit text's existing filters instead of replacing
     * them, so any filters already set on the field keep working. It is called at the end of the
     * first onAction.
     */
    private void applyMaxLength() {
        if (editText != null) {
            InputFilter[] originalFilters = editText.getFilters();
            InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
            InputFilter[] applyFilters;
            if (originalFilters.length > 0) {
                applyFilters = new InputFilter[originalFilters.length + 1];
                System.arraycopy(originalFilters, 0, applyFilters, 0, originalFilters.length);
                applyFilters[originalFilters.length] = lengthFilter;
            } else {
                applyFilters = new InputFilter[]{lengthFilter};
            }
            editText.setFilters(applyFilters);
        }
    }

    private void submit() {
        if (editText != null) {
            CharSequence editable = editText.getText();
            Context context = editText.getContext();
            sendDanmaku(context, editable);
        }
    }

    private void sendDanmaku(Context context, CharSequence text) {
        // Line breaks are removed before any check. "a", CR, LF, "b" becomes "ab" (length 2), and
        // input made only of newlines counts as empty.
        String newText = text.toString().replace("\r", "").replace("\n", "");
        // On either error a toast is posted and the text stays in the field for editing.
        if (TextUtils.isEmpty(newText)) {
            PlayerToastFactory.postShow(host, PlayerToastFactory.createLeftToast((CharSequence) context.getString(AppResources14.Strings.player_danmaku_empty_error_msg)));
        } else if (newText.length() > maxLength) {
            PlayerToastFactory.postShow(host, PlayerToastFactory.createLeftToast((CharSequence) context.getString(AppResources14.Strings.player_danmaku_too_long_msg)));
        } else {
            // Color, size and mode come from the options panel. It exists by this point, because
            // the send paths are only wired after onAction creates it.
            DanmakuStyle newDanmaku = new DanmakuStyle();
            newDanmaku.text = newText;
            newDanmaku.color = optionsController.getCheckedColor2();
            newDanmaku.textSize = (optionsController.getTextSize());
            newDanmaku.mode = (optionsController.getDanmakuType());

            if (listener != null) {
                listener.onSendDanmaku(newDanmaku);
            }

            // The field is cleared and the panel dismissed only after the listener has received
            // the danmaku.
            editText.setText("");
            dismiss();
        }
    }

    /**
     * Creates the tip helper on first use. The tip appears only if the username label is on
     * screen, which onAction allows only when realName is true.
     */
    public void showEmotePanel(RealNameTipPopup.TipDismissCallback onTipDismiss) {
        if (emoteHelper == null) {
            emoteHelper = new RealNameTipPopup();
        }

        if (usernameView != null && usernameView.isShown()) {
            emoteHelper.showTip(usernameView, onTipDismiss);
        }
    }

    @Override
    public void onAction(View anchor, String username, boolean realName) {
        // Views are looked up and wired only on the first successful call; later calls skip to the
        // steps below that show the panel again.
        if (container == null) {
            ViewStub stub = (ViewStub) anchor.findViewById(AppResources14.Ids.danmaku_sender_viewstub);

            // A ViewStub loses its parent once inflated. A stub without a ViewGroup parent
            // therefore means the panel is already in the tree, and it is found by its container
            // id instead.
            if (stub != null && stub.getParent() instanceof ViewGroup) {
                container = (ViewGroup) stub.inflate();
            } else {
                BLog.w("PlayerDanmakuInputContainer", "danmaku sender ViewStub is null, try to find view from root view. " + stub);
                container = (ViewGroup) anchor.findViewById(AppResources14.Ids.danmaku_sender_container);
            }

            // If neither route found the panel, container stays null: dismiss does nothing, and
            // the next onAction tries the lookup again.
            if (container == null) {
                BLog.e("PlayerDanmakuInputContainer", "danmaku view not found!");
                return;
            }

            editText = (DanmakuEditText) container.findViewById(AppResources14.Ids.input);
            usernameView = (TextView) container.findViewById(AppResources14.Ids.username);
            usernameView.setText(container.getContext().getString(AppResources14.Strings.Player_danmaku_realname_format, username));
            sendButton = container.findViewById(AppResources14.Ids.send);
            clearButton = container.findViewById(AppResources14.Ids.clear);

            sendButton.setOnClickListener(clickListener);
            clearButton.setOnClickListener(clickListener);

            // Keeps the IME from switching to its full-screen extract editor.
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Send, Next, Done and Go all submit; other actions return false so the
                    // default handling runs.
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_GO:
                            submit();
                            handled = true;
                            break;
                    }
                    return handled;
                }
            });

            applyHint(editText);

            // The second argument is 7 scaled by screen density, not raw pixels.
            editText.setClearDrawable(AppResources14.DrawableIds.ic_danmaku_clear, (int) DensityUtils8.scaleByDensity(editText.getContext(), 7));
            editText.setOnTextClearListener(() -> NeuronsEventReporter.reportDanmakuClearPlayer());

            // Returning true consumes touches on the panel background, so a tap outside the input
            // controls closes the panel instead of reaching views underneath.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //关闭软键盘
                    dismiss();
                    return true;
                }
            });

            optionsController = new DanmakuColorOptions();
            optionsController.bind((ViewGroup) container.findViewById(AppResources14.Ids.danmaku_input_options));
            applyMaxLength();
        }
        // This runs on every call: the username row follows realName each time, and the field
        // starts empty.
        usernameView.setVisibility(realName ? View.VISIBLE : View.GONE);
        container.setVisibility(View.VISIBLE);
        editText.setText(null);
        editText.requestFocus();
        // The keyboard opens 100 ms after focus is requested, not in the same pass as the
        // visibility change.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils2.showSoftInput(container.getContext(), editText, 0);
            }
        }, 100);
        if (listener != null) {
            listener.onInputShown();
        }
    }

    /**
     * Replaces the layout's hint with the configured text only above API 19 and only when that
     * text is non-empty; otherwise the existing hint stays.
     */
    private void applyHint(@NonNull EditText editText) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String hint = PlayerRouting.PlayerConfig.getDanmakuCopywriter();
            if (!TextUtils.isEmpty(hint)) {
                editText.setHint(hint);
            }
        }
    }

    @Override
    public void dismiss() {
        // Does nothing until onAction has found the panel. After that it hides the keyboard,
        // clears focus, reports onInputHidden, closes any tip and hides the panel, even if the
        // panel was already hidden.
        if (container != null && editText != null) {
            KeyboardUtils2.hideSoftInput(container.getContext(), editText, InputMethodManager.HIDE_NOT_ALWAYS);
            editText.clearFocus();
            if (listener != null) {
                listener.onInputHidden();
            }
            if (emoteHelper != null) {
                emoteHelper.dismissTip();
            }
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        }
    }
}
