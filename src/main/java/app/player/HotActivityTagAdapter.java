/*
 * Binds hot activity tags to item views. Each gets a cover image sized to a fixed 126 by 90 dp
 * box, its tag text as title, and a finished description only when the activity has ended.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.bilibili.bplus.painting.api.entity.HotActivityTag;

import java.util.List;

public class HotActivityTagAdapter extends BaseItemAdapter2<HotActivityTag> {
    private int coverWidth;
    private int coverHeight;

    public HotActivityTagAdapter(Context context, List<HotActivityTag> tags) {
        super(context, tags);

        // The cover size is converted from dp to pixels once here and reused for every sized image
        // URL.
        coverWidth = DensityUtils2.dpToPx(this.context, 126.0F);
        coverHeight = DensityUtils2.dpToPx(this.context, 90.0F);
    }

    @Override
    public int getLayoutId() {
        return R2.LayoutRes2.item_painting_home_hot_activity;
    }

    @Override
    protected void bindItem(BaseViewHolder viewHolder, int position, HotActivityTag item) {
        if (item != null) {
            // A null cover is passed as an empty string, and the image is only set when the URL
            // helper returns non-null.
            String url = ImageUrls.getSizedUrl(coverWidth, coverHeight,
                    item.coverPicture == null ? "" : item.coverPicture);
            if (url != null) {
                Uri uri = Uri.parse(url);
                viewHolder.setImage(R2.IdRes2.image, uri);
            }

            if (item.tag != null) {
                viewHolder.setText(R2.IdRes2.title, item.tag);
            }

            // The description is always set, to an empty string for running activities, so a
            // recycled view does not keep an earlier finished text.
            viewHolder.setText(R2.IdRes2.desc, item.isFinished() ?
                    context.getResources().getString(R2.StringRes2.painting_activity_finished_desc) : "");
        }
    }
}
