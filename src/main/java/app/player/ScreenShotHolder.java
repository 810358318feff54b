/*
 * Displays a game's screenshots through ScreenShotAdapter, which sizes every item from the first
 * screenshot's width and height. bind and setScreenShots pass the list on, and the adapter records
 * the first shot's dimensions. Each ScreenShotItemHolder created afterwards fixes its aspect ratio
 * from those dimensions in its constructor. getShots lets an item reach back to the adapter's full
 * list.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class ScreenShotHolder extends CallbackViewHolder implements Bindable {

    private ScreenShotAdapter adapter = new ScreenShotAdapter();

    @Override
    public void bind(Object data) {
        setScreenShots((List<GameDetailContent.ScreenShot>) data);
    }

    public void setScreenShots(List<GameDetailContent.ScreenShot> screenShots) {
        adapter.setItems(screenShots);
    }

    private static class ScreenShotAdapter extends BaseItemAdapter<GameDetailContent.ScreenShot> {

        /**
         * Parsed from the first screenshot on each non-empty setItems. An empty or null list keeps
         * the previous values.
         */
        private int shotWidth;
        private int shotHeight;

        @Override
        public void setItems(List<GameDetailContent.ScreenShot> items) {
            super.setItems(items);

            if (items != null && !items.isEmpty()) {
                GameDetailContent.ScreenShot shot = items.get(0);
                shotWidth = StringParseUtils.parseInt(shot.width);
                shotHeight = StringParseUtils.parseInt(shot.height);
            }
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {

            // A holder made here receives the current size. A holder made before a later setItems
            // keeps the older size, because the ratio is applied only in its constructor.
            return new ScreenShotItemHolder(
                    inflater.inflate(R.layout.biligame_item_game_detail_screenshot_item,
                            parent, false),
                    this, shotWidth, shotHeight);
        }

        protected ScreenShotAdapter() {
            super(null);
        }
    }

    protected ScreenShotHolder() {
        super(null, null);
    }

    public static class ScreenShotItemHolder extends CallbackViewHolder implements Bindable {

        private StaticImageView image;

        @Override
        public void bind(Object data) {
            bindShot((GameDetailContent.ScreenShot) data);
        }

        private ScreenShotItemHolder(View itemView, ItemAdapter2 callback,
                                     int shotWidth, int shotHeight) {
            super(itemView, callback);

            // The ratio stays 0 unless both sides are positive; for example, 1080 x 1920 gives
            // 0.5625. Only then are the aspect ratio and thumbnail size set; otherwise the view
            // keeps its layout's sizing.
            float ratio = 0;
            if (shotWidth > 0 && shotHeight > 0) {
                ratio = shotWidth * 1.F / shotHeight;
            }

            // The inflated layout's root must itself be a StaticImageView for this cast.
            image = (StaticImageView) itemView;
            if (ratio > 0) {
                image.setAspectRatio(ratio);
                image.setThumbWidth(shotWidth);
                image.setThumbHeight(shotHeight);
            }
        }

        /**
         * Returns the adapter's own list when it is an ArrayList, so changes to the result reach
         * the adapter. Any other list is copied. With no matching adapter or no list, a new empty
         * list comes back.
         */
        public ArrayList<GameDetailContent.ScreenShot> getShots() {
            ItemAdapter2 callback = getCallback();
            if (callback != null && callback instanceof ScreenShotAdapter) {
                List<GameDetailContent.ScreenShot> shots =
                        ((ScreenShotAdapter) callback).getItems();
                if (shots instanceof ArrayList) {
                    return (ArrayList<GameDetailContent.ScreenShot>) shots;
                } else if (shots != null) {
                    return new ArrayList<>(shots);
                }
            }
            return new ArrayList<>(0);
        }


        public void bindShot(GameDetailContent.ScreenShot shot) {
            GameImageLoader.loadImage(shot.url, image);
        }
    }
}
