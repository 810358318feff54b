/*
 * Dialog that shows a season's title, a message with the publish time picked out in color, and a
 * follow checkbox. onCreate inflates the layout and wires the clicks, then bindView fills the
 * texts and sets up the checkbox, which starts checked and is hidden when the season is already
 * followed. onClick toggles the checkbox, closes the dialog on cancel or the left button, and on
 * the right button closes it and passes the checkbox state to the listener set through
 * setListener.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

public class PayTipDialog extends android.support.v7.app.AppCompatDialog implements View.OnClickListener {

  /**
   * Must be non-null; otherwise onCreate shows a toast and dismisses before any view is set up.
   */
  private BangumiUniformSeason season;

  /**
   * Reset to true in bindView and flipped by each tap on the follow view; it is read only when the
   * right button is pressed.
   */
  private boolean followChecked;

  private TextView titleView;

  private TextView msgView;

  private TextView followView;

  private OnFollowCheckedListener listener;

  public PayTipDialog(Context context, BangumiUniformSeason season) {
    super(context);
    this.season = season;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (season == null) {
      ToastHelper.showShort(getContext(), "invalid params");
      dismiss();
      return;
    }
    View view = View.inflate(getContext(), R.layout.bangumi_layout_dialog_pay_tip_unstart, null);
    setContentView(view);

    // Transparent window background so only the inflated layout's own background shows.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    titleView = (TextView) BangumiHelper.findView(view, R.id.title);
    msgView = (TextView) BangumiHelper.findView(view, R.id.msg);
    followView = (TextView) BangumiHelper.findView(view, R.id.follow);
    followView.setOnClickListener(this);
    BangumiHelper.findView(view, R.id.cancel).setOnClickListener(this);
    BangumiHelper.findView(view, R.id.btn_left).setOnClickListener(this);
    BangumiHelper.findView(view, R.id.btn_right).setOnClickListener(this);
    bindView();
  }

  private void bindView() {
    titleView.setText(season.title);
    String pubTimeShow = BangumiSeasonHelper.getPubTimeShow(season);
    String partMsg1 = getContext().getResources().getString(R.string.bangumi_pay_tip_unstart_msg_part1);
    String partMsg2 = getContext().getResources().getString(R.string.bangumi_pay_tip_unstart_msg_part2);
    // The publish time sits between the two resource strings, and the span covers exactly its
    // characters; for example a 5-character first part and a 10-character time color indices 5 to
    // 15.
    String msg = partMsg1 + pubTimeShow + partMsg2;
    SpannableStringBuilder builder = new SpannableStringBuilder(msg);
    ForegroundColorSpan span = new ForegroundColorSpan(ThemeUtils.getColor(getContext(), R.color.bangumi_pay_2));
    builder.setSpan(span, partMsg1.length(), partMsg1.length() + pubTimeShow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    msgView.setText(builder);
    followChecked = true;
    // When the season is already followed the checkbox is hidden but followChecked stays true, so
    // the right button still reports true.
    followView.setVisibility(BangumiSeasonHelper.isFollowed(season) ? View.GONE : View.VISIBLE);
    // Label uses the follow wording for supported season types and the favorite wording otherwise.
    followView.setText(getContext().getString(BangumiSeasonHelper.isSeasonTypeSupported(season) ?
        R.string.bangumi_pay_tip_unstart_follow : R.string.bangumi_pay_tip_unstart_favorite));
    followView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bangumi_detail_ic_check, 0, 0, 0);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.follow) {
      followChecked = !followChecked;
      followView.setCompoundDrawablesWithIntrinsicBounds(followChecked ?
          R.drawable.bangumi_detail_ic_check : R.drawable.bangumi_detail_ic_uncheck, 0, 0, 0);
    } else if (id == R.id.cancel
        || id == R.id.btn_left) {
      dismiss();
    } else if (id == R.id.btn_right) {
      // Dismisses first, then informs the listener; cancel and the left button dismiss without
      // calling it.
      dismiss();
      if (listener != null) {
        listener.onFollowChecked(followChecked);
      }
    }
  }

  public void setListener(OnFollowCheckedListener listener) {
    this.listener = listener;
  }

  public interface OnFollowCheckedListener {

    /**
     * Receives the checkbox state when the right button is pressed.
     */
    void onFollowChecked(boolean isCheck);

  }

}
