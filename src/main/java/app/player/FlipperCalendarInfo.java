/*
 * Shows a calendar flipper entry. bindData loads the item's icon and inflates a row that holds
 * only a title, then adds the row to the base view. A click opens the item's link and reports a
 * calendar click.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.danmaku.android.log.BLog;

public class FlipperCalendarInfo extends FlipperInfoItemView {

    public FlipperCalendarInfo(Context context) {
        this(context, null);
    }

    public FlipperCalendarInfo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperCalendarInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Every constructor ends here; the shorter ones pass null attributes and a zero default
        // style.
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData() {
        // Binding with no item logs and returns before any view is inflated or added.
        if (infoItem == null) {
            BLog.e("FlipperCalendar", "failed update");
            return;
        }
        loadIconUrl(infoItem.getIconUrl());

        View view = LayoutInflater.from(context).inflate(
                ResourceIds9.Layout2.layout_bili_app_flipper_info_calendar, null);

        TextView tvTitle = (TextView) view.findViewById(ResourceIds9.Id.tv_title);
        tvTitle.setText(infoItem.getName());

        addContentView(view);
        setItemClickListener((v) -> {
            // An empty or null link only logs; the calendar click is reported only after a link is
            // opened.
            if (!TextUtils.isEmpty(infoItem.getLink())) {
                openUrl(context, infoItem.getLink());
                UploadReporter.reportCalendarClick();
            } else {
                BLog.e("FlipperCalendar", "failed startWebPage");
            }
        });
    }
}
