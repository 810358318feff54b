/*
 * Persists two click flags in the "create_group_store" preference file through PreferenceStore's
 * Boolean3 accessors. The getters default to true when a flag was never written, so an unset flag
 * reads the same as clicked. The setters wrap the application context, while the getters use the
 * passed context directly.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.PreferenceStore;

public class CreateGroupStore {
    public static void setUpperHelperClicked(Context context, boolean clicked) {
        PreferenceStore store = new PreferenceStore(context.getApplicationContext(), "create_group_store");
        store.putBoolean3("key_clicked_upperhelper", clicked);
    }

    public static boolean isUpperHelperClicked(Context context) {
        PreferenceStore store = new PreferenceStore(context, "create_group_store");
        return store.getBoolean3("key_clicked_upperhelper", true);
    }

    public static boolean isGroupNoticeClicked(Context context) {
        PreferenceStore store = new PreferenceStore(context, "create_group_store");
        return store.getBoolean3("KEY_CLICKED_GROUP_NOTICE", true);
    }

    public static void setGroupNoticeClicked(Context context, boolean clicked) {
        PreferenceStore store = new PreferenceStore(context.getApplicationContext(), "create_group_store");
        store.putBoolean3("KEY_CLICKED_GROUP_NOTICE", clicked);
    }
}
