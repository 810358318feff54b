/*
 * Static helpers that show payment-result dialogs and build failure results for them. The success
 * path shows a dialog on the activity and finishes the activity when the dialog closes. The
 * failure paths show the same dialog with the failure image, and one variant also reports the
 * failure by source. The create methods build status-3 results with localized text that the
 * failure dialogs can then show.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.app.vip.module.VipPayResultDialogContentInfo;
import com.bilibili.app.vip.module.VipPayResultInfo;
import com.bilibili.lib.account.BiliAccount;

public class VipPayResultHelper {
	public static void showPayResultAndFinish(@NonNull Activity activity, VipPayResultInfo payResult, String source) {
		// Nothing happens for an activity that is already finishing. With no message to show, the
		// activity finishes at once instead of showing a dialog.
		if (!activity.isFinishing()) {
			if (payResult == null || payResult.message == null) {
				activity.finish();
			} else {
				final Context drawContext = activity;
				VipPayResultDialog dialog = new VipPayResultDialog(drawContext, R.drawable.ic_vip_success, payResult, source);
				dialog.setCanceledOnTouchOutside(false);
				// The activity finishes when the dialog is dismissed, and each wired button in the
				// dialog dismisses it.
				dialog.setOnDismissListener((d) -> {
					activity.finish();
				});
				dialog.show();
			}
		}
	}

	/*
	* Show pay fail message when the result carries one
	* */
	public static void showPayFailure(Context context, VipPayResultInfo payResult, String source) {
		if (!(payResult == null || payResult.message == null)) {
			showFailedDialog(context, payResult, source);
		}
	}

	public static void showPayResultWithReport(Context context, VipPayResultInfo payResult, String source) {
		if (!(payResult == null || payResult.message == null)) {
			showFailedDialog(context, payResult, source);
			// The source, vip or tv, picks which failure-show event receives the order number; the
			// generic failure-show event is reported either way.
			if ("vip".equals(source)) {
				VipReporter.reportBigFailShow(payResult.orderNo);
			} else if ("tv".equals(source)) {
				VipReporter.reportTvFailShow(payResult.orderNo);
			}
			VipReporter.reportOpenFailShow();
		}
	}

	public static void showFailedDialog(Context context, VipPayResultInfo payResult, String source) {
		// Skips a null context and an activity that is finishing; other contexts get the dialog.
		if (!(context == null || ((context instanceof Activity) && ((Activity) context).isFinishing()))) {
			VipPayResultDialog dialog = new VipPayResultDialog(context, R.drawable.ic_vip_failed, payResult, source);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}

	public static VipPayResultInfo createOpenFailedResult(Context context, String orderNo, String source) {
		if (context == null) {
			return null;
		}

		boolean isVip = "vip".equals(source);

		VipPayResultInfo payResult = new VipPayResultInfo();
		// Status 3 makes the dialog's buttons skip the status-2 click reports and the follow
		// request.
		payResult.status = 3;

		VipPayResultDialogContentInfo info = new VipPayResultDialogContentInfo();
		info.title = isVip ? context.getString(R.string.vip_open_failed) : context.getString(R.string.vip_tv_open_failed);
		// The body text takes the account's member id and the order number as format arguments, in
		// that order.
		info.content = isVip ? context.getString(R.string.vip_open_failed_faq, String.valueOf(BiliAccount.get(context).getMid()), orderNo)
				: context.getString(R.string.vip_tv_open_failed_faq, String.valueOf(BiliAccount.get(context).getMid()), orderNo);
		info.leftButtonText = context.getString(R.string.vip_open_record);
		// The left button opens the purchase record page, with a tv type parameter added when the
		// source is not vip.
		info.leftButtonLink = isVip ? "https://shop.example/mobile/openrecord" : "https://shop.example/mobile/openrecord?type=tv";
		info.rightButtonText = context.getString(R.string.vip_know);
		payResult.message = info;

		return payResult;
	}

	public static VipPayResultInfo createOrderFailedResult(Context context) {
		if (context == null) {
			return null;
		}

		VipPayResultInfo payResult = new VipPayResultInfo();
		payResult.status = 3;

		VipPayResultDialogContentInfo info = new VipPayResultDialogContentInfo();
		info.title = context.getString(R.string.vip_create_order_fail);
		info.content = context.getString(R.string.vip_create_order_fail_tip);
		// No left button link is set, so the dialog hides the left button and shows only the
		// acknowledgement button.
		info.rightButtonText = context.getString(R.string.vip_know);
		payResult.message = info;

		return payResult;
	}
}
