/*
 * Groups the painting presenter and view contracts; a view shows messages by resource id or text
 * and redraws a like icon.
 */
package app.player;

import android.widget.ImageView;

import com.bilibili.bplus.painting.api.entity.PaintingItem;

public class PaintingContract {
    public interface Presenter extends LifecycleCallback {
    }

    public interface View2 extends ResultCallback {
        void showMessage(int resId);

        void updateLikeState(ImageView mLikeIv, PaintingItem item);

        void showMessage(String message);
    }
}
