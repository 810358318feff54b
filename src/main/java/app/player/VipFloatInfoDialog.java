/*
 * A pop-up that shows a promotional image with zero, one or two action buttons, opens their links
 * and reports each show and click. createView inflates the layout and keeps its views.
 * setUiBeforeShow picks the button layout from the float info, rounds the image corners to match,
 * loads the image and registers this dialog as the click listener for the image, the buttons and
 * the close icon. onClick dismisses first, then reports the clicked target and sends its link, if
 * any, to the global router's URI resolver.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipFloatInfo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;
import com.facebook.drawee.generic.RoundingParams;

import tv.danmaku.bili.widget.BaseDialog;

public class VipFloatInfoDialog extends BaseDialog<VipFloatInfoDialog> implements View.OnClickListener {
	private ScalableImageView imageView;
	private ImageView closeButton;
	private ViewGroup actionLayout;
	private TextView leftButton;
	private TextView rightButton;

	@NonNull
	private VipFloatInfo floatInfo;

	public VipFloatInfoDialog(Context context, @NonNull VipFloatInfo floatInfo) {
		super(context);

		this.floatInfo = floatInfo;
	}

	@Override
	public View createView() {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.bili_app_dialog_float_info, null);
		this.imageView = (ScalableImageView) rootView.findViewById(R.id.image);
		this.closeButton = (ImageView) rootView.findViewById(R.id.close);
		this.actionLayout = (ViewGroup) rootView.findViewById(R.id.action_layout);
		this.leftButton = (TextView) rootView.findViewById(R.id.action_1);
		this.rightButton = (TextView) rootView.findViewById(R.id.action_2);

		// The root view also sends clicks here; because it matches none of the branches in
		// onClick, tapping it only dismisses.
		rootView.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void setUiBeforeShow() {
		RoundingParams params = imageView.getHierarchy().getRoundingParams();
		// Existing rounding settings on the image are reused when present, so only the radii
		// change; the radius is 4dp converted to pixels.
		params = params == null ? new RoundingParams() : params;
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getContext().getResources().getDisplayMetrics());
		// With a button row below, only the top-left and top-right corners get the radius. A left
		// button with no right button falls to the last branch, so no buttons are shown.
		if (floatInfo.hasLeftButton() && floatInfo.hasRightButton()) {
			actionLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setText(floatInfo.leftButton);
			rightButton.setText(floatInfo.rightButton);
			params.setCornersRadii(radius, radius, 0, 0);
			imageView.getHierarchy().setRoundingParams(params);

		} else if (floatInfo.hasRightButton()) {
			// Right button only: the left button is collapsed and the right one shown.
			actionLayout.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(floatInfo.rightButton);
			params.setCornersRadii(radius, radius, 0, 0);
			imageView.getHierarchy().setRoundingParams(params);
		} else {
			// With no button row, all four corners are rounded.
			actionLayout.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			params.setCornersRadius(radius);
			imageView.getHierarchy().setRoundingParams(params);
		}

		if (floatInfo.hasImage()) {
			ImageLoader.getInstance().loadImage(floatInfo.image, imageView);
		}
		imageView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		VipReporter.reportFloatShow();
	}

	@Override
	public void onClick(View v) {
		// Dismissing before anything else means every click closes the dialog, including one that
		// matches no branch.
		dismiss();
		if (v == imageView) {
			openUrl(floatInfo.imageUrl);
			VipReporter.reportFloatClick("pic");
		} else if (v == closeButton) {
			VipReporter.reportFloatClick("close");
		} else if (v == leftButton) {
			VipReporter.reportFloatClick("button1");
			openUrl(floatInfo.leftUrl);
		} else if (v == rightButton) {
			// The right button is reported as button2 when both buttons show, and as button0 when
			// it is the only one.
			if (floatInfo.hasLeftButton() && floatInfo.hasRightButton()) {
				VipReporter.reportFloatClick("button2");
			} else if (floatInfo.hasRightButton()) {
				VipReporter.reportFloatClick("button0");
			}

			openUrl(floatInfo.rightUrl);
		}
	}

	private void openUrl(String url) {
		// Null or empty URLs are ignored, so a target without a link only dismisses and reports.
		if (!TextUtils.isEmpty(url)) {
			openUri(getContext(), Uri.parse(url));
		}
	}

	private void openUri(@NonNull Context context, @NonNull Uri uri) {
		routeUri(context, uri, true);
	}

	/**
	 * Puts the URI as a string and a bili_only flag of 1 or 0 into the extras for the router's
	 * uri-resolver action; openUri always passes 1.
	 */
	private void routeUri(@NonNull Context context, @NonNull Uri uri, boolean biliOnly) {
		Bundle extras = new Bundle();
		extras.putString("uri", uri.toString());
		extras.putInt("bili_only", biliOnly ? 1 : 0);
		Router.getGlobal().withContext(context).withExtras(extras).getInstance("action://main/uri-resolver/");
	}
}
