/*
 * Shows one general flipper entry. bindData loads the item's icon and inflates a row. It fills the
 * title, an optional new-or-hot tag and an optional comment, then hands the row to the base view
 * with a click handler. The title's maximum width is worked out first, so the title leaves room
 * for the tag and the comment.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.android.log.BLog;

public class FlipperActivityInfo extends FlipperInfoItemView {

    public FlipperActivityInfo(Context context) {
        this(context, null);
    }

    public FlipperActivityInfo(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperActivityInfo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData() {
        // With no item the method logs and returns before anything is loaded, inflated or added.
        if (infoItem == null) {
            BLog.e("FlipperActivity", "failed update");
            return;
        }
        loadIconUrl(infoItem.getIconUrl());
        // The width uses the same new, hot and comment checks that decide below which parts become
        // visible.
        int textMaxWidth = getTitleMaxWidth();
        View view = LayoutInflater.from(context).inflate(
                ResourceIds9.Layout2.layout_bili_app_flipper_info_activity, null);
        TextView tvTitle = (TextView) view.findViewById(ResourceIds9.Id.tv_title);
        tvTitle.setMaxWidth(textMaxWidth);
        tvTitle.setText(infoItem.getName());

        // New takes priority over hot, so an item flagged as both shows only the new tag. Either
        // flag reserves the same tag width.
        if (infoItem.isNew()) {
            TextView tvTag = (TextView) view.findViewById(ResourceIds9.Id.tv_tag);
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(getTagNewText());
        } else if (infoItem.isHot()) {
            TextView tvTag = (TextView) view.findViewById(ResourceIds9.Id.tv_tag);
            tvTag.setVisibility(View.VISIBLE);
            tvTag.setText(getTagHotText());
        }

        if (!TextUtils.isEmpty(infoItem.getComment())) {
            TextView tvComment = (TextView) view.findViewById(ResourceIds9.Id.tv_comment);
            tvComment.setVisibility(View.VISIBLE);
            tvComment.setText(infoItem.getComment());
        }
        addContentView(view);
        // The lambda reads the infoItem field when the click happens, not when binding happens.
        setItemClickListener((v) -> {
            // An empty or null link only logs; nothing is opened or reported.
            if (!TextUtils.isEmpty(infoItem.getLink())) {
                openUrl(context, infoItem.getLink());
                // Type 3 clicks are reported with the activity id; any other type reports only its
                // type number.
                if (infoItem.getType() == 3) {
                    UploadReporter.reportActivitySectionClick(infoItem.getActivityId());
                } else {
                    UploadReporter.reportRollClick(infoItem.getType());
                }
            } else {
                BLog.e("FlipperActivity", "failed startWebPage");
            }
        });

    }

    /**
     * Example: a screen of 1080 px with 300 px excluded gives 780. The tag's 60 px brings this to
     * 720. A comment measured at 120.5 px gives 599.5, which the int compound assignment cuts to
     * 599.
     */
    private int getTitleMaxWidth() {
        int screenW = VideoUtils.getScreenWidth(context);
        int textW = screenW - EditUtils.getDimensionPixelSize2(context,
                ResourceIds9.Dimensions.upper_flipper_info_item_width_exclude_title);
        if (infoItem.isNew() || infoItem.isHot()) {
            textW -= EditUtils.getDimensionPixelSize2(context,
                    ResourceIds9.Dimensions.upper_flipper_info_item_ic_new_width);
        }
        if (!TextUtils.isEmpty(infoItem.getComment())) {
            // The comment is measured with the base view's paint, and the float result is
            // subtracted from the int width.
            float commentW = paint.measureText(infoItem.getComment());
            textW -= commentW;
        }
        return textW;
    }

    private String getTagNewText() {
        return StringUtils3.getStringById(context, ResourceIds9.Strings.bili_editor_flipper_activity_tag_new);
    }

    private String getTagHotText() {
        return StringUtils3.getStringById(context, ResourceIds9.Strings.bili_editor_flipper_activity_tag_hot);
    }
}
