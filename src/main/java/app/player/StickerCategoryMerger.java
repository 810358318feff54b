/*
 * Puts a favourites category named "收藏" at the head of a sticker category list, optionally
 * followed by one more category taken from the pair. insertCategories changes and returns the list
 * it is given, or a new list when given null.
 */
package app.player;

import com.bilibili.studio.videoeditor.capture.data.CaptureCategoryStickerBean;
import com.bilibili.studio.videoeditor.capture.data.CaptureStickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerCategoryMerger {
    public static class StickerCategoryPair {
        public List<CaptureStickerBean> stickers;
        public CaptureCategoryStickerBean category;

        public StickerCategoryPair(List<CaptureStickerBean> stickers, CaptureCategoryStickerBean category) {
            this.stickers = stickers;
            this.category = category;
        }
    }

    public static StickerCategoryMerger newInstance() {
        return new StickerCategoryMerger();
    }

    public List<CaptureCategoryStickerBean> insertCategories(List<CaptureCategoryStickerBean> categories, StickerCategoryPair pair) {
        if (categories == null) {
            categories = new ArrayList<>();
        }

        // The favourites entry is always added, even when pair or its stickers are null. In that
        // case its children stay as the bean's constructor leaves them.
        CaptureCategoryStickerBean categoryFav = new CaptureCategoryStickerBean();
        categoryFav.name = "收藏";
        if (pair != null && pair.stickers != null)
            categoryFav.children = pair.stickers;
        // Inserting at index 0 shifts existing entries right, so the list passed in must be
        // mutable.
        categories.add(0, categoryFav);

        // The pair's category is placed second only when it has at least one child. An empty
        // category is dropped.
        if (pair != null && pair.category != null && pair.category.children != null && pair.category.children.size() > 0)
            categories.add(1, pair.category);

        return categories;
    }
}
