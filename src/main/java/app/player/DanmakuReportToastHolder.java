/*
 * Renders a danmaku-report toast with a shortened title, a recommend thumb and a report flag. Taps
 * on these three views go to the toast's click listener as action codes 3, 1 and 2. The
 * recommended state lives in the toast's extras, so bind reads it from there and the thumb's click
 * toggles it there before redrawing the icon.
 */
package app.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintImageView;

import tv.danmaku.biliplayer.features.toast2.PlayerToast;

public class DanmakuReportToastHolder extends ToastViewHolder {

    private TextView titleView;
    private TintImageView thumbView;
    private TintImageView reportView;

    public static DanmakuReportToastHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_player_toast_message_danmaku_report, parent, false);
        return new DanmakuReportToastHolder(view);
    }

    private DanmakuReportToastHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        thumbView = (TintImageView) itemView.findViewById(R.id.thumb);
        reportView = (TintImageView) itemView.findViewById(R.id.report);
    }

    @Override
    public void bind(PlayerToast toast, ToastBindContext bindContext) {
        // The leading space counts toward the length limit below: an extra of 12 characters gives
        // 13 here, which is cut to the space plus 9 characters before "..." is appended.
        String title = " " + toast.getExtraString("extra_title");
        if (!TextUtils.isEmpty(title) && title.length() > 10) {
            // 10个字
            title = com.bilibili.commons.StringUtils.substring(title, 0, 10) + "...";
        }
        titleView.setText(title);
        boolean recommended = toast.getExtraBooleanValue("extra_danmaku_toast_recommended", false);
        thumbView.setImageResource(recommended ? R.drawable.ic_toast_danmaku_report_recommend_pink : R.drawable.ic_toast_danmaku_report_recommend);
        reportView.setImageResource(R.drawable.ic_toast_danmaku_report_flag);
        titleView.setOnClickListener(v -> {
            // The listener is read at click time rather than at bind time, so one set on the toast
            // after bind is still used.
            PlayerToast.ToastActionListener listener = toast.clickListener;
            if (listener != null) {
                listener.onAction(3);
            }
        });
        thumbView.setOnClickListener(v -> {
            PlayerToast.ToastActionListener listener = toast.clickListener;
            if (listener != null) {
                // The recommended flag and icon flip only for a logged-in account; action 1 is
                // sent either way, and nothing happens at all when the toast has no listener.
                if (BiliAccount.getInstance(itemView.getContext()).isLoggedIn()) {
                    boolean toastRecommended = toast.getExtraBooleanValue("extra_danmaku_toast_recommended", false);
                    toast.setExtraBoolean("extra_danmaku_toast_recommended", !toastRecommended);
                    thumbView.setImageResource(!toastRecommended ? R.drawable.ic_toast_danmaku_report_recommend_pink : R.drawable.ic_toast_danmaku_report_recommend);
                }
                listener.onAction(1);
            }
        });
        reportView.setOnClickListener(v -> {
            PlayerToast.ToastActionListener listener = toast.clickListener;
            if (listener != null) {
                listener.onAction(2);
            }
        });
    }
}
