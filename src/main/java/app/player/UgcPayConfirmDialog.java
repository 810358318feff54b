/*
 * Bottom sheet asking the user to confirm buying a paid video. The confirm button stays grey and
 * disabled until the agreement checkbox is ticked, and every check change restyles it. bindDetail
 * shows the price taken from the video detail. Close and the agreement link report the click with
 * that detail, the link also opens the user notice page, and confirm dismisses the sheet before
 * notifying the listener.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.VideoReporter;
import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;

public class UgcPayConfirmDialog extends BottomSheetDialog implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private BiliVideoDetail detail;

    private TextView titleView;
    private CheckBox checkBox;
    private TextView linkView;
    private TextView confirmView;
    private PayConfirmListener listener;

    public UgcPayConfirmDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.bili_app_layout_dialog_ugc_pay_confirm);

        // The sheet container's own background is cleared, so only the inflated layout's
        // background shows.
        View parent = getDelegate().findViewById(R.id.design_bottom_sheet);
        parent.setBackgroundColor(Color.TRANSPARENT);

        ImageView closeView = (ImageView) findViewById(R.id.close);
        titleView = (TextView) findViewById(R.id.title);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        linkView = (TextView) findViewById(R.id.link);
        confirmView = (TextView) findViewById(R.id.confirm);

        closeView.setOnClickListener(this);
        linkView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);

        // The agreement text and the initial disabled state are set at construction, before any
        // detail is bound.
        setupAgreementText();
        updateConfirmState();
    }

    public void bindDetail(BiliVideoDetail detail) {
        this.detail = detail;
        titleView.setText(getContext().getString(R.string.ugc_pay_ensure_to_pay, VideoDetailUtils.getPrice(detail)));
    }

    private void setupAgreementText() {
        SpannableStringBuilder content = SpannableStringBuilder.valueOf(
                getContext().getString(R.string.ugc_pay_agree));
        // The notice text is appended after the agree text, coloured #5090cc. The
        // exclusive-exclusive flag keeps text added later from taking that colour.
        SpannableHelper.appendSpanned(getContext().getString(R.string.ugc_pay_user_notice),
                new ForegroundColorSpan(Color.parseColor("#5090cc")), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                content);
        linkView.setText(content);
    }

    private void updateConfirmState() {
        // The button's background, text colour and enabled flag all follow the checkbox, so they
        // can never disagree.
        boolean isAgree = checkBox.isChecked();
        confirmView.setBackgroundResource(isAgree ? R.drawable.selector_button_solid_pink : R.drawable.selector_button_solid_gray_column);
        confirmView.setTextColor(getContext().getResources().getColor(isAgree ? R.color.white : R.color.gray_dark));
        // While disabled, clicks on confirm never reach onClick.
        confirmView.setEnabled(isAgree);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // The detail is passed as stored, so it is null if bindDetail was never called.
            VideoReporter.reportClose(detail);
            dismiss();
        } else if (id == R.id.link) {
            VideoReporter.reportLink(detail);
            LoginNavigator.openUrl(getContext(), "https://www.videosite.example/blackboard/activity-V7W7m5gMr.html");
        } else if (id == R.id.confirm) {
            // The sheet is dismissed before the listener runs, so the listener never sees it still
            // showing.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateConfirmState();
    }

    public void setListener(PayConfirmListener listener) {
        this.listener = listener;
    }

    public interface PayConfirmListener {
        void onConfirm();
    }
}
