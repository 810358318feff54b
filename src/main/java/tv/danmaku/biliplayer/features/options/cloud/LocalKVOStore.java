/*
 * Builds a KVOData document from local preferences by walking every KVOKeyMap entry, and writes a
 * document back by mapping each cloud key to its preference. The stored timestamp, checksum and
 * local timestamp travel with the document so that KVOManager can tell which side is newer. The
 * completion action lives in MainSettingsStore and every other key in SharedPrefsStore.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.content.Context;

import app.player.MainSettingsStore;
import app.player.PlayerParamsHelper3;
import app.player.PreferenceCompat;
import app.player.SharedPrefsStore;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import tv.danmaku.biliplayer.basic.context.ConfigReader;

/**
 * Reads and writes the synced player options in local preferences.
 */
class LocalKVOStore implements LocalKVOSource {

    private ConfigReader prefs() {
        return SharedPrefsStore.getInstance();
    }

    /**
     * The timestamp and checksum arguments are ignored. The local timestamp is read from the
     * preference named kvo_local_checksum.
     */
    @Override
    public KVOData load(Context context, long timestamp, long checksum) {
        final long last_timestamp = prefs().getLong(context, "kvo_timestamp", Long.valueOf(0));
        final long last_local_timestamp = prefs().getLong(context, "kvo_local_checksum", Long.valueOf(0));
        final long last_checksum = prefs().getLong(context, "kvo_checksum", Long.valueOf(0));
        JSONObject kvo_data = new JSONObject();
        for (Map.Entry<KVOKeyMap.KeyPair, KVOKeyMap.KeyPair> kv : KVOKeyMap.KeyMappings.keyMap.entrySet()) {
            String key = kv.getKey().first;
            Object defValue = kv.getKey().second;
            String prefKey = kv.getValue().first;
            Object prefDefValue = kv.getValue().second;
            Object kvoValue;
            if ("pref_player_completion_action_key3".equals(prefKey)) {
                kvoValue = PreferenceCompat.getCompat(MainSettingsStore.getInstance(), context, prefKey, prefDefValue);
            } else {
                kvoValue = PreferenceCompat.getCompat(prefs(), context, prefKey, prefDefValue);
            }
            // When the cloud and local defaults have different types, a String preference is
            // parsed to the cloud default's type. For example, a completion action stored as "0"
            // is read as the Integer 0.
            if (!defValue.getClass().equals(prefDefValue.getClass())) {
                if (kvoValue instanceof String) {
                    kvoValue = PreferenceCompat.parseValue((String)kvoValue, defValue);
                }
            }
            // A language key still held as a String becomes 0 for the no-display value and 1 for
            // anything else. A local playback mode becomes its cloud number by reverse lookup in
            // valueMap, so local 2 gives 2 and local 4 gives 4.
            if ("player_subtitle_switch".equals(key)
                    && kvoValue instanceof String) {
                kvoValue = KVOKeyMap.KeyMappings.nodisplayValue.equals(kvoValue) ? 0 : 1;
            } else if ("player_app_playback_mode".equals(key)
                    && kvoValue instanceof Integer) {
                int position = KVOKeyMap.KeyMappings.valueMap.indexOfValue((Integer)kvoValue);
                kvoValue = KVOKeyMap.KeyMappings.valueMap.keyAt(position);
            }
            kvo_data.put(key, kvoValue);
        }

        KVOData data = new KVOData();
        data.mData = kvo_data;
        data.mTimestamp = last_timestamp;
        data.mCheckSum = last_checksum;
        data.mLocalTimestamp = last_local_timestamp;
        return data;
    }

    @Override
    public KVOData save(Context context, KVOData data) {
        if (null != data && null != context) {
            final long timestamp = data.mTimestamp;
            prefs().hasLong(context, "kvo_timestamp", timestamp);
            prefs().hasLong(context, "kvo_local_checksum", timestamp);
            final long checksum = data.mCheckSum;
            prefs().hasLong(context, "kvo_checksum", checksum);

            JSONObject map = data.mData;
            if (null != map) {
                for (Map.Entry<String, Object> item : map.entrySet()) {
                    String key = item.getKey();
                    if ("player_danmaku_scalingfactor".equals(key)) {
                        // The text scale factor is never applied locally
                        continue;
                    }
                    KVOKeyMap.KeyPair newKey = new KVOKeyMap.KeyPair(key, new Object());
                    // The lookup works with a placeholder default because KeyPair equality uses
                    // only the name. Keys without a mapping are skipped.
                    KVOKeyMap.KeyPair localKey = KVOKeyMap.KeyMappings.keyMap.get(newKey);
                    if (null == localKey) {
                        continue;
                    }
                    String prefKey = localKey.first;
                    Object prefDefValue = localKey.second;
                    Object value = item.getValue();
                    // Decimal numbers from fastjson can arrive as BigDecimal and are converted to
                    // Float to match the local defaults.
                    if (value instanceof BigDecimal) {
                        value = Float.valueOf(String.valueOf(value));
                    }
                    if (null == value) {
                        continue;
                    }

                    // A switch value of 1 picks PlayerParamsHelper3's language tag only when no
                    // language is chosen locally, and leaves an existing choice untouched. Any
                    // other number stores the no-display value.
                    if ("player_subtitle_switch".equals(key) && value instanceof Integer) {
                        if (1 == (Integer)value) {
                            String lang_key = prefs().getString(context, prefKey, (String) null);
                            if (null == lang_key || KVOKeyMap.KeyMappings.nodisplayValue.equals(lang_key)) {
                                value = PlayerParamsHelper3.getLanguageTag(context, null);
                            } else {
                                continue;
                            }
                        } else {
                            value = KVOKeyMap.KeyMappings.nodisplayValue;
                        }
                    } else if ("player_app_playback_mode".equals(key) && value instanceof Integer) {
                        // The cloud playback mode is mapped to the local action, so 3 becomes 1.
                        // SparseIntArray.get returns 0 for a key it does not hold.
                        value = KVOKeyMap.KeyMappings.valueMap.get((Integer)value);
                    }

                    // Final conversion to the local default's type, so the Integer action 1 is
                    // stored as the String "1".
                    if (!value.getClass().equals(prefDefValue.getClass())) {
                        value = PreferenceCompat.parseValue(String.valueOf(value), prefDefValue);
                    }
                    if ("pref_player_completion_action_key3".equals(prefKey)) {
                        MainSettingsStore.getInstance().hasObject(context, prefKey, value);
                    } else {
                        prefs().hasObject(context, prefKey, value);
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void setLocalTimestamp(Context context, long checksum) {
        // Writes only the local timestamp and leaves the stored timestamp and checksum as they
        // were.
        prefs().hasLong(context, "kvo_local_checksum", checksum);
    }
}
