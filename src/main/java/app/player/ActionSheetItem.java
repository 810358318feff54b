package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;

/**
 * One row of an {@link ActionSheetBuilder} sheet: its id (what the click listener compares), its
 * title and an optional icon.
 */
public class ActionSheetItem {
    private final Context context;
    private final String id;
    private CharSequence title;
    private Drawable icon;

    public ActionSheetItem(Context context, String id, @StringRes int title) {
        this.context = context;
        this.id = id;
        this.title = context.getString(title);
    }

    public ActionSheetItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public ActionSheetItem setTitle(@StringRes int title) {
        this.title = context.getString(title);
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return id;
    }

    public String getTag() {
        return id;
    }
}
