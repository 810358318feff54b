/*
 * Extends the shared list view with showPaintings, which also carries a total count, and ties the
 * presenter to the general painting presenter contract.
 */
package app.player;

import com.bilibili.bplus.painting.api.entity.PaintingListItem;

import java.util.List;

public class PaintingListContract {

    public interface PaintingListView extends app.player.PaintingListView {
        void showPaintings(int total, List<PaintingListItem> data, boolean refresh);
    }

    interface PaintingListPresenter extends PaintingContract.Presenter {
    }
}
