/*
 * Shows one recommendation entry in a list row: the constructors look up the title, description,
 * cover and badge views once, and bind copies a BangumiRecommend's fields into them. Empty text
 * fields collapse their view, and the item itself is stored as the row's tag.
 */
package app.player;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;

public class BangumiRecommendViewHolder extends CallbackViewHolder {
    TextView titleView;
    TextView descView;
    ImageView coverView;
    /**
     * Public, unlike the other view fields, so code outside the holder can reach the badge
     * directly.
     */
    public View badgeView;

    public BangumiRecommendViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        titleView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.title);
        descView = (TextView) BangumiHelper.findView(itemView, ResourceIds2.Id.content);
        coverView = (ImageView) BangumiHelper.findView(itemView, ResourceIds2.Id.cover);
        badgeView = BangumiHelper.findView(itemView, ResourceIds2.Id.badge);
    }

    public BangumiRecommendViewHolder(ViewGroup parent, ItemAdapter2 callback) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
        // parent is only used for layout params.
        this(LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_common_recommend, parent, false), callback);
    }

    public void bind(BangumiRecommend item) {
        // A null item returns early and leaves whatever the recycled row showed before.
        if(item == null) {
            return;
        }
        BangumiHelper.loadBanner(itemView.getContext(), coverView, item.cover);
        // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the flag
        // changes.
        badgeView.setVisibility(item.isNew ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(item.title);
        titleView.setVisibility(TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
        descView.setText(item.desc);
        descView.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);

        // The tag lets click handling read back the bound item from the view.
        itemView.setTag(item);
    }
}
