package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.adcommon.basic.model.FeedExtra;

/**
 * Whether an ad's extra shows a button: it has a card whose button has a text.
 */
public final class FeedExtraValidator {

    private FeedExtraValidator() {
    }

    public static boolean isValid(@Nullable FeedExtra extra) {
        return extra != null && extra.card != null && extra.card.button != null
                && !TextUtils.isEmpty(extra.card.button.text);
    }
}
