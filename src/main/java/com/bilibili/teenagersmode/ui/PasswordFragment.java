/*
 * Runs a step-by-step, four-character password flow for teenager mode. Each instance reads one
 * step number from its arguments, builds a StepConfig for it in createStep, and binds the title,
 * description, optional find-password link and action button in onViewCreated. The password view's
 * callbacks enable the button and keep inputPassword, which every button handler reads. Setting or
 * changing a password spans two instances: the first stores its entry as a temp password in
 * TeenagersModePrefs and opens the next step, and the second compares against that temp value
 * before saving. Success moves on through the hosting TeenagersModeActivity, or finishes the
 * activity for the verify and logout steps.
 */
package com.bilibili.teenagersmode.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.player.ThemeUtils;
import app.player.ShortcutManager;
import app.player.SpannableUtils;
import app.player.TeenagerModelStats;
import app.player.TeenagersModePrefs;
import tv.danmaku.bili.R;
import app.player.ToastUtils;

import com.bilibili.lib.ui.BaseFragment;

/**
 * 青少年模式密码输入页面
 */
public class PasswordFragment extends BaseFragment implements ResizeRelativeLayout.OnSizeChangedListener {

    /**
     * Argument key for the step number. StateFragment writes its steps under the same string, so
     * the two must stay equal.
     */
    private static final String STATE = "state";
    /**
     * Argument key read by StateFragment for its on/off value. It must match the key declared
     * there.
     */
    private static final String TEENAGERS_MODE_STATE = "teenagers_mode_state";

    /**
     * Values sent to StateFragment. Only ON shows the on page there, and any other value shows the
     * off page.
     */
    private static final int STATE_TEENAGERS_MODE_OFF = 0;
    private static final int STATE_TEENAGERS_MODE_ON = 1;

    // Steps shown by this fragment, passed in the arguments under STATE
    private static final int STATE_INPUT_CONFIRM = 0;
    private static final int STATE_RE_INPUT_CONFIRM = 1;
    private static final int STATE_INPUT_OLD_PASSWORD = 2;
    private static final int STATE_INPUT_NEW_PASSWORD = 3;
    private static final int STATE_RE_INPUT_NEW_PASSWORD = 4;
    private static final int STATE_INPUT_OLD_PASSWORD_FOR_CLOSE = 5;
    private static final int STATE_DEBUG_CURFEW_MODE = 6;
    private static final int STATE_DEBUG_MINOR_PROTECTION = 7;
    private static final int STATE_LOGOUT_UNLOCK = 8;

    /**
     * Holds everything one step needs to render: its texts, whether the find-password link
     * appears, and the action button's listener. createStep builds it, and onViewCreated reads it
     * once.
     */
    private static class StepConfig {
        String title;
        String description;
        boolean showForgetLink;
        String buttonText;
        View.OnClickListener buttonClickListener;

        StepConfig(String title, String description, boolean showForgetLink, String buttonText,
                   View.OnClickListener buttonClickListener) {
            this.title = title;
            this.description = description;
            this.showForgetLink = showForgetLink;
            this.buttonText = buttonText;
            this.buttonClickListener = buttonClickListener;
        }
    }

    /**
     * Holds the latest complete entry, or "" once the entry becomes incomplete. It is null before
     * the first callback, which the TextUtils checks below accept.
     */
    private String inputPassword;
    /**
     * Step number from the arguments. verifyClickListener and the find-password span read it after
     * the view is set up, to choose stats and prefs.
     */
    private int state;
    private TeenagersModePasswordView passwordView;
    private ResizeRelativeLayout resizeLayout;
    private ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.teenagers_mode_layout_fragment_password, container, false);
    }

    /**
     * Wires up the views, then configures them for the step in the arguments. Without arguments
     * the layout keeps its defaults and the button gets no listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView descView = (TextView) view.findViewById(R.id.desc);
        TextView forgetView = (TextView) view.findViewById(R.id.forget_pwd);
        final Button operateButton = (Button) view.findViewById(R.id.operate);
        passwordView = (TeenagersModePasswordView) view.findViewById(R.id.passwordView);
        resizeLayout = (ResizeRelativeLayout) view.findViewById(R.id.root_layout);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);

        // Lets onSizeChanged3 scroll the content when the root layout reports a new size.
        resizeLayout.setOnSizeChangedListener(this);

        passwordView.setOnInputListener(new TeenagersModePasswordView.OnInputListener() {
            @Override
            public void onComplete(String input) {
                // The button stays usable only while a full entry is present. It is disabled below
                // at setup, so no step can be submitted before the first completion.
                operateButton.setEnabled(true);
                inputPassword = input;
            }

            @Override
            public void onIncomplete() {
                operateButton.setEnabled(false);
                inputPassword = "";
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null) {
            StepConfig stepConfig;
            // A missing STATE falls back to 0, the first set-password step.
            state = bundle.getInt(STATE, 0);
            stepConfig = createStep(state);
            // createStep returns null for numbers outside the known steps, and then no texts or
            // listener are bound.
            if (stepConfig != null) {
                titleView.setText(stepConfig.title);
                String desc = stepConfig.description;
                // The re-entry steps pass "", so their description view is hidden.
                if (TextUtils.isEmpty(desc)) {
                    descView.setVisibility(View.GONE);
                } else {
                    descView.setText(desc);
                }
                operateButton.setText(stepConfig.buttonText);
                operateButton.setEnabled(false);
                operateButton.setOnClickListener(stepConfig.buttonClickListener);
                if (stepConfig.showForgetLink) {
                    // Builds the forget-password prompt followed by a clickable find-password span
                    // in the secondary theme color.
                    SpannableStringBuilder builder =
                            SpannableStringBuilder.valueOf(getString(R.string.teenagers_forget));
                    SpannableUtils.appendSpanned(getString(R.string.teenagers_find_password),
                            new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    // Reports the step's code before leaving. Every step that
                                    // shows this link has a case in stateCode.
                                    TeenagerModelStats.reportFindPswdClick(stateCode(state));
                                    openForgetPasswordPage();
                                    passwordView.clearInput();
                                }

                                @Override
                                public void updateDrawState(@NonNull TextPaint ds) {
                                    // 去掉下划线
                                    ds.setUnderlineText(false);
                                    // The theme color lookup is skipped while the fragment has no
                                    // activity, leaving the span's other paint settings as they
                                    // are.
                                    if (getActivity() != null) {
                                        // 去掉背景色
                                        ds.bgColor = Color.TRANSPARENT;
                                        ds.setColor(ThemeUtils.getThemeColor(getApplicationContext(),
                                                R.color.theme_color_secondary));
                                    }
                                }
                            }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    forgetView.setMovementMethod(LinkMovementMethod.getInstance());
                    forgetView.setText(builder);
                } else {
                    forgetView.setVisibility(View.GONE);
                }
                // Entering a curfew or anti-addiction step clears the matching verified flag. Only
                // a correct password in verifyClickListener sets it again.
                if (state == STATE_DEBUG_CURFEW_MODE) {
                    TeenagerModelStats.reportCurfewShow();
                    TeenagersModePrefs.setCurfewVerified(getActivity(), false);
                } else if (state == STATE_DEBUG_MINOR_PROTECTION) {
                    TeenagerModelStats.reportAntiAddictionShow();
                    TeenagersModePrefs.setAntiAddictionVerified(getActivity(), false);
                    ShortcutManager.getInstance().setAntiAddictionVerified(false);
                }
            }
        }
    }

    /**
     * Code reported when the find-password link is clicked on the given step.
     */
    private String stateCode(int state) {
        // Example: step 5, entering the old password to close, reports "1", and step 2 reports
        // "2". Steps without a case return null.
        String code = null;
        switch (state) {
            case STATE_INPUT_OLD_PASSWORD:
                code = "2";
                break;
            case STATE_INPUT_OLD_PASSWORD_FOR_CLOSE:
                code = "1";
                break;
            case STATE_DEBUG_CURFEW_MODE:
                code = "4";
                break;
            case STATE_DEBUG_MINOR_PROTECTION:
                code = "3";
                break;
            case STATE_LOGOUT_UNLOCK:
                code = "5";
                break;
        }
        return code;
    }

    /**
     * Returns null for any number outside the nine step constants. Each handler follows the same
     * pattern: compare inputPassword with a stored or temp value, then either advance or clear the
     * input and show a toast.
     */
    private StepConfig createStep(int state) {
        StepConfig config = null;
        switch (state) {
            case STATE_INPUT_CONFIRM:
                config = new StepConfig(getString(R.string.teenagers_set_password),
                        getString(R.string.teenagers_set_password_desc), false,
                        getString(R.string.teenagers_operate_next_step),
                        view -> saveAndGoToStep(STATE_RE_INPUT_CONFIRM));
                break;
            case STATE_RE_INPUT_CONFIRM:
                config = new StepConfig(getString(R.string.teenagers_confirm_password), "", false,
                        getString(R.string.teenagers_operate_next_step), view -> {
                    FragmentActivity activity = getActivity();
                    if (!TextUtils.isEmpty(inputPassword) && inputPassword.length() == 4
                            && activity != null) {
                        if (TextUtils.equals(TeenagersModePrefs.getTempPassword(activity), inputPassword)) {
                            TeenagersModePrefs.savePassword(activity, inputPassword);
                            TeenagersModePrefs.saveTempPassword(activity, "");
                            ShortcutManager.getInstance().setTeenagersModeEnabled(activity, true);
                            openStateFragment(STATE_TEENAGERS_MODE_ON);
                            ToastUtils.show(activity, R.string.teenagers_open_success,
                                    Toast.LENGTH_SHORT);
                            ShortcutManager.getInstance().updatePassword(activity, inputPassword);
                            TeenagerModelStats.reportOpenSuccess("");
                        } else {
                            // On a mismatch only this entry is cleared. The temp password stays,
                            // so the user can retry on this page.
                            passwordView.clearInput();
                            ToastUtils.show(activity, R.string.teenagers_password_different,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            case STATE_INPUT_OLD_PASSWORD:
                config = new StepConfig(getString(R.string.teenagers_modify_password),
                        getString(R.string.teenagers_modify_password_desc), true,
                        getString(R.string.teenagers_operate_next_step), view -> {
                    // There is no length check here. A match with the stored password opens the
                    // new-password step, and the input is cleared in both outcomes.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        if (TextUtils.equals(TeenagersModePrefs.getPassword(activity), inputPassword)) {
                            openPasswordFragment(STATE_INPUT_NEW_PASSWORD);
                        } else {
                            ToastUtils.show(activity, R.string.teenagers_password_error,
                                    Toast.LENGTH_SHORT);
                        }
                        passwordView.clearInput();
                    }
                });
                break;
            case STATE_INPUT_NEW_PASSWORD:
                config = new StepConfig(getString(R.string.teenagers_new_password), "", false,
                        getString(R.string.teenagers_operate_next_step),
                        view -> saveAndGoToStep(STATE_RE_INPUT_NEW_PASSWORD));
                break;
            case STATE_RE_INPUT_NEW_PASSWORD:
                config = new StepConfig(getString(R.string.teenagers_new_password_confirm), "", false,
                        getString(R.string.teenagers_operate_next_step), view -> {
                    FragmentActivity activity = getActivity();
                    if (!TextUtils.isEmpty(inputPassword) && inputPassword.length() == 4
                            && activity != null) {
                        if (TextUtils.equals(TeenagersModePrefs.getTempPassword(activity), inputPassword)) {
                            TeenagersModePrefs.savePassword(activity, inputPassword);
                            TeenagersModePrefs.saveTempPassword(activity, "");
                            openStateFragment(STATE_TEENAGERS_MODE_ON);
                            ToastUtils.show(activity,
                                    R.string.teenagers_password_modify_success, Toast.LENGTH_SHORT);
                            ShortcutManager.getInstance().updatePassword(activity, inputPassword);
                            TeenagerModelStats.reportChangePswdSuccess("");
                        } else {
                            passwordView.clearInput();
                            ToastUtils.show(activity, R.string.teenagers_password_different,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            case STATE_INPUT_OLD_PASSWORD_FOR_CLOSE:
                config = new StepConfig(getString(R.string.teenagers_close_teenagers_mode),
                        getString(R.string.teenagers_close_teenagers_mode_desc), true,
                        getString(R.string.teenagers_operate_next_step), view -> {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // A match turns the mode off and shows StateFragment's off layout. The
                        // stored password itself is left in prefs.
                        if (TextUtils.equals(TeenagersModePrefs.getPassword(activity), inputPassword)) {
                            openStateFragment(STATE_TEENAGERS_MODE_OFF);
                            ShortcutManager.getInstance().setTeenagersModeEnabled(activity, false);
                            TeenagerModelStats.reportCloseSuccess();
                            ToastUtils.show(activity, R.string.teenagers_closed, Toast.LENGTH_SHORT);
                        } else {
                            passwordView.clearInput();
                            ToastUtils.show(activity, R.string.teenagers_password_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
            // Both verify steps share verifyClickListener, which branches on the state field. That
            // field is initialized at construction, so it is set by the time onViewCreated calls
            // this.
            case STATE_DEBUG_CURFEW_MODE:
                config = new StepConfig(getString(R.string.teenagers_curfew_mode),
                        getString(R.string.teenagers_curfew_mode_desc), true,
                        getString(R.string.teenagers_operate_verify), verifyClickListener);
                break;
            case STATE_DEBUG_MINOR_PROTECTION:
                config = new StepConfig(getString(R.string.teenagers_anti_addiction),
                        getString(R.string.teenagers_anti_addiction_desc), true,
                        getString(R.string.teenagers_operate_verify), verifyClickListener);
                break;
            case STATE_LOGOUT_UNLOCK:
                config = new StepConfig(getString(R.string.teenagers_logout),
                        getString(R.string.teenagers_logout_desc), true,
                        getString(R.string.teenagers_operate_next_step), view -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The click is reported before the check. On a match the activity returns
                        // RESULT_OK to its caller and finishes.
                        TeenagerModelStats.clickLogoutUnlock();
                        if (TextUtils.equals(TeenagersModePrefs.getPassword(activity), inputPassword)) {
                            TeenagerModelStats.reportLogoutLimitSuccess();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            passwordView.clearInput();
                            ToastUtils.show(activity, R.string.teenagers_password_error,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
                break;
        }
        return config;
    }

    /**
     * Used by steps 0 and 3. It saves a 4-character entry as the temp password, opens nextStep in
     * a new PasswordFragment, then clears this page's input. Empty or shorter entries do nothing
     * and show no message.
     */
    private void saveAndGoToStep(int nextStep) {
        FragmentActivity activity = getActivity();
        if (!TextUtils.isEmpty(inputPassword)) {
            if (inputPassword.length() == 4
                    && activity != null) {
                TeenagersModePrefs.saveTempPassword(activity, inputPassword);
                openPasswordFragment(nextStep);
                passwordView.clearInput();
            }
        }
    }

    /**
     * Replaces this page with StateFragment carrying the on/off value. It does nothing if the host
     * is not a TeenagersModeActivity.
     */
    private void openStateFragment(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt(TEENAGERS_MODE_STATE, state);
        FragmentActivity activity = getActivity();
        if (activity instanceof TeenagersModeActivity) {
            ((TeenagersModeActivity) activity).switchFragment(StateFragment.class.getName(),
                    bundle, true);
        }
    }

    /**
     * Opens another instance of this fragment for the given step. Data passes between instances
     * only through the temp password in prefs.
     */
    private void openPasswordFragment(int state) {
        Bundle bundle = new Bundle();
        bundle.putInt(STATE, state);
        FragmentActivity activity = getActivity();
        if (activity instanceof TeenagersModeActivity) {
            ((TeenagersModeActivity) activity).switchFragment(PasswordFragment.class.getName(),
                    bundle, true);
        }
    }

    /**
     * The find-password page can be opened from either host activity. On any other host, the span
     * click only reports stats and clears the input.
     */
    private void openForgetPasswordPage() {
        FragmentActivity activity = getActivity();
        if (activity instanceof TeenagersModeActivity) {
            ((TeenagersModeActivity) activity).switchFragment(
                    FindPasswordFragment.class.getName(), null, true);
        } else if (activity instanceof TeenagersModeTimeUpActivity) {
            ((TeenagersModeTimeUpActivity) activity).switchFragment(
                    FindPasswordFragment.class.getName(), null, true);
        }
    }

    /**
     * Checks a 4-character entry against the stored password for the curfew and anti-addiction
     * steps. Click stats are reported before the comparison. On a match it sets the step's
     * verified flag and resets that step's timer, then clears time-up, restarts the timer and
     * finishes the activity.
     */
    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            if (!TextUtils.isEmpty(inputPassword) && inputPassword.length() == 4
                    && activity != null) {
                if (state == STATE_DEBUG_CURFEW_MODE) {
                    TeenagerModelStats.clickCurfewVerify();
                } else if (state == STATE_DEBUG_MINOR_PROTECTION) {
                    TeenagerModelStats.clickAntiAddictionVerify();
                }
                if (TextUtils.equals(TeenagersModePrefs.getPassword(activity), inputPassword)) {
                    if (state == STATE_DEBUG_CURFEW_MODE) {
                        TeenagersModePrefs.setCurfewVerified(activity, true);
                        TeenagerModelStats.reportCurfewVerifySuccess();
                        ShortcutManager.getInstance().resetCurfewTimer(null);
                    } else if (state == STATE_DEBUG_MINOR_PROTECTION) {
                        TeenagerModelStats.reportAntiAddictionVerifySuccess();
                        TeenagersModePrefs.setAntiAddictionVerified(activity, true);
                        ShortcutManager.getInstance().setAntiAddictionVerified(true);
                        ShortcutManager.getInstance().resetAntiAddictionTimer(null);
                    }
                    // These run for both verify steps, after the step-specific reset.
                    ShortcutManager.getInstance().setTimeUp(false);
                    ShortcutManager.getInstance().restartTimer();
                    ToastUtils.show(activity, R.string.teenagers_welcome_continue_to_use,
                            Toast.LENGTH_SHORT);
                    activity.finish();
                } else {
                    passwordView.clearInput();
                    ToastUtils.show(activity, R.string.teenagers_password_error, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * When h is less than w, e.g. w=1080 and h=700, it scrolls down by 380 pixels. Posting defers
     * the scroll until the scroll view has handled the new size, and scrollView is checked again
     * when the posted task runs.
     */
    @Override
    public void onSizeChanged3(int w, int h) {
        if (h - w < 0 && scrollView != null) {
            scrollView.post(() -> {
                if (scrollView != null) {
                    scrollView.smoothScrollBy(0, Math.abs(h - w));
                }
            });
        }
    }
}
