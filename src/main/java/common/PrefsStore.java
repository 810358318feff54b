package common;

import android.content.Context;
import android.content.SharedPreferences;

/** The upload pages' own preferences (the cover editor's drafts). */
public class PrefsStore {
    public static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences("upper_prefs", Context.MODE_PRIVATE);
    }
}
