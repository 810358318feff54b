/*
 * Collects a new password, and in register mode a nickname, checks them on the device, then signs
 * the user in with the phone number and code held by the hosting BaseAccountVerifyActivity.
 * onCreate copies those values from the activity. submitForm validates the fields and hands off to
 * submitRequest, whose background authenticate result reaches handleResult on the UI thread. A
 * returned key goes through loginWithAccessKey. An account error code -105 from that exchange or
 * from the captcha login opens a captcha dialog, whose confirm button runs loginAfterSetPassword,
 * chaining doLogin, fetchInfo and handleLogin. Page type 1 is register and 2 is password reset
 * throughout.
 */
package tv.danmaku.bili.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AnimationComposer;
import app.AppResources;
import app.player.CaptchaDialog;
import app.player.KeyboardUtils2;
import app.player.ShakeConfig;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.LoginResult;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.AuthorizeResult;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.login.AccountNameAdapter;
import tv.danmaku.bili.ui.login.CaptchaWebView;
import tv.danmaku.bili.utils.LoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the focus listener for all three input fields and as the listener for the captcha
 * dialog's buttons.
 */
public class SetPasswordFragment extends BaseFragment implements View.OnFocusChangeListener, CaptchaDialog.OnCaptchaListener {

	private TextView tipsView;
	private EditText passwordView;
	private EditText confirmPasswordView;
	private EditText nickNameView;

	/**
	 * Copied from the host activity in onCreate. token holds the activity's verification code and
	 * userId the selected country's id, and all three are passed to the account calls.
	 */
	private String phone;
	private String token;
	private String userId;

	/**
	 * Set by submitForm from the fields just before a request. The background calls and saveName
	 * read them later, so they keep the last submitted values.
	 */
	private String password;
	private String nickName;

	/**
	 * Created once per fragment and reused for every captcha prompt.
	 */
	private CaptchaWebView loginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Casts without a check, so the fragment must be hosted by a BaseAccountVerifyActivity
		// that has a selected country.
		BaseAccountVerifyActivity atty = (BaseAccountVerifyActivity) getActivity();
		phone = atty.getPhoneNumber();
		token = atty.getCaptcha();
		userId = atty.getSelectedCountry().id;
		loginDialog = new CaptchaWebView();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(AppResources.layout.bili_app_fragment_account_setpwd, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tipsView = (TextView) view.findViewById(AppResources.id.tips);
		passwordView = (EditText) view.findViewById(AppResources.id.password);
		confirmPasswordView = (EditText) view.findViewById(AppResources.id.confirm_password);
		nickNameView = (EditText) view.findViewById(AppResources.id.nick_name);

		view.findViewById(AppResources.id.done).setOnClickListener(view1 -> submitForm());

		initInputs();
		setFieldTint(view.findViewById(AppResources.id.edit_pwd_layout), passwordView);
		setFieldTint(view.findViewById(AppResources.id.edit_confirpwd_layout), confirmPasswordView);
		setFieldTint(view.findViewById(AppResources.id.edit_name_layout), nickNameView);
		// The nickname field is shown only in register mode (page type 1).
		if (!isRegisterMode()) {
			view.findViewById(AppResources.id.edit_name_layout).setVisibility(View.GONE);
		}
		tipsView.setText(getPasswordHint());

		// Sends a page-shown analytics event for register or reset mode; other modes report
		// nothing.
		int mode = getSetPasswordMode();
		if (mode == 1) {
			UmengEventReporter.reportEvent(getApplicationContext(), "register_completeinfo_show");
			ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_COMPLETE_INFO_SHOW));
		} else if (mode == 2) {
			UmengEventReporter.reportEvent(getApplicationContext(), "login_forgetpassword_phone_resetpassword_show");
			ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.RESET_PASSWORD_SHOW));
		}
	}

	@StringRes
	private int getPasswordHint() {
		// Page type 2 (reset) gets the reset hint; every other type, register included, gets the
		// register hint.
		return ((BaseAccountVerifyActivity) getActivity()).getPageType() == 2
				? AppResources.string.resetpass_setpwd_hint
				: AppResources.string.register_setpwd_hint;
	}

	private void initInputs() {
		((BaseAccountVerifyActivity) getActivity()).setToolbarTitle(AppResources.string.set_password);

		// All three fields share this fragment as focus listener, so a focus change in any of them
		// recolors all three.
		passwordView.setOnFocusChangeListener(this);
		confirmPasswordView.setOnFocusChangeListener(this);
		nickNameView.setOnFocusChangeListener(this);
	}

	private void submitForm() {

		// Without the phone or code taken in onCreate there is nothing to sign in with, so the tap
		// is ignored without feedback.
		if (phone == null || token == null) {
			return;
		}

		nickName = nickNameView.getText().toString();
		password = passwordView.getText().toString();
		String confirmPassword = confirmPasswordView.getText().toString();

		// Restores the neutral hint first, so a red error from an earlier attempt is cleared
		// before the checks run.
		tipsView.setText(getPasswordHint());
		// Only the first failing check acts: it shakes its field and, except for empty fields,
		// shows red text. The password must be 6 to 16 characters and match the confirmation, and
		// in register mode the nickname must be 3 to 30. For example, a 5-character password fails
		// as too short even if the confirmation differs.
		if (TextUtils.isEmpty(password)) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(passwordView);
		} else if (TextUtils.isEmpty(confirmPassword)) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(confirmPasswordView);
		} else if (isRegisterMode() && TextUtils.isEmpty(nickName)) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(nickNameView);
		} else if (password.length() < 6) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(passwordView);
			showErrorRes(tipsView, AppResources.string.register_error_upwd_too_short);
		} else if (password.length() > 16) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(passwordView);
			showErrorRes(tipsView, AppResources.string.register_error_upwd_too_long);
		} else if (!password.equals(confirmPassword)) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(confirmPasswordView);
			showErrorRes(tipsView, AppResources.string.register_error_upwd_not_fit);
		} else if (isRegisterMode() && nickName.length() < 3) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(nickNameView);
			showErrorRes(tipsView, AppResources.string.register_error_uname_too_short);
		} else if (isRegisterMode() && nickName.length() > 30) {
			AnimationComposer.with(new ShakeConfig())
					.setDuration(1000).into(nickNameView);
			showErrorRes(tipsView, AppResources.string.register_error_uname_too_long);
		} else {
			if (isRegisterMode()) {
				UmengEventReporter.reportEvent(getApplicationContext(), "register_click_complete");
			}
			((BaseAccountVerifyActivity) getActivity()).hideKeyboard();
			submitRequest();
		}
	}

	private void submitRequest() {
		((BaseAccountVerifyActivity) getActivity()).showProgress(getString(AppResources.string.br_posting));

		// Read once on the UI thread and captured, so the background call and its continuation use
		// the same mode.
		final int pageType = ((BaseAccountVerifyActivity) getActivity()).getPageType();

		// authenticate runs off the UI thread; handleResult runs on the UI thread through
		// UI_THREAD_EXECUTOR.
		Task.callInBackground(() -> authenticate(pageType))
				.continueWith(task -> handleResult(task, pageType), Task.UI_THREAD_EXECUTOR);
	}

	public void showErrorText(TextView tipsView, CharSequence errorString) {
		if (tipsView != null) {
			// Wraps the message in a red font tag and renders it through Html.fromHtml; a null
			// view is skipped.
			tipsView.setText(Html.fromHtml("<font color=\"#ff0000\">" + errorString + "</font>"));
		}
	}

	public void showErrorRes(TextView v, int id) {
		showErrorText(v, getString(id));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void updateFieldTint(View editView, EditText editText) {
		if (editView != null) {
			setFieldTint(editView, editText);
		}
	}

	private void setFieldTint(View fieldLayout, EditText fieldEdit) {
		// Focused fields take the primary theme color and the others dark gray, applied to the
		// layout's background drawable.
		int colorAttr = fieldEdit.isFocused() ? AppResources.color.theme_color_primary : AppResources.color.gray_dark;
		ThemeUtils.tint(getContext(), fieldLayout.getBackground(), colorAttr);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Tints only once all three fields have been assigned, passing each field's parent view as
		// the layout.
		if (passwordView != null && confirmPasswordView != null && nickNameView != null) {
			updateFieldTint((View) passwordView.getParent(), passwordView);
			updateFieldTint((View) confirmPasswordView.getParent(), confirmPasswordView);
			updateFieldTint((View) nickNameView.getParent(), nickNameView);
		}
	}

	/**
	 * Register mode is page type 1; false when the host is not a verify activity.
	 */
	private boolean isRegisterMode() {
		int mode = getSetPasswordMode();
		return mode == 1;
	}

	// 1 = register, 2 = reset password, 0 = not hosted by a verify activity
	private int getSetPasswordMode() {
		Activity activity = getActivity();
		return activity instanceof BaseAccountVerifyActivity
				? ((BaseAccountVerifyActivity) activity).getPageType()
				: 0;
	}

	@Override
	public void onClick(CaptchaDialog captchaDialog, int which) {
		// Confirming with empty input does nothing and keeps the dialog open. Nonempty input hides
		// the keyboard, puts the dialog in its verifying state and starts the login.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE:
			String input = captchaDialog.getInputText();
			if (!TextUtils.isEmpty(input)) {
				KeyboardUtils2.hideSoftInput(getActivity(), loginDialog.getView(), 2);
				captchaDialog.showVerifying();
				loginAfterSetPassword(input);
			}
			break;
		case AlertDialog.BUTTON_NEGATIVE:
			captchaDialog.dismiss();
			break;
		}
	}

	void loginAfterSetPassword(final String captcha) {
		((BaseAccountVerifyActivity) getActivity()).showProgress(getString(AppResources.string.br_posting));
		final int pageType = ((BaseAccountVerifyActivity) getActivity()).getPageType();
		// doLogin runs in the background and fetchInfo, given no executor, follows it directly;
		// only handleLogin is moved to the UI thread.
		Task.callInBackground(() -> doLogin(captcha))
				.continueWith(this::fetchInfo)
				.continueWith(task -> handleLogin(task, pageType), Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Exchanges the key from authenticate through refreshToken, then fetches account info. A
	 * failed exchange takes the error path; an AccountException from the fetch yields null, which
	 * leads to the account-info-failed toast rather than the error path.
	 */
	void loginWithAccessKey(String accessKey) {
		((BaseAccountVerifyActivity) getActivity()).showProgress(getString(AppResources.string.br_posting));
		final int pageType = ((BaseAccountVerifyActivity) getActivity()).getPageType();
		// Exchanges the key through refreshToken in the background.
		Task.callInBackground(() -> BiliAccount.getInstance(getActivity()).refreshToken(accessKey))
				.continueWith(task -> {
					// Rethrowing keeps the exchange error as this task's fault, so the UI step can
					// pass it to handleAccountError.
					if (task.isFaulted()) {
						throw task.getError();
					}
					com.bilibili.lib.account.model.LoginResult result = task.getResult();
					try {
						// A result without a nonempty token skips the fetch and yields null.
						if (result != null && result.accessToken != null && !TextUtils.isEmpty(result.accessToken.accessToken)) {
							return BiliAccount.getInstance(getActivity()).fetchAccountInfo(result.accessToken.accessToken);
						}
					} catch (AccountException ignored) {
					}
					return null;
				}).continueWith(task -> {
			// Runs on the UI thread. Nothing happens if the fragment is no longer attached to an
			// activity.
			BaseAccountVerifyActivity atty = (BaseAccountVerifyActivity) getActivity();
			if (atty != null) {
				atty.hideProgress();
				if (!task.isFaulted()) {
					if(loginDialog != null && loginDialog.getDialog() != null && loginDialog.getDialog().isShowing()) {
						loginDialog.dismiss();
					}
					AccountInfo accountInfo = task.getResult();
					if (accountInfo == null) {
						ToastHelper.showShort(atty.getApplicationContext(), AppResources.string.register_get_account_info_failed);
					} else {
						// Saves the nickname from the last submit; in reset mode this is the
						// hidden field's text.
						new AccountNameAdapter(atty).saveName(nickName);
						if (pageType == 1) {
							// Errors from reporting are swallowed, so they cannot stop the
							// activity from finishing.
							try {
								AccountEventReporter.reportLogout(atty);
								UmengEventReporter.reportEvent(atty.getApplication(), "register_auto_login");
								ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_AUTO_LOGIN, null, null));
							} catch (Exception e) {
							}
						} else if (pageType == 2) {
							try {
								UmengEventReporter.reportEvent(atty.getApplication(), "login_forgetpassword_phone_auto_login");
								ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.RESET_PASSWORD_AUTO_LOGIN, null, null));
							} catch (Exception e) {
							}
						}
						atty.setResult(Activity.RESULT_OK);
						atty.finish();
					}
				} else {
					AccountException ae = (AccountException) task.getError();
					handleAccountError(ae);
				}
			}
			return null;
		}, Task.UI_THREAD_EXECUTOR);

	}

	/**
	 * For codes other than -105, any captcha dialog still showing is closed first. Code -105 shows
	 * the captcha dialog again, or resets it if still open. Every other code shows a toast and
	 * finishes with RESULT_CANCELED.
	 */
	private void handleAccountError(AccountException ae) {
		if (ae.code() != -105 && loginDialog != null && loginDialog.getDialog() != null && loginDialog.getDialog().isShowing()) {
			loginDialog.dismissAllowingStateLoss();
		}
		switch (ae.code()) {
			case -105:
				// Show captcha dialog
				if (loginDialog != null) {
					if(loginDialog.getDialog() != null && loginDialog.getDialog().isShowing()) {
						// A -105 while the dialog is already open resets it in place instead of
						// showing a second copy.
						loginDialog.resetWithMismatch();
					} else {
						loginDialog.setListener(this);
						// The listener is set before showing, so the dialog's button taps reach
						// onClick here.
						loginDialog.show(getChildFragmentManager(), "account:setpass:captcha");
					}
				}
				break;
			default:
				Activity atty = getActivity();
				if (atty != null) {
					// Passes the generic reset-login-failed text to LoginHelper as the fallback
					// message.
					String err = LoginHelper.getErrorMessage(ae, getString(AppResources.string.reset_password_login_failed));
					ToastHelper.showShort(atty.getApplicationContext(), err);
					atty.setResult(Activity.RESULT_CANCELED);
					atty.finish();
				}
		}
	}

	private LoginResult doLogin(String captcha) throws Exception {
		// Signs in with the phone, the password stored by submitForm and the captcha text the user
		// entered.
		return BiliAccount.getInstance(getActivity()).login(phone, password, captcha);
	}

	/**
	 * A failed sign-in is passed on as the fault. An AccountException from the info fetch returns
	 * null, so handleLogin neither finishes nor reports. A LoginResult without an access token
	 * still returns a result carrying loginInfo only.
	 */
	private SetPasswordResult fetchInfo(Task<LoginResult> task) throws Exception {
		if (task.isFaulted()) {
			throw task.getError();
		}
		SetPasswordResult result = new SetPasswordResult();
		LoginResult loginResult = task.getResult();
		try {
			// Account info is fetched only when the login returned a nonempty token; otherwise
			// accountInfo stays null.
			if (loginResult != null && !TextUtils.isEmpty(loginResult.accessToken)) {
				result.accountInfo = BiliAccount.getInstance(getActivity()).fetchAccountInfo(loginResult.accessToken);
			}
			result.loginInfo = loginResult;
		} catch (AccountException ignored) {
			result = null;
		}
		return result;
	}

	/**
	 * A fault goes to handleAccountError. A null result from fetchInfo closes the dialog and hides
	 * the progress but leaves the activity open. Otherwise the name is saved and reported only
	 * when account info came back, and the activity always finishes with RESULT_OK.
	 */
	private Void handleLogin(Task<SetPasswordResult> task, int pageType) throws Exception {
		BaseAccountVerifyActivity atty = (BaseAccountVerifyActivity) getActivity();
		if (atty != null) {
			atty.hideProgress();
			if (task.isFaulted()) {
				AccountException ae = (AccountException) task.getError();
				handleAccountError(ae);
			} else {
				if(loginDialog != null && loginDialog.getDialog() != null && loginDialog.getDialog().isShowing()) {
					loginDialog.dismiss();
				}
				SetPasswordResult res = task.getResult();
				if (res != null) {
					if (res.accountInfo != null) {
						new AccountNameAdapter(atty).saveName(nickName);
						try {
							if (pageType == 1) {
								AccountEventReporter.reportLogout(atty);
								UmengEventReporter.reportEvent(atty.getApplication(), "register_auto_login");
							} else if (pageType == 2) {
								UmengEventReporter.reportEvent(atty.getApplication(), "login_forgetpassword_phone_auto_login");
							}
						} catch (Exception e) {
						}
					}
					// A nonempty refreshToken is parsed as a Uri and passed to the login verify
					// route before the activity finishes.
					if (res.loginInfo != null && !TextUtils.isEmpty(res.loginInfo.refreshToken)) {
						Router.getGlobal().withContext(getActivity())
								.withUri(Uri.parse(res.loginInfo.refreshToken))
								.open("activity://main/login/verify");
					}
					atty.setResult(Activity.RESULT_OK);
					atty.finish();
				}
			}
		}
		return null;
	}

	/**
	 * Register mode creates the account from phone, nickname, password, country id and code; every
	 * other type goes through loginByCode. A null response yields a null key.
	 */
	private String authenticate(int pageType) throws Exception {
		AuthorizeResult result;
		if (pageType == 1) {
			result = BiliAccount.getInstance(getActivity()).authenticate(phone, nickName, password, userId, token);
		} else {
			result = BiliAccount.getInstance(getActivity()).loginByCode(phone, password, token);
		}
		return result == null ? null : result.accessToken;
	}

	/**
	 * A cancelled task only hides the progress. A failure reports result 2 with its error code and
	 * shows the message in the tips view, leaving the form open for another try. A success reports
	 * result 1 and passes the key on to loginWithAccessKey.
	 */
	private Void handleResult(Task<String> task, int pageType) throws Exception {
		BaseAccountVerifyActivity atty = (BaseAccountVerifyActivity) getActivity();
		if (atty != null) {
			atty.hideProgress();
			if (!task.isCancelled()) {
				if (task.isFaulted()) {
					final AccountException ae = (AccountException) task.getError();
					int code = ae.code();
					Map<String, String> props = new HashMap<>();
					props.put("result", "2");
					// The error code is sent as a string attribute, for example "-105".
					props.put("errormsg", String.valueOf(code));
					if (pageType == 1) {
						UmengEventReporter.reportEventWithAttributes(atty.getApplicationContext(), "register_completeinfo_check", props);
						ActivityRouter.report(ActivityRouter.EventBuilder.create(
								ActivityRouter.EventType.REGISTER_CHECK, "2", "code " + code));
					} else if (pageType == 2) {
						UmengEventReporter.reportEventWithAttributes(atty.getApplicationContext(), "login_forgetpassword_phone_resetpassword_check", props);
						ActivityRouter.report(ActivityRouter.EventBuilder.create(
								ActivityRouter.EventType.RESET_PASSWORD_CHECK, "2", "code " + code));
					}
					showAccountError(ae);
				} else {
					if (pageType == 1) {
						UmengEventReporter.reportEventWithAttribute(atty.getApplicationContext(), "register_completeinfo_check", "result", "1");
						ActivityRouter.report(ActivityRouter.EventBuilder.create(
								ActivityRouter.EventType.REGISTER_CHECK, "1", null));
					} else if (pageType == 2) {
						UmengEventReporter.reportEventWithAttribute(atty.getApplicationContext(), "login_forgetpassword_phone_resetpassword_check", "result", "1");
						ActivityRouter.report(ActivityRouter.EventBuilder.create(
								ActivityRouter.EventType.RESET_PASSWORD_CHECK, "1", null));
					}

					final String accessKey = task.getResult();
					loginWithAccessKey(accessKey);
				}
			}
		}
		return null;
	}

	private void showAccountError(AccountException exception) {
		showErrorText(tipsView, LoginHelper.getErrorMessage(exception, getString(AppResources.string.operation_fail)));
	}

	/**
	 * Carries fetchInfo's output to handleLogin. loginInfo is the raw sign-in result, and
	 * accountInfo is null when there was no token to fetch with.
	 */
	private static class SetPasswordResult {
		LoginResult loginInfo;
		AccountInfo accountInfo;
	}
}
