/*
 * Keeps a mod's current version plus a bounded trail of earlier versions and a parallel list of
 * integer markers, and round-trips them through JSON. Instances come only from fromJson, which
 * falls back to an empty history at version 0 for empty input. setCurrentVersion pushes the
 * outgoing version onto the trail, and toJson writes the curVer, historyVerList and historySqlList
 * keys that fromJson reads back.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModVersionHistory {

    /**
     * Defaults to version 0, while createInitialVersion returns -1.
     */
    private ModResourceInfo.Version currentVersion = new ModResourceInfo.Version(0);
    private List<String> historyVersions = new ArrayList<>();
    private List<Integer> historySqlVersions = new ArrayList<>();

    public static ModResourceInfo.Version createInitialVersion() {
        return new ModResourceInfo.Version(-1);
    }

    private ModVersionHistory() {
    }

    public void setCurrentVersion(ModResourceInfo.Version version) {
        // Trimming happens before the add, so each list holds at most seven items: at size 7 the
        // oldest item is removed and the add restores 7.
        if (historyVersions.size() > 6) {
            historyVersions.remove(0);
        }
        if (historySqlVersions.size() > 6) {
            historySqlVersions.remove(0);
        }
        // The outgoing version is stored in formatted form, not the new one.
        historyVersions.add(currentVersion.format());
        // Each push records the constant 6, so both lists grow in step.
        historySqlVersions.add(6);
        this.currentVersion = version;
    }

    public ModResourceInfo.Version getCurrentVersion() {
        return currentVersion;
    }

    public int getLastHistorySql() {
        if (historySqlVersions.isEmpty()) {
            // -1 signals that nothing has been recorded.
            return -1;
        }
        return historySqlVersions.get(historySqlVersions.size() - 1);
    }

    public List<String> getHistoryVersions() {
        // Returns the live list, so changes made by callers alter this history.
        return historyVersions;
    }

    public List<Integer> getHistorySqlList() {
        return historySqlVersions;
    }

    public boolean isCurrentAvailable() {
        return this.currentVersion.isValid();
    }

    @NonNull
    public static String toJson(ModVersionHistory versionHistory) {
        JSONObject jsonObject = new JSONObject();
        // A null history serializes to an empty object.
        if (versionHistory != null) {
            try {
                jsonObject.put("curVer", versionHistory.currentVersion.format());
                JSONArray jsonArray1 = new JSONArray();
                for (String historyVer : versionHistory.historyVersions) {
                    jsonArray1.put(historyVer);
                }
                jsonObject.put("historyVerList", jsonArray1);
                JSONArray jsonArray2 = new JSONArray();
                for (Integer historySql : versionHistory.historySqlVersions) {
                    jsonArray2.put(historySql);
                }
                jsonObject.put("historySqlList", jsonArray2);
            } catch (JSONException e) {
                // On a JSONException the keys already added remain, so the output may be partial.
                ErrorReporter2.report(e);
            }
        }
        return jsonObject.toString();
    }

    @NonNull
    public static ModVersionHistory fromJson(String json) {
        ModVersionHistory versionHistory = new ModVersionHistory();
        try {
            if (!TextUtils.isEmpty(json)) {
                final JSONObject jsonObject = new JSONObject(json);
                ModResourceInfo.Version currentVer = ModResourceInfo.Version.parse(jsonObject.optString("curVer"));
                // When parse yields null the default version 0 stays in place.
                if (currentVer != null) {
                    versionHistory.currentVersion = currentVer;
                }
                final JSONArray jsonArray1 = jsonObject.optJSONArray("historyVerList");
                if (jsonArray1 != null && jsonArray1.length() > 0) {
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        // Elements go through String.valueOf, so non-string entries are kept as
                        // their string form.
                        versionHistory.historyVersions.add(String.valueOf(jsonArray1.get(i)));
                    }
                }
                final JSONArray jsonArray2 = jsonObject.optJSONArray("historySqlList");
                if (jsonArray2 != null && jsonArray2.length() > 0) {
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        versionHistory.historySqlVersions.add((Integer) jsonArray2.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException partway through leaves the fields filled up to that point, and the
            // history is still returned.
            ErrorReporter2.report(e);
        }
        return versionHistory;
    }
}
