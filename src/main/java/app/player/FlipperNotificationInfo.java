/*
 * Shows a notification flipper entry, using a fixed drawable as its icon. bindData inflates the
 * row and limits the title width to leave room for the optional comment. It shows that comment if
 * there is one, then adds the row with a click handler. A click that has a link sets a static
 * pending flag on UpperCenterFragment, opens the link and reports a message click.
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

public class FlipperNotificationInfo extends FlipperInfoItemView {

    public FlipperNotificationInfo(Context context) {
        this(context, null);
    }

    public FlipperNotificationInfo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperNotificationInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData() {
        if (infoItem == null) {
            BLog.e("FlipperNotification", "failed update");
            return;
        }
        // The icon comes from a drawable resource, so this view ignores the item's icon URL.
        loadIconRes(ResourceIds9.Drawables.ic_uper_info_notification);

        View view = LayoutInflater.from(context).inflate(
                ResourceIds9.Layout2.layout_bili_app_flipper_info_notification, null);

        TextView tvTitle = (TextView) view.findViewById(ResourceIds9.Id.tv_title);

        // The width is set before the text, using the comment that is checked and shown just
        // below.
        int maxWidth = calcTitleWidth();
        tvTitle.setMaxWidth(maxWidth);
        tvTitle.setText(infoItem.getName());

        if (!TextUtils.isEmpty(infoItem.getComment())) {
            TextView tvComment = (TextView) view.findViewById(ResourceIds9.Id.tv_comment);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(infoItem.getComment());
        }

        addContentView(view);
        setItemClickListener((v) -> {
            if (!TextUtils.isEmpty(infoItem.getLink())) {
                // The flag is static, so it is shared by every UpperCenterFragment, and it is set
                // before the link opens.
                UpperCenterFragment.guideShowPending = true;
                openUrl(context, infoItem.getLink());
                UploadReporter.reportMassageClick("1");
            } else {
                BLog.e("FlipperNotification", "failed startWebPage");
            }
        });
    }

    /**
     * No tag width is reserved here, because this row has no tag. Example: a 720 px screen with
     * 200 px excluded gives 520. A comment of 90.4 px leaves 429.6, which is cut to 429.
     */
    private int calcTitleWidth() {
        int screenW = VideoUtils.getScreenWidth(context);
        // An empty or null comment counts as zero width.
        float commentW = TextUtils.isEmpty(infoItem.getComment()) ? 0 : paint.measureText(infoItem.getComment());
        int titleW = screenW - EditUtils.getDimensionPixelSize2(context,
                ResourceIds9.Dimensions.upper_flipper_info_item_width_exclude_title);
        titleW -= commentW;
        return titleW;
    }

}
