/*
 * Binds a section header row with a left image, a title, and an optional right-hand text or icon.
 * bind first chooses the left image source. It then picks one of four right-side modes in priority
 * order: a schema opens a URL through the PageRouter held in SectionData; a label shows an arrow
 * and the supplied listener; an icon resource shows that icon with the listener; otherwise the
 * right view is hidden. applyRightMargin converts a dp margin for the label and icon modes.
 * SectionData's two constructors fill different fields, and neither sets schema or imageUrl.
 */
package app.player;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.music.app.base.utils.ImageLoader;
import app.player.DensityUtils;
import com.bilibili.music.app.ui.home.MusicHomeContract;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;

/**
 * 首页section标题栏
 */
public class HomeSectionHolder extends ItemViewHolder2<HomeSectionHolder.SectionData> {
    public static final int layoutRes = R.layout.music_item_home_section;
    private final ImageView leftImage;
    private final TextView titleView;
    private final TextView rightText;

    public HomeSectionHolder(View itemView) {
        super(itemView);
        leftImage = itemView.findViewById(R.id.left_img);
        titleView = itemView.findViewById(R.id.title);
        rightText = itemView.findViewById(R.id.right_text);
    }

    @Override
    public void bind(final SectionData data) {
        // A resource id takes priority over a URL. When neither is set, leftImage is cleared.
        if (data.leftImageRes != 0) {
            leftImage.setImageResource(data.leftImageRes);
        } else if (!TextUtils.isEmpty(data.imageUrl)) {
            ImageLoader.INSTANCE.load(data.imageUrl, leftImage);
        } else {
            leftImage.setImageDrawable(null);
        }
        titleView.setText(data.title);
        // The schema takes priority over the label. When both are set, the label is shown but the
        // click opens the schema, and rightClickListener is not used.
        if (!TextUtils.isEmpty(data.schema)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(data.rightLabel);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // activityRef starts as an empty reference. With the constructor that takes no
                    // activity, the router is null here and the click does nothing.
                    PageRouter router = (PageRouter) data.activityRef.get();
                    if (router != null) {
                        router.openUrl(data.schema);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(data.rightLabel)) {
            // Label mode puts the arrow drawable on the right edge of the text and uses a 7dp
            // right margin.
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.music_ic_arrow_right, 0);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(data.rightLabel);
            applyRightMargin(7);
            rightText.setOnClickListener(data.rightClickListener);
        } else if (data.rightIconRes != 0) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText("");
            rightText.setCompoundDrawablesWithIntrinsicBounds(0, 0, data.rightIconRes, 0);
            applyRightMargin(12);
            rightText.setOnClickListener(data.rightClickListener);
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    private void applyRightMargin(int marginRight) {
        // The cast requires rightText's parent to give it LinearLayout.LayoutParams. DensityUtils
        // converts dp to pixels, so 7dp at a density of 3 is about 21px.
        LinearLayout.LayoutParams rightPrams = (LinearLayout.LayoutParams) rightText.getLayoutParams();
        rightPrams.rightMargin = DensityUtils.dpToPx(rightText.getContext(), marginRight);
        rightText.setLayoutParams(rightPrams);
    }

    public static class SectionData implements ViewTyped {
        /**
         * The default is a non-null empty reference, so calling get() on it returns null instead
         * of throwing.
         */
        WeakReference<MusicHomeContract.HomeView> activityRef = new WeakReference<>(null);
        @DrawableRes
        int leftImageRes;
        String title;
        String rightLabel;
        String schema;
        String imageUrl;
        @DrawableRes
        int rightIconRes;
        View.OnClickListener rightClickListener;

        public SectionData(int leftImageRes, String title, int rightIconRes, View.OnClickListener rightClickListener, MusicHomeContract.HomeView activity) {
            this.leftImageRes = leftImageRes;
            this.title = title;
            this.rightIconRes = rightIconRes;
            this.rightClickListener = rightClickListener;
            this.activityRef = new WeakReference<>(activity);
        }

        public SectionData(int leftImageRes, String title, String rightLabel, View.OnClickListener rightClickListener) {
            this.leftImageRes = leftImageRes;
            this.title = title;
            this.rightLabel = rightLabel;
            this.rightClickListener = rightClickListener;
        }

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }
}
