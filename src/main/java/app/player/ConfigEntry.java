/*
 * Read-only key and value pair with a private constructor, so fromItem is the only way to build
 * one, copying the key and value fields of a ConfigLoader.AudioTrackWrapper.
 */
package app.player;

import android.support.annotation.NonNull;

public class ConfigEntry {
    private String key;
    private String value;

    private ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static ConfigEntry fromItem(@NonNull ConfigLoader.AudioTrackWrapper trackWrapper) {
        return new ConfigEntry(trackWrapper.key, trackWrapper.value);
    }
}
