/*
 * Declares callbacks for liking paintings by id or by object, binding a like icon and count view,
 * reporting count changes by position, and selecting an item.
 */
package app.player;

import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bplus.painting.api.entity.Painting;
import com.bilibili.bplus.painting.api.entity.PaintingItem;

public interface PaintingActions {


    void setLiked(long id, boolean like);


    void setPaintingLiked(Painting painting, boolean like);

    void bindLikeView(ImageView view, PaintingItem item, TextView likeCount);

    void onCountChanged(int count, int posi);


    void onItemSelected(long itemId);
}
