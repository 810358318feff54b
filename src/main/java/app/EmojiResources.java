package app;

import tv.danmaku.bili.R;

/**
 * The app's resources under the names that the emoji picker reads them by.
 */
public final class EmojiResources {

    public static final class LayoutIds {
        public static final int layout_emoji_select_item = R.layout.layout_emoji_select_item;
    }
}
