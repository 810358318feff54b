/*
 * Picks the flipper view class from the item's type and attaches the item to the new view. Type 1
 * gives a calendar view, type 2 a notification view, and 3 or any other value an activity view.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.upper.flipperinfo.model.FlipperItemModel;

public class FlipperInfoFactory {

    @Nullable
    public static FlipperInfoItemView create(Context context, FlipperItemModel item) {
        FlipperInfoItemView itemView = null;
        if (item != null) {
            switch (item.getType()) {
                case 1:
                    itemView = new FlipperCalendarInfo(context);
                    break;
                case 2:
                    itemView = new FlipperNotificationInfo(context);
                    break;
                case 3:
                    itemView = new FlipperActivityInfo(context);
                    break;
                // Unknown types fall back to the activity view, so every non-null item gets a
                // view.
                default:
                    itemView = new FlipperActivityInfo(context);
                    break;
            }
        }
        // A null item skips the switch and leaves itemView null. The factory then returns null
        // without calling setInfoItem.
        if (itemView != null) {
            itemView.setInfoItem(item);
        }
        return itemView;
    }
}
