/*
 * Runs the danmaku text field. A touch on the field must pass the `LoginNavigator.checkLogin`
 * check and an answer-status check before the field may take focus and show the soft keyboard. The
 * IME action passes the text to `InputCallback.onSend`, and focus changes swap the hints, the dim
 * masks and the container colour. `init` must run before the other methods, because it looks up
 * the field and its parent, and `setOverlays` supplies the containers that hold the masks.
 * `dismissInput` is the shared exit: it drops focus, makes the field unfocusable again and hides
 * the keyboard, so the next touch goes back through the checks.
 */
package app.player;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;
import tv.danmaku.bili.widget.OnKeyListenerEditText;

/**
 * 弹幕输入控制器
 * 管理弹幕输入框的所有逻辑
 */
public class DanmakuInputController {
    
    /**
     * Every call site null-checks the callback. `onInputClick` fires on each finished touch,
     * `onInputBlocked` when the login check fails, `onAnswerClick` for answer status 1 or 2, and
     * `onSend` on any editor action.
     */
    public interface InputCallback {
        void onSend(@NonNull String content);
        void onInputClick();
        void onAnswerClick();
        void onInputBlocked();
    }
    
    private FragmentActivity activity;
    private InputCallback callback;
    
    private OnKeyListenerEditText inputEditText;
    private TextView hintView;
    private View rootView;
    private ViewGroup topOverlay;
    private ViewGroup bottomOverlay;
    private ViewGroup inputContainer;
    private View topMask;
    private View bottomMask;
    /**
     * Created lazily in `updateUserLevelHint` and kept for reuse after that.
     */
    private RealNameTipPopup realNameTip;
    
    /**
     * Set only through `onEvent`. It decides whether `hintView` is created and whether it is shown
     * while focused.
     */
    private boolean userLevelEnabled;
    /**
     * Reloaded from preferences on each `updateUserLevelHint` call, so a value from `onEvent`
     * lasts only until the next focus change.
     */
    private boolean showRealNameTips;
    
    /**
     * Resolved once in `init`. They are applied only when the container background is a
     * `GradientDrawable`.
     */
    private int focusBgColor;
    private int unfocusBgColor;
    
    /**
     * True between `setDanmakuClosed(true)` and `setDanmakuClosed(false)`. While it is true,
     * `setSendEnabled` cannot re-enable the field.
     */
    private boolean inputDisabled;
    
    /**
     * The hint is updated first, then the masks, then the colour; `refreshInputBackground` reads
     * `isFocused()`, so it sees the new focus state.
     */
    private View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
        updateUserLevelHint(hasFocus);
        toggleOverlays(hasFocus);
        refreshInputBackground();
    };
    
    public DanmakuInputController(FragmentActivity activity, InputCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
    
    /**
     * `rootView` must hold `video_danmaku_input` as an `OnKeyListenerEditText`, or the cast fails.
     * Its parent becomes `inputContainer`, whose background is recoloured and which later takes
     * `hintView` at index 0.
     */
    public void init(ViewGroup rootView) {
        this.rootView = rootView;
        this.inputEditText = (OnKeyListenerEditText) rootView.findViewById(R.id.video_danmaku_input);
        this.inputContainer = (ViewGroup) inputEditText.getParent();
        
        focusBgColor = activity.getResources().getColor(R.color.video_detail_danmaku_input_bg_focus);
        unfocusBgColor = activity.getResources().getColor(R.color.video_detail_danmaku_input_bg_unfocus);
        
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE return false so the `EditText` handles them as usual; the checks
                // below run only once per gesture, at its end.
                if (event.getAction() != MotionEvent.ACTION_CANCEL && event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                InfoEyesManager.getInstance().report(false, "000226", "vplayer_add_danmaku_click", "click", "1", "", "", "", "", "");
                if (DanmakuInputController.this.callback != null) {
                    DanmakuInputController.this.callback.onInputClick();
                }
                // When the login check fails, the touch is consumed and the field stays
                // unfocusable, so no keyboard appears.
                if (!LoginNavigator.checkLogin(activity)) {
                    if (DanmakuInputController.this.callback != null) {
                        DanmakuInputController.this.callback.onInputBlocked();
                    }
                    return true;
                }
                // Status 1 reports state "begin" and status 2 reports "on". Both consume the touch
                // without focusing the field. Any other value opens the input.
                int level = BiliAccount.get(v.getContext()).getAnswerStatus();
                if (level == 1 || level == 2) {
                    Map<String, String> map = new HashMap<>();
                    switch (level) {
                        case 1:
                            map.put("state", "begin");
                            break;
                        case 2:
                            map.put("state", "on");
                            break;
                    }
                    EventReporter2.report(false, "community.ugc-video-detail.dm-send.answer.click", map);
                    if (DanmakuInputController.this.callback != null) {
                        DanmakuInputController.this.callback.onAnswerClick();
                    }
                    return true;
                } else {
                    // Focusability is turned back on here because `dismissInput` turns it off.
                    // Returning false after this lets the `EditText` also process the up event.
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    KeyboardUtils2.showSoftInput(activity, inputEditText, 0);
                }
                return false;
            }
        });
        
        inputEditText.setKeyPreImeListener(new OnKeyListenerEditText.OnKeyPreImeListener() {
            @Override
            public void afterKeyPreIme(int keyCode, KeyEvent event) {
            }
            
            @Override
            public void onKeyPreIme(int keyCode, KeyEvent event) {
                // Back on key-up closes the input, which also clears focus and runs the focus
                // listener to remove the masks.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissInput();
                }
            }
        });
        
        // Any action ID sends the whole text. Returning true stops further IME handling. The text
        // is not cleared here; `onSendResult(true)` clears it.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (DanmakuInputController.this.callback != null) {
                    DanmakuInputController.this.callback.onSend(inputEditText.getText().toString());
                }
                return true;
            }
        });
        
        inputEditText.setOnFocusChangeListener(focusChangeListener);
        // Recolours on each edit, so an unfocused field that still holds text keeps the focus
        // colour.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                DanmakuInputController.this.refreshInputBackground();
            }
        });
        
        // Sets the starting hint once the views are bound.
        updateHint();
    }
    
    /**
     * The arguments are the containers the masks are added to, so they must be `ViewGroup`s.
     * `toggleOverlays` checks only `topOverlay` for null, so both need to be set together.
     */
    public void setOverlays(View topMask, View bottomMask) {
        this.topOverlay = (ViewGroup) topMask;
        this.bottomOverlay = (ViewGroup) bottomMask;
    }
    
    /**
     * Returns true when the hint is not the default one. Example: on API 23 with an empty settings
     * hint and a logged-in account at status 2, the hint becomes `prefix_2` plus a pink `hint_3`,
     * and the method returns true. At status 0 with no settings hint, the default hint is used and
     * it returns false.
     */
    public boolean updateHint() {
        boolean isUserLevelHint = false;
        if (activity != null && inputEditText != null) {
                        final String defaultHint = activity.getString(R.string.video_danmaku_send_hint);
                        CharSequence hint = defaultHint;
                        boolean requestLevel = false;
                        BiliAccount account = BiliAccount.get(activity);
            // Only API 20 and above use the settings hint.
            if (Build.VERSION.SDK_INT > 19) {
                CharSequence temp = AppSettings.getDanmakuInputHint();
                                if (!TextUtils.isEmpty(temp)) {
                                    hint = temp;
                                    requestLevel = true;
                                }
            }
                        // When both apply, the answer-status hint overrides the settings hint.
                        if (account.isLogin()) {
                            int level = account.getAnswerStatus();
                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                            ForegroundColorSpan span = new ForegroundColorSpan(ThemeUtils.getThemeColor(activity, R.color.daynight_color_theme_pink));
                            switch (level) {
                                case 1:
                                        ssb.append(activity.getString(R.string.new_danmaku_input_user_level_hint_prefix_1));
                                        SpannableHelper.appendSpanned(activity.getString(R.string.danmaku_input_user_level_hint_2), span, 33, ssb);
                                        requestLevel = true;
                                        hint = ssb;
                                    break;
                                case 2:
                                        ssb.append(activity.getString(R.string.new_danmaku_input_user_level_hint_prefix_2));
                                        SpannableHelper.appendSpanned(activity.getString(R.string.new_danmaku_input_user_level_hint_3), span, 33, ssb);
                                        hint = ssb;
                                        requestLevel = true;
                                    break;
                            }
                        }
                isUserLevelHint = requestLevel;
                        // `setFilters` replaces every existing filter with one cap of 100
                        // characters, and it is reapplied on each call.
                        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                        inputEditText.setHint(hint);
                    }
        return isUserLevelHint;
    }
    
    /**
     * The field is focusable only between a successful touch and `dismissInput`, so this closes an
     * open input when the configuration changes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (inputEditText != null && inputEditText.isFocusable()) {
            dismissInput();
        }
    }
    
    /**
     * Only a successful send clears and closes the input. On failure, the text and keyboard
     * remain.
     */
    public void onSendResult(boolean success, String errorMsg) {
        if (success) {
            clearInput();
            dismissInput();
        }
    }
    
    public void clearInput() {
        if (inputEditText != null) {
            inputEditText.setText(null);
        }
    }
    
    /**
     * Both arguments are unboxed as `Boolean`; a null or non-`Boolean` value throws. `hintView` is
     * created if needed, then any open input is closed.
     */
    public void onEvent(int type, Object... args) {
        if (10002 == type && args != null && args.length >= 2) {
            userLevelEnabled = (Boolean) args[0];
            showRealNameTips = (Boolean) args[1];
            ensureHintView();
            dismissInput();
        }
    }
    
    /**
     * Closing dismisses the input, shows the closed hint and disables the field. Reopening enables
     * the field if it was closed before, and otherwise keeps its current enabled state.
     */
    public void setDanmakuClosed(boolean closed) {
        if (closed) {
            dismissInput();
            this.inputEditText.setHint(R.string.video_danmaku_send_hint_close_danmaku);
            this.inputEditText.setEnabled(false);
        } else {
                        this.inputEditText.setEnabled(this.inputEditText.isEnabled() || this.inputDisabled);
                        // Short-circuit: `updateUserLevelHint` runs only when `updateHint`
                        // returned false. The default hint is set only when both return false.
                        if (!(updateHint() || updateUserLevelHint(this.inputEditText.isFocused()))) {
                            this.inputEditText.setHint(R.string.video_danmaku_send_hint);
                        }
                    }
        // The flag is stored last, so the reopen branch above still sees the earlier value.
        this.inputDisabled = closed;
    }
    
    private void ensureHintView() {
        if (userLevelEnabled && hintView == null) {
            createHintView();
        }
    }
    
    /**
     * Index 0 places the label before the `EditText` within the same container.
     */
    private void createHintView() {
        hintView = new TextView(activity);
        hintView.setTextSize(14.0F);
        hintView.setTextColor(activity.getResources().getColor(R.color.video_detail_danmaku_input_hint));
        if (inputContainer != null) {
            inputContainer.addView(hintView, 0);
        }
    }
    
    /**
     * Returns false and does nothing until `hintView` exists. The label shows as "name : " only
     * while the field is focused and `userLevelEnabled` is true. In that case the `EditText` hint
     * is blanked; otherwise `updateHint` restores it.
     */
    private boolean updateUserLevelHint(boolean isFocused) {
                boolean isUserLevelHint = false;
        if (hintView != null) {
                        isUserLevelHint = isFocused && userLevelEnabled;
                        hintView.setText(String.format("%s : ", getTruncatedUserName()));
                        hintView.setVisibility(isUserLevelHint ? View.VISIBLE : View.GONE);
                        if (realNameTip == null) {
                            realNameTip = new RealNameTipPopup();
                        }
                        // The preference defaults to true, and `needHide` from the tip writes
                        // false, so the tip stops appearing after that.
                        showRealNameTips = PrefsContextProvider.getInstance().getBoolean(activity, "show_real_name_tips", Boolean.valueOf(true));
                        if (isUserLevelHint && showRealNameTips) {
                            realNameTip.showTip(hintView, needHide -> {
                                if (needHide) {
                                    PrefsContextProvider.getInstance().putBoolean(activity, "show_real_name_tips", Boolean.valueOf(false));
                                    showRealNameTips = false;
                                }
                                setWindowAlpha(1.0F);
                            });
                            // The window is dimmed while the tip shows; the tip callback restores
                            // alpha to 1.0.
                            setWindowAlpha(0.3F);
                        } else {
                            realNameTip.dismissTip();
                        }
                        if (isUserLevelHint) {
                            inputEditText.setHint("");
                        } else {
                            updateHint();
                        }
                    }
        return isUserLevelHint;
    }
    
    /**
     * On focus, two full-size 60% black masks are created if needed and attached; a click on
     * either dismisses the input. On focus loss they are removed and nulled, so they are built
     * again next time. The `getParent` checks keep a view from being added twice.
     */
    private void toggleOverlays(boolean enabled) {
                if (topOverlay != null) {
                        if (enabled) {
                            if (topMask == null) {
                                topMask = new View(activity);
                                topMask.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                                topMask.setBackgroundResource(R.color.black_alpha60);
                                topMask.setOnClickListener(v -> dismissInput());
                            }
                            if (topMask.getParent() == null) {
                                topOverlay.addView(topMask);
                            }
                            if (bottomMask == null) {
                                bottomMask = new View(activity);
                                bottomMask.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                                bottomMask.setBackgroundResource(R.color.black_alpha60);
                                bottomMask.setOnClickListener(v -> dismissInput());
                            }
                            if (bottomMask.getParent() == null) {
                                bottomOverlay.addView(bottomMask);
                            }
                        } else {
                            if (topMask != null && topMask.getParent() != null) {
                                topOverlay.removeView(topMask);
                                topMask = null;
                            }
                            if (bottomMask != null && bottomMask.getParent() != null) {
                                bottomOverlay.removeView(bottomMask);
                                bottomMask = null;
                            }
                        }
                    }
    }
    
    private void refreshInputBackground() {
                if (inputContainer != null) {
                        // Type 0, the unfocused colour, applies only when the field is both empty
                        // and unfocused. For example, an unfocused field holding "hi" keeps the
                        // focus colour.
                        int bgType = TextUtils.isEmpty(inputEditText.getText()) && !inputEditText.isFocused() ? 0 : 1;
                        Drawable bg = inputContainer.getBackground();
                        if (bg instanceof GradientDrawable) {
                            ((GradientDrawable) bg).setColor((bgType != 0) ? focusBgColor : unfocusBgColor);
                        }
                    }
    }
    
    /**
     * Returns "" when there is no account info. Names longer than 8 characters keep their first 8
     * plus "...", so a 10-character name becomes 11 characters.
     */
    private String getTruncatedUserName() {
        AccountInfo accountInfo = BiliAccount.get(activity).getAccountInfo2();
                        String userName = "";
                        if (accountInfo != null) {
                            userName = accountInfo.getUserName();
                            if (userName.length() > 8) {
                                userName = userName.substring(0, 8) + "...";
                            }
                        }
        return userName;
    }
    
    /**
     * Exactly 1.0 clears the dim flag and any other value sets it. The edited attributes must be
     * passed back through `setAttributes` to take effect.
     */
    private void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 2 = FLAG_DIM_BEHIND
        if (alpha == 1.0F) {
            window.clearFlags(2);
        } else {
            window.addFlags(2);
        }
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
    
    /**
     * While `inputDisabled` is set, the field stays disabled whatever is passed in.
     */
    public void setSendEnabled(boolean enabled) {
                if (inputDisabled) {
                        inputEditText.setEnabled(false);
                    } else {
                        inputEditText.setEnabled(enabled);
                    }
    }
    
    /**
     * `clearFocus` triggers the focus listener with false, which removes the masks and restores
     * the hint. Making the field unfocusable means only the touch path can reopen it.
     */
    private void dismissInput() {
        if (activity != null && inputEditText != null) {
            inputEditText.clearFocus();
            inputEditText.setFocusable(false);
            inputEditText.setFocusableInTouchMode(false);
            KeyboardUtils2.hideSoftInput(activity, inputEditText, 0);
        }
    }
}
