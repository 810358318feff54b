/*
 * Base screen for verifying a phone number with an SMS code before activating free data;
 * subclasses supply the business type and perform the code request and the submission. Views are
 * bound in onCreateView, and then onViewCreated sets the fixed +86 area code, watches both inputs
 * and builds the countdown timer. A shared text watcher keeps the submit button enabled only while
 * both fields hold text. Clicks are checked locally, the phone through FreeDataUtils and the code
 * as exactly six digits, before the abstract hooks run. Errors appear in red in the tip view with
 * a shake, and one progress dialog covers pending work.
 */
package tv.danmaku.bili.ui.freedata;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AnimationComposer;
import app.player.ShakeConfig;

import com.bilibili.fd_service.FreeDataUtils;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.TintButton;
import com.bilibili.magicasakura.widgets.TintEditText;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import tv.danmaku.bili.AppResources;

/**
 * 开通免流量的手机验证页面基类
 */
public abstract class BaseActivateVerifyFragment
		extends BaseFragment
		implements View.OnClickListener {

	protected TextView tipView;
	protected TextView areaCodeView;
	protected TintEditText phoneInput;

	protected TintEditText verifyCodeInput;
	protected TintTextView verifyButton;
	protected TintButton submitButton;

	protected TextView primaryDescView;
	protected TextView secondaryDescView;

	/**
	 * Counts down 60 seconds in 1-second ticks once started; it is created in onViewCreated, but
	 * nothing in this class starts it, and the field is protected so a subclass can.
	 */
	protected CountDownTimer countDownTimer;
	/**
	 * Created on the first showLoading call and reused for later messages.
	 */
	private TintProgressDialog loadingDialog;

	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		final View view = inflater.inflate(
				AppResources.LayoutRes2.bili_app_fragment_activate_verify,
				container,
				false);
		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view,
							  @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setupViews();
		initCountDown();
	}

	private void bindViews(View contentView) {
		tipView = (TextView) contentView.findViewById(AppResources.AppId.tip);
		areaCodeView = (TextView) contentView.findViewById(AppResources.AppId.area_code);
		phoneInput = (TintEditText) contentView.findViewById(AppResources.AppId.phone_number);

		verifyCodeInput = (TintEditText) contentView.findViewById(AppResources.AppId.verify_number);
		verifyButton = (TintTextView) contentView.findViewById(AppResources.AppId.verify);
		submitButton = (TintButton) contentView.findViewById(AppResources.AppId.submit);

		primaryDescView = (TextView) contentView.findViewById(AppResources.AppId.pri_desc);
		secondaryDescView = (TextView) contentView.findViewById(AppResources.AppId.sec_desc);

		// Both buttons report to onClick, which tells them apart by view id.
		verifyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	private void setupViews() {
		areaCodeView.setText("+86");
		watchInputs();
	}

	private void watchInputs() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s,
										  int start,
										  int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s,
									  int start,
									  int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit in either field, because the same watcher is added to both
				// inputs.
				updateSubmitState(getPhoneNumber(), getVerifyCode());
			}
		};

		phoneInput.addTextChangedListener(watcher);
		verifyCodeInput.addTextChangedListener(watcher);
	}

	protected abstract String getBizType();

	/**
	 * Subclasses may add stricter checks but must call this, which enables submit only when both
	 * strings are non-empty.
	 */
	@CallSuper
	protected void updateSubmitState(String phoneNumber,
									 String verifyCode) {
		// 默认只验证是否有输入内容即可
		if (TextUtils.isEmpty(phoneNumber) ||
				TextUtils.isEmpty(verifyCode)) {
			submitButton.setEnabled(false);
		} else {
			submitButton.setEnabled(true);
		}
	}

	private void initCountDown() {
		countDownTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				showCountDownTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				showResendButton();
			}
		};
	}

	private void showCountDownTick(long millisUntilFinished) {
		verifyButton.setClickable(false);
		// Shows whole seconds left, so 59,999 ms remaining displays 59, and makes the button
		// unclickable during the countdown.
		verifyButton.setText(getString(AppResources.StringRes2.resend_msg_left_time, millisUntilFinished / 1000));
		verifyButton.setTextColor(getResources().getColor(AppResources.ColorRes2.gray));
		verifyButton.setBackgroundResource(AppResources.AppDrawable.shape_roundrect_trans_stroke_gray);
	}

	private void showResendButton() {
		// Restores the clickable pink-stroke button once the 60 seconds have elapsed.
		verifyButton.setClickable(true);
		verifyButton.setText(getString(AppResources.StringRes2.activate_get_verify_num));
		verifyButton.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_secondary));
		verifyButton.setBackgroundResource(AppResources.AppDrawable.shape_roundrect_trans_stroke_pink);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case AppResources.AppId
					.verify:
				if (validatePhoneNumber()) {
					requestVerifyCode();
				}
				break;

			case AppResources.AppId
					.submit:
				if (validateVerifyCode()) {
					if (validatePhoneNumber()) {
						submitVerifyCode(getPhoneNumber(), getVerifyCode());
					}
				}
				break;
		}
	}

	protected abstract void requestVerifyCode();

	protected boolean validatePhoneNumber() {
		// On success, the tip returns to the normal hint in the primary text color, which clears
		// any earlier error.
		if (FreeDataUtils.isPhoneNumber(getPhoneNumber())) {
			tipView.setText(getString(AppResources.StringRes2.input_phone_num_tips));
			tipView.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_text_primary));
			return true;
		}

		tipView.setText(getString(AppResources.StringRes2.incorrect_phone_num));
		tipView.setTextColor(getResources().getColor(AppResources.ColorRes2.br_red));
		AnimationComposer.with(new ShakeConfig()).setDuration(800L).into(tipView);
		return false;
	}

	private boolean validateVerifyCode() {
		final String verifyCode = getVerifyCode();
		// Accepts exactly six digits only: "12345" and "12a456" fail, and "012345" passes.
		if (TextUtils.isEmpty(verifyCode) ||
				!TextUtils.isDigitsOnly(verifyCode) ||
				verifyCode.length() != 6) {
			tipView.setText(getString(AppResources.StringRes2.incorrect_verify_code_formate));
			tipView.setTextColor(getResources().getColor(AppResources.ColorRes2.br_red));
			AnimationComposer.with(new ShakeConfig()).setDuration(800L).into(tipView);
			return false;
		}

		tipView.setText(getString(AppResources.StringRes2.input_phone_num_tips));
		tipView.setTextColor(getResources().getColor(AppResources.ColorRes2.theme_color_text_primary));
		return true;
	}

	protected abstract void submitVerifyCode(String phoneNumber, String verifyCode);

	protected void showLoading(@StringRes int resId) {
		showLoading(getString(resId));
	}

	protected void showLoading(String message) {
		if (loadingDialog == null) {
			loadingDialog = new TintProgressDialog(getContext());
			loadingDialog.setIndeterminate(true);
			// Indeterminate, and it cannot be dismissed by touching outside it.
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	protected void hideLoading() {
		// Does nothing when the dialog was never created or is already hidden.
		if (loadingDialog != null &&
				loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	protected final String getPhoneNumber() {
		return phoneInput.getText().toString();
	}

	protected final String getVerifyCode() {
		return verifyCodeInput.getText().toString();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The null check covers detaching before onViewCreated built the timer; cancelling stops
		// further ticks from updating the button.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
