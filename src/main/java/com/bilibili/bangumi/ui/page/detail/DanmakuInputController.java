/*
 * Drives a danmaku text input bar: it gates the input behind login and account level, shows and
 * hides the soft keyboard, hands submitted text to a DanmakuInputListener, and animates the bar's
 * height when it is shown or hidden. bindInputView must run before the other methods, since
 * several of them use the bound views without a null check; setMaskContainer is needed only for
 * the dimming mask. Focus changes drive the mask, the input background color and the user-name
 * prefix, whose tip popup dims the whole window. hideKeyboard clears focus and makes the field
 * non-focusable, so only the touch handler can give it focus again.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.KeyboardUtils2;
import app.player.ShakeInterpolator;
import player.R;
import app.player.RealNameTipPopup;
import app.player.RemoteConfig;
import app.player.SpannableHelper;
import app.player.ThemeUtils;

import com.bilibili.bangumi.ui.widget.OnKeyListenerEditText;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.xpref.XprefManager;

public class DanmakuInputController {
    /**
     * Callbacks for the host: a touch on the input, a request raised when a logged-in account is
     * at level 0, and the text of a submitted danmaku.
     */
    public interface DanmakuInputListener {
        void onInputTouched();

        void onLoginRequested();

        void onDanmakuSubmitted(String text);
    }

    private FragmentActivity activity;
    private DanmakuInputListener listener;
    private View rootView;
    private OnKeyListenerEditText inputEditText;
    private View maskView;
    private TextView nameHintView;

    /**
     * Container background colors: unfocusBgColor when the field is empty and unfocused,
     * focusBgColor otherwise.
     */
    private int focusBgColor;
    private int unfocusBgColor;

    private RealNameTipPopup nameHintPopup;

    private ViewGroup inputContainer;
    private ViewGroup maskContainer;

    /**
     * Set by onEvent; updateNameHint reads realNameTipShown again from preferences each time it
     * runs.
     */
    private boolean isRealNameRequired;
    private boolean realNameTipShown;
    /**
     * True while setInputEnabled(true) is in force; it keeps setEditEnabled from re-enabling the
     * field.
     */
    private boolean inputDisabled;

    /**
     * Kept so showInputBar can cancel a hide that is still running.
     */
    private ValueAnimator hideAnimator;

    public DanmakuInputController(FragmentActivity activity, DanmakuInputListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void bindInputView(ViewGroup viewGroup) {
        this.rootView = viewGroup;
        // init danmaku input
        inputEditText = (OnKeyListenerEditText) this.rootView.findViewById(R.id.video_danmaku_input);
        // The parent holds the field's background and later receives the name prefix view.
        inputContainer = (ViewGroup) inputEditText.getParent();

        focusBgColor = activity.getResources().getColor(R.color.bangumi_danmaku_input_bg_focus);
        unfocusBgColor = activity.getResources().getColor(R.color.bangumi_danmaku_input_bg_unfocus);

        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts when the touch ends. Returning true consumes the event, so a refused user
                // never gets focus; returning false lets the EditText handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        // Called before any check, so the listener hears of the touch even when
                        // input is refused.
                        listener.onInputTouched();
                    }
                    if (!BangumiHelper.isLoggedIn(activity)) {
                        BangumiRouter.openLogin(activity);
                        return true;
                    }
                    Context context = v.getContext();
                    BiliAccount privacy = BiliAccount.getInstance(context);
                    // A logged-in account at level 0 may not type; the host is told through
                    // onLoginRequested instead.
                    if (privacy.getLevel(context) == 0) {
                        if (listener != null) {
                            listener.onLoginRequested();
                        }
                        return true;
                    }
                    // Focusability is turned back on here because hideKeyboard turns it off.
                    inputEditText.setFocusable(true);
                    inputEditText.setFocusableInTouchMode(true);
                    inputEditText.requestFocus();
                    KeyboardUtils2.showSoftInput(activity, inputEditText, 0);
                }
                return false;
            }
        });
        inputEditText.setKeyPreImeListener(new OnKeyListenerEditText.KeyPreImeListener() {
            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {

            }

            @Override
            public void onKeyUp(int keyCode, KeyEvent event) {
                // A back key release seen here drops focus as well as the keyboard, which in turn
                // removes the mask and the name prefix through the focus listener.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();
                }
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action submits the current text, whatever its actionId, and returns
                // true to mark the action handled. The text is left in place, so the host clears
                // it with clearInput.
                if (listener != null) {
                    listener.onDanmakuSubmitted(inputEditText.getText().toString());
                }
                return true;
            }
        });
        inputEditText.setOnFocusChangeListener(focusChangeListener);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the container color in step with whether the field is empty.
                updateInputBackground();
            }
        });
        // Sets the first hint and the length limit.
        updateHint();
    }

    public void setMaskContainer(View container) {
        this.maskContainer = (ViewGroup) container;
    }

    /**
     * Runs on every focus gain and loss; the clearFocus call in hideKeyboard is one trigger.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            updateNameHint(hasFocus);
            updateMask(hasFocus);
            updateInputBackground();
        }
    };

    /**
     * Returns true only when the field is bound and the user is logged in at level 0. In that case
     * the hint is built from two strings, the second drawn in the tinted secondary theme color;
     * otherwise the remote-config or default hint is used.
     */
    public boolean updateHint() {
        if (activity == null || inputEditText == null) {
            return false;
        }
        boolean limitInput = false;
        CharSequence hint = getHintText();

        Context context = activity;
        BiliAccount privacy = BiliAccount.getInstance(context);
        if (privacy.isLoggedIn() && privacy.getLevel(context) == 0) {
            limitInput = true;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            hint = builder;

            int secondaryColor = ThemeUtils.tintColor(context, activity.getResources().getColor(R.color.theme_color_secondary));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(secondaryColor);

            builder.append(activity.getString(R.string.danmaku_input_user_level_hint_1));
            SpannableHelper.appendSpanned(activity.getString(R.string.danmaku_input_user_level_hint_2), colorSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
        }
        // Replaces any filters on the field with one that caps input at 100 characters.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        inputEditText.setHint(hint);

        return limitInput;
    }

    private String getHintText() {
        String hintText = RemoteConfig.getInstance().getString("danmaku_copywriter");
        // Text from the remote config key "danmaku_copywriter" wins; the string resource is used
        // only when that value is null.
        return hintText == null ? activity.getString(R.string.bangumi_detail_danmaku_send_hint) : hintText;
    }

    public void showInputBar() {
        // Cancelling first matters. cancel runs the hide animator's onAnimationEnd, which marks
        // the bar GONE and clears the hiding tag, so the check below then restores the bar.
        // Without it, the running hide would finish later and hide the bar again.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        {
            if (rootView.getVisibility() != View.VISIBLE) {
                rootView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                // Height goes back to 42dp because hiding leaves it at 0 or part way down.
                layoutParams.height = BangumiHelper.dpToPx(activity, 42.0F);
                rootView.requestLayout();
            }
        }
    }

    public void hideInputBar() {
        // A Boolean true tag marks a hide in progress, so a second call during the animation, or a
        // call on a bar that is already GONE, does nothing.
        if (rootView.getVisibility() == View.GONE || (rootView.getTag() instanceof Boolean && ((Boolean) rootView.getTag()))) {
            return;
        }
        rootView.setTag(true);
        // Shrinks the bar from 42dp to 0 over 300 ms, writing each animated value into the layout
        // height.
        final ValueAnimator animator = ValueAnimator.ofInt(BangumiHelper.dpToPx(activity, 42.0F), 0);
        hideAnimator = animator;
        animator.setInterpolator(new ShakeInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                layoutParams.height = value;
                rootView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end callback also runs on cancel. Listeners are dropped so this animator
                // makes no further changes, then the bar is hidden and the in-progress tag is
                // reset.
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
                rootView.setVisibility(View.GONE);
                rootView.setTag(false);
            }
        });
        animator.start();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // isFocusable is true only after the touch handler has enabled focus, so the keyboard is
        // hidden only when it may be open.
        if (inputEditText != null && inputEditText.isFocusable()) {
            hideKeyboard();
        }
    }

    public void onAccountChanged(boolean login, String mid) {
        // Only a login resets the field; the mid argument is not used here.
        if (login) {
            clearInput();
            hideKeyboard();
        }
    }

    public void clearInput() {
        if (inputEditText != null) {
            inputEditText.setText(null);
        }
    }

    public void onEvent(int event, Object... args) {
        // Takes effect only for event 10002 with at least two arguments. The first says whether
        // the name prefix is required and the second whether its tip has been shown; both are cast
        // straight to Boolean.
        if (10002 == event && args != null && args.length >= 2) {
            isRealNameRequired = (Boolean) args[0];
            realNameTipShown = (Boolean) args[1];
            ensureNameHint();
            hideKeyboard();
        }
    }

    /**
     * With intercept true, the field is disabled, the hint is reset and the keyboard is hidden.
     * With false, the field is re-enabled only if it was already enabled or had been disabled by
     * an earlier intercept. After setInputEnabled(true) then setInputEnabled(false) it is enabled,
     * but a field disabled through setEditEnabled(false) stays disabled.
     */
    public void setInputEnabled(boolean intercept) {
        if (intercept) {
            inputEditText.setHint(getHintText());
            inputEditText.setEnabled(false);
            hideKeyboard();
        } else {
            inputEditText.setEnabled(inputEditText.isEnabled() || inputDisabled);
            // updateNameHint runs only if updateHint did not set the level hint; the default hint
            // is applied when neither reports a change.
            if (!updateHint() && !updateNameHint(inputEditText.isFocused())) {
                inputEditText.setHint(getHintText());
            }
        }
        // Stored last, so the branch above reads the previous value.
        inputDisabled = intercept;
    }

    private void ensureNameHint() {
        // The prefix view is made once, and only when the prefix is required.
        if (isRealNameRequired && nameHintView == null) {
            createNameHint();
        }
    }

    private void createNameHint() {
        nameHintView = new TextView(activity);
        nameHintView.setTextSize(14);
        nameHintView.setTextColor(activity.getResources().getColor(R.color.bangumi_detail_danmaku_input_hint));

        if (inputContainer != null) {
            // Index 0 places the prefix before the input field in the container.
            inputContainer.addView(nameHintView, 0);
        }
    }


    /**
     * Does nothing and returns false until the prefix view exists. Otherwise it returns whether
     * the prefix is visible, which needs both focus and the requirement flag; while the prefix is
     * visible, the field's hint is emptied.
     */
    private boolean updateNameHint(boolean hasFocus) {
        boolean hasPopup = false;
        if (nameHintView != null) {
            hasPopup = hasFocus && isRealNameRequired;
            String mid = getUserNameHint();
            nameHintView.setText(String.format("%s : ", mid));
            nameHintView.setVisibility(hasPopup ? View.VISIBLE : View.GONE);

            if (nameHintPopup == null) {
                nameHintPopup = new RealNameTipPopup();
            }
            final SharedPreferences pref = XprefManager.getSharedPreferences(activity);
            // The preference, which defaults to true, overrides the value passed to onEvent on
            // each call.
            realNameTipShown = pref.getBoolean("show_real_name_tips", true);
            if (hasPopup && realNameTipShown) {
                // Dismissing the tip restores full window opacity; dismissing it with forever set
                // also stores false, so the tip is not shown again.
                nameHintPopup.showTip(nameHintView, new RealNameTipPopup.TipDismissCallback() {
                    @Override
                    public void onDismissed(boolean forever) {
                        if (forever) {
                            pref.edit().putBoolean("show_real_name_tips", false).apply();
                            realNameTipShown = false;
                        }
                        setWindowAlpha(1F);
                    }
                });
                // The window stays dimmed while the tip is up.
                setWindowAlpha(0.3F);
            } else {
                nameHintPopup.dismissTip();
            }

            inputEditText.setHint(hasPopup ? "" : getHintText());
        }
        return hasPopup;
    }

    private void updateMask(boolean hasFocus) {
        if (maskContainer != null) {
            if (hasFocus) {
                // Created lazily, the mask covers the whole container and hides the keyboard when
                // tapped; the focus loss that follows then removes it again.
                if (maskView == null) {
                    maskView = new View(activity);
                    maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    maskView.setBackgroundResource(R.color.black_alpha60);
                    maskView.setOnClickListener(v -> hideKeyboard());
                }
                // addView throws for a view that already has a parent, so the mask is added only
                // once.
                if (maskView.getParent() == null) {
                    maskContainer.addView(maskView);
                }
            } else if (maskView != null && maskView.getParent() != null) {
                maskContainer.removeView(maskView);
                // Dropped after removal, so the next focus builds a fresh mask.
                maskView = null;
            }
        }
    }

    private void updateInputBackground() {
        if (inputContainer != null) {
            // The unfocused color is used only when the field is both empty and unfocused; a
            // focused empty field, or one holding text, gets the focus color.
            boolean isEmpty = TextUtils.isEmpty(inputEditText.getText()) && !inputEditText.isFocused();
            Drawable drawable = inputContainer.getBackground();
            // Only a GradientDrawable background is recolored; any other background is left as it
            // is.
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(isEmpty ? unfocusBgColor : focusBgColor);
            }
        }

    }

    /**
     * Returns an empty string when there is no account info. Names longer than 8 characters are
     * cut to 8 plus "...", so a 10-character name shows its first 8 characters followed by "...".
     */
    private String getUserNameHint() {
        AccountInfo accountInfo = BiliAccount.getInstance(activity).getAccountInfo2();
        String uName = "";
        if (accountInfo != null) {
            uName = accountInfo.getUserName();
            if (uName.length() > 8) {
                uName = uName.substring(0, 8) + "...";
            }
        }
        return uName;
    }

    private void setWindowAlpha(float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // An alpha of exactly 1 clears the dim-behind flag; any other value sets it before the new
        // alpha is applied.
        if (alpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        attributes.alpha = alpha;
        window.setAttributes(attributes);
    }

    public void setEditEnabled(boolean flag) {
        // While setInputEnabled(true) is in force, the field stays disabled whatever flag is
        // passed.
        if (inputDisabled) {
            inputEditText.setEnabled(false);
        } else {
            inputEditText.setEnabled(flag);
        }
    }

    private void hideKeyboard() {
        if (activity != null && inputEditText != null) {
            // Clearing focus fires the focus listener, which removes the mask and the prefix.
            // Making the field non-focusable means the next touch must pass the login and level
            // checks again.
            inputEditText.clearFocus();
            inputEditText.setFocusable(false);
            inputEditText.setFocusableInTouchMode(false);
            KeyboardUtils2.hideSoftInput(activity, inputEditText, 0);
        }
    }
}
