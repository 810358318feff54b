/*
 * Keeps one custom topic string in a private preferences file, reading an empty string when none
 * is saved and writing asynchronously with apply.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

public class TopicPrefs {
    private SharedPreferences prefs;

    public TopicPrefs(Context context) {
        prefs = context.getSharedPreferences("topic",Context.MODE_PRIVATE);
    }

    public String getCustomTopic() {
        return prefs.getString("custom_topic","");
    }

    public void setCustomTopic(String topic){
        prefs.edit().putString("custom_topic",topic).apply();
    }

}
