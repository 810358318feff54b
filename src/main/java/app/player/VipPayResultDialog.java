/*
 * A dialog that shows the outcome of a payment: a status image, a title, body text, up to two link
 * buttons and an optional follow check box. The constructor stores the image, the result and the
 * source. setUiBeforeShow fills the views from the result's message and binds each button; a
 * button click reports it, opens its link in the web view and dismisses. A shared followValue
 * string tracks the check box, and on a status-2 result the right button uses it to decide whether
 * to follow an account.
 */
package app.player;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.app.vip.module.VipPayResultDialogContentInfo;
import com.bilibili.app.vip.module.VipPayResultInfo;
import com.bilibili.app.vip.router.VipRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.BaseDialog;

public class VipPayResultDialog extends BaseDialog {
	private int imageResId;
	private Context context;
	private VipPayResultInfo payResult;

	private ImageView imageView;
	private TextView titleView;
	private TextView contentView;
	private TextView leftButton;
	private TextView rightButton;
	private String source;
	private CheckBox followCheckBox;
	/**
	 * Holds "1" while the follow box is checked, "0" once the user unchecks it, and "" when the
	 * box is hidden; reports send null in place of "".
	 */
	private String followValue;

	public VipPayResultDialog(Context context, @DrawableRes int imageResId, VipPayResultInfo payResult, String source) {
		super(context);
		widthScale(0.85f);
		this.context = context;
		this.imageResId = imageResId;
		this.source = source;
		this.payResult = payResult;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.bili_app_dialog_with_text_double_button, null);
		imageView = (ImageView) view.findViewById(R.id.image);
		titleView = (TextView) view.findViewById(R.id.text1);
		contentView = (TextView) view.findViewById(R.id.text2);
		leftButton = (TextView) view.findViewById(R.id.text3);
		rightButton = (TextView) view.findViewById(R.id.text4);
		followCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		return view;
	}

	@Override
	public void setUiBeforeShow() {
		imageView.setImageResource(imageResId);
		// Without a message, only the image is set; the text stays as inflated and no button
		// listeners are attached.
		if (payResult == null || payResult.message == null) {
			return;
		}

		VipPayResultDialogContentInfo content = payResult.message;
		titleView.setText(content.title);
		contentView.setText(content.content);
		bindLeftButton(content.leftButtonText, content.leftButtonLink, payResult.status);
		bindRightButton(content.rightButtonText, content.rightButtonLink, payResult.status);
		if (content.follow) {
			followCheckBox.setVisibility(View.VISIBLE);
			followCheckBox.setChecked(true);
			followValue = "1";
		} else {
			followCheckBox.setVisibility(View.GONE);
			followValue = "";
		}

		setupFollowCheckBox();
	}

	private void bindLeftButton(String text, String link, int status) {
		// A left button without a link is hidden even when it has text.
		if (TextUtils.isEmpty(link)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setText(text);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener((view) -> {
				// Only status-2 results are reported. The source picks the vip or tv event, and
				// any other source reports nothing.
				if (status == 2) {
					if ("vip".equals(source)) {
						VipReporter.reportBigSuccessClick(text, "".equals(followValue) ? null : followValue);
					} else if ("tv".equals(source)) {
						VipReporter.reportTvSuccessClick(text);
					}
				}
				VipRouter.openVipWeb(context, link);
				dismiss();
			});
		}
	}

	private void bindRightButton(String text, String link, int status) {
		// The right button is never hidden here, and its link is optional; with no link, a click
		// only reports and dismisses.
		rightButton.setText(text);
		rightButton.setOnClickListener((view) -> {
			if (status == 2) {
				// The follow request runs only on a status-2 result, and only while followValue is
				// "1", that is, while the box is checked.
				if ("1".equalsIgnoreCase(followValue)) {
					followAccount();
				}
				if ("vip".equals(source)) {
					VipReporter.reportBigSuccessClick(text, "".equals(followValue) ? null : followValue);
				} else if ("tv".equals(source)) {
					VipReporter.reportTvSuccessClick(text);
				}
			}

			if (!TextUtils.isEmpty(link)) {
				VipRouter.openVipWeb(context, link);
			}
			dismiss();
		});
	}

	private void setupFollowCheckBox() {
		// This is registered after setChecked(true) above, so that initial check does not reach
		// the listener; followValue was already set to match it.
		followCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) {
				followValue = "1";
			} else {
				// 0: cancel; 1: confirm follow
				followValue = "0";
			}
		});
	}

	private void followAccount() {
		String accessKey = BiliAccount.get(context).getAccessKey();
		VipApiRequests.changeRelation2(accessKey, 321173469L, 190, new ApiCallback<Void>() {
			@Override
			public void onSuccess(@Nullable Void aVoid) {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public boolean isCancel() {
				// The request counts as cancelled once the dialog is no longer showing.
				return !isShowing();
			}
		});
	}
}
