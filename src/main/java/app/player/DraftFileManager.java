package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Which draft each clip file that the app made belongs to, kept across starts: load reads the
 * record, recordFile adds to it, save writes it back.
 */
public class DraftFileManager {
    private static final String PREFS = "editor_draft_files";

    private final Map<String, Long> files = new HashMap<>();

    public void load(Context context) {
        files.clear();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                files.put(entry.getKey(), (Long) entry.getValue());
            }
        }
    }

    public void recordFile(String path, long draftId) {
        files.put(path, draftId);
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        for (Map.Entry<String, Long> entry : files.entrySet()) {
            editor.putLong(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
