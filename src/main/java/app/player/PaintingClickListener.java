/*
 * Turns painting card clicks into navigation: a card opens the painting detail page, an avatar
 * opens the author's space, and a favour click goes to the LikePresenter. Only the three-argument
 * constructor sets that presenter, so with the one-argument constructor favour clicks do nothing.
 */
package app.player;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bilibili.bplus.painting.api.entity.PaintingListItem;
import com.bilibili.bplus.painting.utils.PaintingUtils;

public class PaintingClickListener implements PaintingCardAdapter.CardClickListener {
    private Context context;
    private String sourceTag;
    private LikePresenter callback;

    public PaintingClickListener(Context context) {
        this.context = context;
    }

    public PaintingClickListener(Context context, String sourceTag, LikePresenter paintingListPresenter) {
        this.context = context;
        this.sourceTag = sourceTag;
        this.callback = paintingListPresenter;
    }

    @Override
    public void onItemClick(View v, int position, PaintingListItem item) {

    }

    @Override
    public void onCardClick(PaintingListItem item) {
        // Items without painting data are ignored rather than opened.
        if (item == null || item.getPainting() == null || item.getPainting().item == null) return;

        PaintingRouter.openPaintingDetail(context, item.getPainting().item.docId, false, 12);
    }

    @Override
    public void onAvatarClick(PaintingListItem item) {
        if (item == null || item.getPainting() == null || item.getPainting().user == null) return;
        PaintingRouter.openAuthorSpace(context, item.getPainting().user.uid);
    }

    @Override
    public void onFavourClick(ImageView favourView, PaintingListItem item, int favour) {
        if (callback != null) {
            // The login check runs before the item is validated.
            if (PaintingUtils.checkLoggedIn(context) && item != null && item.getPainting() != null && item.getPainting().item != null) {
                callback.toggleLike(favourView, item.getPainting().item, favour);
            }
        }
    }
}
