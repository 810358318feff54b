/*
 * Stores the library's small persistent values in the neuron_prefs preferences file. These are the
 * fallback serial number read by EventProducer and mobile network statistics kept as a JSON string
 * with bytes and timestamp. Reads never throw to the caller; missing or unparseable data yields 0
 * or a fresh NetworkStats.
 */
package app.player;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.base.PreferenceStore;
import com.bilibili.lib.neuron.internal.traffic.NetworkStats;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

public class NeuronPrefs extends PreferenceStore {

    private final boolean debugEnabled = ConfigManager.getInstance().getConfig().debug;

    public NeuronPrefs() {
        super(BiliContext.getApplication(), "neuron_prefs");
    }

    public long readSerialNumber() {
        // Returns 0 when the key was never written, which EventProducer treats as no stored
        // number.
        long init = getPreferences().getLong("serial.number", 0);

        if (debugEnabled) {
            BLog.i("neuron.prefs", "Read init sn=" + init + " from prefs.");
        }
        return init;
    }

    @NonNull
    public NetworkStats readNetworkStats() {
        NetworkStats stats;
        String key = "mobile.stats";
        String json = getPreferences().getString(key, "");

        try {
            // An empty stored string makes the JSON parse fail inside parseNetworkStats, so a
            // fresh NetworkStats is returned; the outer catch is a second net around parsing.
            if ((stats = parseNetworkStats(json)) == null) {
                stats = new NetworkStats();
            }
        } catch (Exception e) {
            stats = new NetworkStats();
        }

        return stats;
    }

    public void saveNetworkStats(@NonNull NetworkStats stats) {
        SharedPreferences prefs = getPreferences();
        String key = "mobile.stats";
        String json = serializeNetworkStats(stats);
        // apply writes asynchronously, so a process killed right after may lose this update.
        prefs.edit().putString(key, json).apply();
    }

    @Nullable
    private NetworkStats parseNetworkStats(@NonNull String json) {
        NetworkStats stats;
        try {
            JSONObject jsonObject = new JSONObject(json);
            stats = new NetworkStats();
            // optLong gives 0 for a missing key, so a partly filled object still parses.
            stats.bytes = jsonObject.optLong("bytes");
            stats.timestamp = jsonObject.optLong("timestamp");
        } catch (Exception e) {
            stats = null;
        }

        return stats;
    }

    @NonNull
    private String serializeNetworkStats(@NonNull NetworkStats stats) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            object.put("bytes", stats.bytes);
            object.put("timestamp", stats.timestamp);
            json = object.toString();
        } catch (Exception e) {
        }
        return json;
    }
}
