/*
 * Base login screen that wires the username and password fields, their clear icons, the login and
 * register buttons and the agreement text, then passes non-empty credentials to a LoginPresenter
 * picked by LoginPresenterFactory. The fragment is also the presenter's LoginNavigator: it opens
 * the verify page, web pages and a control dialog through Router with request codes.
 * onActivityResult turns those results into either finishing the host activity or running a
 * background account-info sync. onCreate must build the presenter, name adapter and agreement
 * helper before onViewCreated binds views to them. onDestroy releases the presenter and cancels
 * any pending sync. Subclasses must implement onFocusChanged and may override shouldValidate.
 */
package tv.danmaku.bili.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AnimationComposer;
import core.R;
import core.RegisterRouter;
import app.player.ShakeConfig;
import app.player.ThemeUtils;

import bolts.CancellationTokenSource;
import bolts.Task;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.AgreementHelper;
import tv.danmaku.bili.ui.account.register.RegisterSuccessActivity;

public abstract class BaseLoginFragment extends BaseFragment implements LoginNavigator {
    AutoCompleteTextView usernameEdit;
    EditText passwordEdit;
    /**
     * Created in onCreate and released in onDestroy; login() calls it only after both fields are
     * non-empty.
     */
    LoginPresenter presenter;
    /**
     * Supplies saved account names to usernameEdit; the username watcher refilters it on every
     * edit.
     */
    AccountNameAdapter accountAdapter;
    ImageView clearNameIcon;
    ImageView clearPwdIcon;

    TextView agreementText;

    View loginButton;
    View registerButton;

    View clearNameLayout;
    View clearPwdLayout;

    AgreementHelper agreementHelper;
    /**
     * Source returned by syncAccountInfo after request 204; a running sync is cancelled before
     * this field is replaced and again in onDestroy.
     */
    private CancellationTokenSource loginTask;
    private CancellationTokenSource verifyTask;

    /**
     * Read in onAttach and added in updateDropDownHeight when the suggestion list is sized to the
     * bottom of the window.
     */
    private int statusBarHeight = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Resources resources = activity.getResources();
        // Looks up the platform's "status_bar_height" dimension by name; the int cast drops any
        // fraction of a pixel.
        statusBarHeight = (int) resources.getDimension(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before any click reaches login(), so it is built here and not
        // with the views.
        presenter = LoginPresenterFactory.create(getActivity(), this);
        accountAdapter = new AccountNameAdapter(getActivity());
        agreementHelper = new AgreementHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        // Cancelling a sync source also dismisses its progress dialog, through the callback
        // registered in syncAccountInfo.
        presenter.release();
        if (loginTask != null) {
            loginTask.cancel();
        }
        if (verifyTask != null) {
            verifyTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        usernameEdit = (AutoCompleteTextView) view.findViewById(R.id.username);
        passwordEdit = (EditText) view.findViewById(R.id.userpwd);
        clearNameIcon = (ImageView) view.findViewById(R.id.clear_name);
        clearPwdIcon = (ImageView) view.findViewById(R.id.clear_pwd);
        loginButton = view.findViewById(R.id.btn_login);
        registerButton = view.findViewById(R.id.btn_register);
        agreementText = (TextView) view.findViewById(R.id.tv_login_agreement);

        clearNameLayout = view.findViewById(R.id.clear_name_layout);
        clearPwdLayout = view.findViewById(R.id.clear_pwd_layout);

        // Both fields share one focus listener, which first calls the subclass hook and then
        // toggles the clear icons.
        usernameEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);
        // Runs on every layout pass, for example when the keyboard resizes the window, so the
        // drop-down height follows the field's new position.
        usernameEdit.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // One listener serves all four views and dispatches on the view id.
        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        clearNameLayout.setOnClickListener(clickListener);
        clearPwdLayout.setOnClickListener(clickListener);

        // The watchers must be bound after the views are found above, since they reference the
        // clear icons and the login button.
        bindTextWatchers();
        bindEditorActions();

        agreementHelper.bind(agreementText, getString(R.string.login_agreement_tips));

        usernameEdit.setAdapter(accountAdapter);

        // Tints the backgrounds of both clear icons with the day/night view background color.
        ThemeUtils.tintDrawable(clearNameIcon.getBackground(), getResources().getColor(R.color.daynight_color_view_background));
        ThemeUtils.tintDrawable(clearPwdIcon.getBackground(), getResources().getColor(R.color.daynight_color_view_background));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203 is the reset-password screen started by LoginFragment; a successful reset ends the
        // login screen with RESULT_OK.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            startActivityForResult(RegisterSuccessActivity.getStartIntent(getActivity()), 204);
        } else if (requestCode == 204) {
            // A previous task in loginTask is cancelled before being replaced, so each field
            // holds at most one task.
            if (loginTask != null) {
                loginTask.cancel();
            }
            loginTask = syncAccountInfo(this);
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            if (verifyTask != null) {
                verifyTask.cancel();
            }
            verifyTask = syncAccountInfo(this);
        } else if (requestCode == 205) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
            }
            getActivity().finish();
        } else if (requestCode == 206) {
            getActivity().finish();
        } else if (requestCode == 207) {
            getActivity().finish();
        }

    }

    /**
     * Checks the username first, so with both fields empty only the username field animates. For
     * example, with username "abc" and password "", the password field gets the 1000 ms
     * ShakeConfig animation and the presenter is not called.
     */
    public void login() {
        String username = getUsername();
        String password = getPassword();

        if (TextUtils.isEmpty(username)) {
            AnimationComposer.with(new ShakeConfig()).setDuration(1000L).into(usernameEdit);
        } else if (TextUtils.isEmpty(password)) {
            AnimationComposer.with(new ShakeConfig()).setDuration(1000L).into(passwordEdit);
        } else {
            presenter.login(username, password, shouldValidate());
        }
    }

    /**
     * Default hook passed to presenter.login as its validate flag; subclasses may override it to
     * pass false.
     */
    protected boolean shouldValidate() {
        return true;
    }

    /**
     * Reports the click to Umeng and to ActivityRouter before opening registration with this
     * fragment.
     */
    public void register() {
        UmengEventReporter.reportEvent(getApplicationContext(), "login_register_click");

        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_CLICK, null, null));

        RegisterRouter.openRegister(this);
    }

    /**
     * The null check covers calls made before onViewCreated. Setting "" fires the watcher, which
     * hides the clear icon and disables the login button.
     */
    public void clearUsername() {
        if (usernameEdit != null) {
            usernameEdit.setText("");
        }
    }

    public void clearPassword() {
        if (passwordEdit != null) {
            passwordEdit.setText("");
        }
    }

    /**
     * Empty hook that clickListener calls for the username id; subclasses may override it.
     */
    public void onUsernameClicked() {

    }

    /**
     * Called before the base listener updates the clear icons, for both gaining and losing focus.
     */
    public abstract void onFocusChanged(View view, boolean hasFocus);

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_login) {
                login();
            } else if (id == R.id.btn_register) {
                register();
            } else if (id == R.id.clear_name_layout) {
                clearUsername();
            } else if (id == R.id.clear_pwd_layout) {
                clearPassword();
            } else if (id == R.id.username) {
                onUsernameClicked();
            }
        }
    };

    /**
     * Only gaining focus changes anything here: the other field's clear icon is hidden, and this
     * field's icon shows only when it has text. Losing focus leaves both icons as they are.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            onFocusChanged(v, hasFocus);

            int id = v.getId();
            if (id == R.id.username) {
                if (hasFocus) {
                    clearPwdIcon.setVisibility(View.GONE);
                    if (usernameEdit.getText().length() > 0) {
                        clearNameIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearNameIcon.setVisibility(View.GONE);
                    }
                }
            } else if (id == R.id.userpwd) {
                if (hasFocus) {
                    clearNameIcon.setVisibility(View.GONE);
                    if (passwordEdit.getText().length() > 0) {
                        clearPwdIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearPwdIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    };


    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {


        @Override
        public void onGlobalLayout() {
            updateDropDownHeight();
        }
    };

    /**
     * Handles three cases. Empty text resets to WRAP_CONTENT. Text ending in "@" sets a fixed
     * height. Text with "@" elsewhere resets to WRAP_CONTENT. Text with no "@" leaves the current
     * height unchanged, so "abc@" stretches, "abc@q" wraps and "abc" keeps whatever was last set.
     */
    private void updateDropDownHeight() {

        String value = usernameEdit.getText().toString();

        if (TextUtils.isEmpty(value)) {
            usernameEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }

        if (value.endsWith("@")) {
            // stretch the suggestion list down to the bottom of the visible window
            Rect rect = new Rect();
            usernameEdit.getWindowVisibleDisplayFrame(rect);
            int screenHeight = rect.height();
            int[] loc = new int[2];
            usernameEdit.getLocationOnScreen(loc);
            // Window frame height, minus the field's top screen y, minus its height, plus the
            // status bar. For example, 1800 - 600 - 120 + 60 = 1140 px.
            int dropdownHeiget = screenHeight - loc[1] - usernameEdit.getMeasuredHeight() + statusBarHeight;
            usernameEdit.setDropDownHeight(dropdownHeiget);
        } else if (value.contains("@") && !value.endsWith("@")) {
            usernameEdit.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Next on the username moves focus to the password field. Done on the password clicks the
     * login button, so it takes the same path as a tap. Any other action returns false and is left
     * to the default handling.
     */
    void bindEditorActions() {
        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordEdit.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Unlike the focus listener, these watchers show or hide a clear icon on every edit, whether
     * or not the field has focus.
     */
    private void bindTextWatchers() {
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    clearNameIcon.setVisibility(View.GONE);
                } else {
                    clearNameIcon.setVisibility(View.VISIBLE);
                }
                // Filters first and then resizes, so the height is computed for the text that was
                // just typed.
                accountAdapter.filterSuggestions(editable.toString());
                updateDropDownHeight();
                updateLoginButton();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    clearPwdIcon.setVisibility(View.GONE);
                } else {
                    clearPwdIcon.setVisibility(View.VISIBLE);
                }
                updateLoginButton();
            }
        });

        // Closes the suggestion list whenever the adapter reports that a saved name was removed.
        accountAdapter.setOnNameRemovedListener(new AccountNameAdapter.OnNameRemovedListener() {
            @Override
            public void onNameRemoved() {
                usernameEdit.dismissDropDown();
            }
        });
    }

    /**
     * Enabled only when both fields are non-empty; both watchers call it, so it tracks every edit.
     */
    void updateLoginButton() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString())
                || TextUtils.isEmpty(passwordEdit.getText().toString())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Returns "" before the views exist, instead of null.
     */
    public String getUsername() {
        return usernameEdit != null ? usernameEdit.getText().toString() : "";
    }

    public String getPassword() {
        return passwordEdit != null ? passwordEdit.getText().toString() : "";
    }

    /**
     * The verify page's result returns to onActivityResult as 205.
     */
    @Override
    public void openVerify(String url) {
        Router.getGlobal()
                .withFragment(this)
                .withUri(Uri.parse(url))
                .withRequestCode(205)
                .open("activity://main/login/verify");
    }

    /**
     * Does nothing if activityDie() reports the activity is gone. An empty or null message falls
     * back to a default string. Confirm opens the url through openWebPage, so its result arrives
     * as 206; cancel only closes the dialog.
     */
    @Override
    public void showControlDialog(final String url, String msg) {
        if (activityDie()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = getString(R.string.login_control_dialog_content_default);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.login_control_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.br_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openWebPage(url, null);
                    }
                })
                .setNegativeButton(R.string.br_cancel, null)
                .show();
    }

    /**
     * Every page opened here returns 206, which finishes the host activity.
     */
    @Override
    public void openWebPage(String url, String title) {
        Router.getGlobal()
                .withFragment(this)
                .withUri(Uri.parse(url))
                .withRequestCode(206)
                .open("activity://main/web/ap");
    }

    /**
     * Fetches account info for the stored access key behind a non-cancelable progress dialog. It
     * then always finishes the host activity, whether the fetch succeeded, returned null or threw.
     * The returned source's token is passed to both steps.
     */
    private CancellationTokenSource syncAccountInfo(final BaseFragment fragment) {
        final BiliAccount biliAccount = BiliAccount.getInstance(fragment.getApplicationContext());

        final com.bilibili.magicasakura.widgets.TintProgressDialog progressDialog = new com.bilibili.magicasakura.widgets.TintProgressDialog(fragment.getActivity());
        progressDialog.setMessage(fragment.getString(R.string.br_verifying));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot close it while the sync runs; only the continuation
        // or cancelling the source removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final CancellationTokenSource tokenSource = new CancellationTokenSource();
        // Cancelling the returned source, in onActivityResult or onDestroy, dismisses the dialog
        // through this callback.
        tokenSource.getToken().register(() -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
        Task.callInBackground(() -> {
                    try {
                        String token = BiliAccount.getInstance(fragment.getApplicationContext()).getAccessKey();
                        // Without an access key there is nothing to fetch, so the result is null
                        // and no network call is made.
                        if (token == null) {
                            return null;
                        }
                        return biliAccount.fetchAccountInfo(token);
                    } catch (Exception e) {
                        return null;
                    }
                }
                , tokenSource.getToken()).continueWith(task -> {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    try {
                        AccountInfo info = task.getResult();
                        // Only formal accounts are reported. Null info, or an exception from
                        // getResult(), is ignored.
                        if (info != null && info.isFormalAccount()) {
                            UmengEventReporter.reportEventWithAttribute(fragment.getApplicationContext(), "user_exam",
                                    "action", "updated");


                        }
                    } catch (Exception ignored) {

                    }

                    // The fragment may have been detached during the fetch, in which case
                    // getActivity() returns null and nothing is finished.
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    return null;
                }
                , Task.UI_THREAD_EXECUTOR, tokenSource.getToken());
        return tokenSource;
    }

}
