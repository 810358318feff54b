/*
 * Runs a danmaku text field on a music playback page. It decides whether a tap may open the field
 * based on login and answer status, shows and hides the soft keyboard, and changes the hint, a
 * name prefix, a dimming mask and the field background as focus changes. Construct it with an
 * activity, call setContainer to give the mask a host, then call bind with the root view that
 * holds the field; bind reads resources from the activity, so the activity must already be set.
 * The field stays non-focusable until a permitted tap makes it focusable, and hideInput reverses
 * that, so every focus change passes through focusListener. Text leaves only through
 * DanmakuInputListener.onSend, and a level-limited user is sent to onLevelLimited instead.
 */
package com.bilibili.multitypeplayer.utils;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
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

import app.player.AppResources11.Color2;
import app.player.AppResources11.IdRes2;
import app.player.AppResources11.StringRes2;
import app.player.KeyboardUtils2;
import app.player.MusicRouter;
import app.player.RealNameTipPopup;
import app.player.RemoteConfig;
import app.player.SpannableHelper;
import app.player.ThemeUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.multitypeplayer.widget.OnKeyListenerEditText;
import com.bilibili.xpref.XprefManager;

public class DanmakuInputHelper {
    private ViewGroup container;
    private View rootView;
    private OnKeyListenerEditText inputView;
    private ViewGroup inputParent;
    /**
     * Fill colours for the background of the field's parent, applied by updateBackground: the
     * focus colour while the field is focused or holds text, the other colour otherwise.
     */
    private int focusBgColor;
    private int unfocusBgColor;

    private FragmentActivity activity;
    private DanmakuInputListener listener;
    private RealNameTipPopup tipsHelper;

    /**
     * Full-size overlay added to container while the field has focus; losing focus drops it, so
     * each new focus builds a fresh one.
     */
    private View maskView;
    /**
     * Label showing the user-name prefix; it exists only after onEvent has turned showLevelHint
     * on.
     */
    private TextView hintView;
    /**
     * Both flags are set by event 10002 in onEvent; showRealNameTips is also cleared after the
     * real-name tip reports its first display.
     */
    private boolean showLevelHint;
    private boolean showRealNameTips;
    private boolean disabled;

    public void bind(ViewGroup rootView) {
        this.rootView = rootView;
        inputView = (OnKeyListenerEditText) this.rootView.findViewById(IdRes2.video_danmaku_input);
        inputParent = (ViewGroup) inputView.getParent();

        Resources res = activity.getResources();
        focusBgColor = res.getColor(Color2.music_danmaku_input_bg_focus);
        unfocusBgColor = res.getColor(Color2.music_danmaku_input_bg_unfocus);

        // Acts only when a touch ends or is cancelled. If the user is not logged in, the touch is
        // consumed and login opens. For answer status 1 or 2 the touch is consumed, "begin" (for
        // 1) or "on" (for 2) is reported and onLevelLimited is called, so the field never gains
        // focus. Any other status makes the field focusable, focuses it and raises the keyboard,
        // which fires focusListener. Returning false in that case lets the field handle the touch
        // itself.
        inputView.setOnTouchListener((v, event) -> {
            boolean consumed = false;
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                if (MusicRouter.isLoggedIn(activity)) {
                    int status = BiliAccount.getInstance(v.getContext()).getAnswerStatus();
                    if (status == 1 || status == 2) {
                        consumed = true;
                        if (listener != null) {
                            PlaylistReporter.INSTANCE.reportDmAnswer(status == 1 ? "begin" : "on");
                            listener.onLevelLimited();
                        }
                    } else {
                        inputView.setFocusable(true);
                        inputView.setFocusableInTouchMode(true);
                        inputView.requestFocus();
                        KeyboardUtils2.showSoftInput(activity, inputView, 0);
                    }
                } else {
                    consumed = true;
                    MusicRouter.openLogin(activity, -1);
                }
            }
            return consumed;
        });

        inputView.setKeyPreImeListener(new OnKeyListenerEditText.OnKeyPreImeListener() {

            @Override
            public void onKeyDown(int keyCode, KeyEvent keyEvent) {

            }

            @Override
            public void onKeyUp(int keyCode, KeyEvent keyEvent) {
                // Releasing Back before the IME handles it closes the whole input, so focus, mask
                // and tip are cleared rather than just the keyboard.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP)
                    hideInput();
            }
        });

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action sends the current text. The field keeps its text; clearText or
                // reset empties it.
                if (listener != null)
                    listener.onSend(inputView.getText().toString());
                return true;
            }
        });

        inputView.setOnFocusChangeListener(focusListener);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the background colour in step when text is typed or deleted without any
                // focus change.
                updateBackground();
            }
        });
        updateHint();
    }

    public void setContainer(View container) {
        this.container = (ViewGroup) container;
    }

    /**
     * Builds the hint from the account's answer status. Returns true only when status 1 or 2
     * produced the two-part level hint. Logged-out users and all other statuses get the default
     * hint and false. Before bind, or without an activity, it returns false and changes nothing.
     */
    public boolean updateHint() {
        boolean maybeHint = false;
        if (activity == null || inputView == null)
            return false;

        String defaultHint = getDefaultHint();
        CharSequence inputHint = defaultHint;


        BiliAccount account = BiliAccount.getInstance(activity);
        if (account.isLoggedIn()) {
            int status = account.getAnswerStatus();
            SpannableStringBuilder builder = new SpannableStringBuilder();
            inputHint = builder;
            // The second part of the level hint is coloured through ThemeUtils, starting from the
            // theme_color_secondary resource.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ThemeUtils.getThemeColor(activity, activity.getResources().getColor(Color2.theme_color_secondary)));

            switch (status) {
                case 1:
                    maybeHint = true;
                    builder.append(activity.getString(StringRes2.music_danmaku_input_user_level_hint_1));
                    SpannableHelper.appendSpanned(activity.getString(StringRes2.new_danmaku_input_user_level_hint_2), foregroundColorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
                    break;
                case 2:
                    maybeHint = true;
                    builder.append(activity.getString(StringRes2.new_danmaku_input_user_level_hint_prefix_2));
                    SpannableHelper.appendSpanned(activity.getString(StringRes2.new_danmaku_input_user_level_hint_3), foregroundColorSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
                    break;
                default:
                    inputHint = defaultHint;
                    break;
            }
        }

        // The 100-character length limit is reapplied on every hint refresh and replaces any
        // filters already on the field.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        inputView.setHint(inputHint);

        return maybeHint;
    }

    /**
     * The remote config key danmaku_copywriter overrides the bundled send hint; the resource
     * string is used only when the config returns null.
     */
    private String getDefaultHint() {
        String hintText = RemoteConfig.getInstance().getString("danmaku_copywriter");
        return hintText == null ? activity.getString(StringRes2.music_detail_danmaku_send_hint) : hintText;
    }

    /**
     * A focusable field means the input is open, so a rotation or any other configuration change
     * closes it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (inputView != null && inputView.isFocusable()) {
            hideInput();
        }
    }

    public void reset() {
        clearText();
        hideInput();
    }

    public void clearText() {
        if (inputView != null)
            inputView.setText(null);
    }

    /**
     * Event 10002 carries two Booleans: whether to show the name prefix and whether real-name tips
     * may appear. The hint view is created on first need, and the input is closed so the new flags
     * take effect on the next focus.
     */
    public void onEvent(int event, Object... args) {
        if (10002 == event && args != null && args.length >= 2) {
            showLevelHint = (Boolean) args[0];
            showRealNameTips = (Boolean) args[1];
            maybeCreateHintView();
            hideInput();
        }
    }

    public void updateEnabled(boolean enabled, String hint) {
        if (enabled) {
            inputView.setHint(TextUtils.isEmpty(hint) ? getDefaultHint() : hint);
            inputView.setEnabled(false);
            hideInput();
        } else {
            inputView.setEnabled(true);
            // Hint fallback order: the level hint from updateHint, then the name-prefix state from
            // updateHintForFocus; the given hint or the default is applied only when neither of
            // these claims the field.
            if (!updateHint() && !updateHintForFocus(inputView.isFocused())) {
                inputView.setHint(TextUtils.isEmpty(hint) ? getDefaultHint() : hint);
            }
        }
        this.disabled = enabled;
    }

    private void maybeCreateHintView() {
        if (showLevelHint && hintView == null)
            createHintView();
    }

    /**
     * The view is inserted at index 0 of the field's parent, so the prefix sits ahead of the field
     * in that layout.
     */
    private void createHintView() {
        hintView = new TextView(activity);
        hintView.setTextSize(14);
        hintView.setTextColor(activity.getResources().getColor(
                Color2.music_detail_danmaku_input_hint));
        if (inputParent != null)
            inputParent.addView(hintView, 0);
    }

    /**
     * Each focus gain or loss refreshes, in this order, the name prefix and tip, the dimming mask
     * and the fill colour.
     */
    private View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
        updateHintForFocus(hasFocus);
        updateMask(hasFocus);
        updateBackground();
    };

    /**
     * Returns true only when the hint view exists, the field has focus and showLevelHint is set.
     * In that case the field's own hint is emptied so the name prefix stands in for it; otherwise
     * the default hint is restored.
     */
    private boolean updateHintForFocus(boolean hasFocus) {
        if (hintView == null)
            return false;

        boolean showNameHint = hasFocus && showLevelHint;
        String userNameHint = getUserNameHint();
        hintView.setText(userNameHint + " : ");
        hintView.setVisibility(showNameHint ? View.VISIBLE : View.GONE);

        if (tipsHelper == null)
            tipsHelper = new RealNameTipPopup();
        SharedPreferences preferences = XprefManager.getSharedPreferences(activity);
        // The stored preference is reread on every focus change and combined with the value set
        // by onEvent.
        boolean showTips = showRealNameTips && preferences.getBoolean("show_real_name_tips", true);

        // While the tip shows, the whole window is dimmed to 0.3 alpha, and the tip's callback
        // restores 1.0. When the callback reports a first display, both the stored preference and
        // the flag are turned off, so the tip does not appear again.
        if (showNameHint && showTips) {
            tipsHelper.showTip(hintView, first -> {
                if (first) {
                    preferences.edit().putBoolean("show_real_name_tips", false).apply();
                    showRealNameTips = false;
                }
                setWindowAlpha(1.0f);
            });
            setWindowAlpha(0.3f);
        } else {
            // Without focus, or without permission to show the tip, any open tip is dismissed.
            tipsHelper.dismissTip();
        }

        inputView.setHint(showNameHint ? "" : getDefaultHint());
        return showNameHint;
    }

    /**
     * Does nothing until setContainer has supplied a host.
     */
    private void updateMask(boolean hasFocus) {
        if (container == null)
            return;
        if (hasFocus) {
            if (maskView == null) {
                maskView = new View(activity);
                maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                maskView.setBackgroundResource(Color2.black_alpha60);
                maskView.setOnClickListener(v -> hideInput());
            }
            // The mask is added only if it is not already attached, so repeated focus events do
            // not stack overlays.
            if (maskView.getParent() == null)
                container.addView(maskView);
        } else {
            if (maskView != null && maskView.getParent() != null) {
                container.removeView(maskView);
                // Dropping the reference means a new mask is built on the next focus.
                maskView = null;
            }
        }
    }

    private void updateBackground() {
        if (inputParent == null)
            return;
        // Example: an unfocused field holding "hi" still gets the focus colour; only an empty,
        // unfocused field gets the other colour. Backgrounds that are not a GradientDrawable are
        // left untouched.
        boolean showFocusBg = !TextUtils.isEmpty(inputView.getText()) || inputView.isFocused();
        Drawable drawable = inputParent.getBackground();
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(showFocusBg ? focusBgColor : unfocusBgColor);
        }
    }

    /**
     * Names longer than eight characters are cut to eight plus an ellipsis, so the ten-character
     * name abcdefghij becomes abcdefgh.... Without account info the name is empty, and the label
     * reads " : ".
     */
    private String getUserNameHint() {
        String hintName = "";
        AccountInfo accountInfo = BiliAccount.getInstance(activity).getAccountInfo2();
        if (accountInfo != null) {
            String userName = accountInfo.getUserName();
            hintName = userName;

            if (userName.length() > 8) {
                hintName = userName.substring(0, 8) + "...";
            }
        }

        return hintName;
    }

    private void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // FLAG_DIM_BEHIND is cleared only at exactly 1.0 alpha; any lower alpha adds it.
        if (alpha == 1.0F) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Clearing focus fires focusListener, which removes the mask and tip. Making the field
     * non-focusable means the next tap must pass the touch-listener checks again.
     */
    public void hideInput() {
        if (activity == null || inputView == null)
            return;
        inputView.clearFocus();
        inputView.setFocusable(false);
        inputView.setFocusableInTouchMode(false);
        KeyboardUtils2.hideSoftInput(activity, inputView, 0);
    }

    public interface DanmakuInputListener {
        void onSend(String dm);

        void onLevelLimited();
    }

    /**
     * Both arguments are kept for the helper's lifetime. The listener may be null; sends and
     * level-limit notices are then dropped, though level-limited taps are still consumed.
     */
    public DanmakuInputHelper(FragmentActivity activity, DanmakuInputListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
