/*
 * A dialog with an optional image, two lines of text and one button. The constructor stores the
 * content, createView inflates the layout and looks up its views, and setUiBeforeShow then fills
 * those views. Views therefore exist before any content is bound. The third text view and the
 * close icon both only dismiss the dialog.
 */
package app.player;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.widget.BaseDialog;

public class VipDoubleTextSingleButtonDialog extends BaseDialog<VipDoubleTextSingleButtonDialog> {
	private int imageResId;
	private String firstText;
	private String secondText;

	private ImageView imageView;
	private ImageView closeButton;
	private TextView firstTextView;
	private TextView secondTextView;
	private TextView thirdTextView;

	public VipDoubleTextSingleButtonDialog(Context context, @DrawableRes int imageResId, String firstText, String secondText) {
		super(context);
		widthScale(0.85f);
		this.imageResId = imageResId;
		this.firstText = firstText;
		this.secondText = secondText;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(context).inflate(R.layout.bili_app_dialog_with_double_text_single_button, null);
		imageView = (ImageView) view.findViewById(R.id.image);
		closeButton = (ImageView) view.findViewById(R.id.close);
		firstTextView = (TextView) view.findViewById(R.id.text1);
		secondTextView = (TextView) view.findViewById(R.id.text2);
		thirdTextView = (TextView) view.findViewById(R.id.text3);
		return view;
	}

	@Override
	public void setUiBeforeShow() {
		// Only positive resource ids are applied, so passing 0 leaves whatever image the layout
		// itself declares.
		if (imageResId > 0) {
			imageView.setImageResource(imageResId);
		}

		firstTextView.setText(firstText);
		secondTextView.setText(secondText);
		// The third text view works as the single button; tapping it or the close icon just
		// dismisses.
		thirdTextView.setOnClickListener((view) -> dismiss());
		closeButton.setOnClickListener((view) -> dismiss());
	}
}
