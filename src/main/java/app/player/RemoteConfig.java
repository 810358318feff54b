/*
 * Holds a string key/value configuration that is loaded from a JSON cache file in app storage and
 * refreshed from a remote endpoint. Construction posts an asynchronous cache read. Readers and
 * updaters block in awaitLoaded on the object's monitor until readCache sets loaded and calls
 * notifyAll. checkUpdate fetches a new set over HTTP; applyParams swaps it into memory and
 * rewrites the cache in a posted task. getString reloads when the file's modification time passes
 * the last one seen. The "__ver__" entry carries the version that is sent with requests and
 * compared on update.
 */
package app.player;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.GuardedBy;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {

    /**
     * Process-wide instance, set only by init; getInstance throws until then.
     */
    @Nullable
    @VisibleForTesting
    static RemoteConfig instance = null;

    /**
     * Gates every log call in this class.
     */
    @VisibleForTesting
    static boolean debugLogging = false;

    /**
     * Starts empty and is replaced as a whole map rather than edited, so a reader holding the lock
     * sees one complete set.
     */
    @NonNull
    private Map<String, String> params = Collections.emptyMap();
    /**
     * Filled by readCache from the cache's "__ver__" entry. It is null when the file is missing,
     * fails to parse or lacks that key.
     */
    @Nullable
    private String version;

    private ConfigFile cacheFile;
    /**
     * File time seen at the last read or write; getString compares it with the current file time
     * to detect a change.
     */
    private long fileModified;
    /**
     * False while a read is pending; awaitLoaded blocks until it becomes true.
     */
    @GuardedBy("this")
    private boolean loaded;
    @Nullable
    private ConnectivityManager connectivityManager;

    @VisibleForTesting
    RemoteConfig(@NonNull Context context) {
        // The cache lives in the application's files directory. It is assigned before loadAsync
        // because the posted read opens it.
        cacheFile = new ConfigFile(context.getApplicationContext().getFileStreamPath("bili_params.dat"));
        loadAsync();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void loadAsync() {
        synchronized (this) {
            // Clearing the flag before posting makes any caller that reaches awaitLoaded first
            // wait for the read, instead of seeing the empty defaults.
            loaded = false;
        }
        HandlerFactory.post(3, () -> {
            synchronized (RemoteConfig.this) {
                readCache();
            }
        });
    }

    /**
     * Rereads the cache on the calling thread while holding the lock, so other readers wait until
     * the new values are in.
     */
    private void reload() {
        synchronized (this) {
            if (cacheFile != null) {
                if (debugLogging) {
                    Log.d("BLRemoteConfig", "reloading!");
                }
                loaded = false;
                readCache();
            }
        }
    }

    @GuardedBy("this")
    private void readCache() {
        // A completed read is not repeated; reload clears the flag to force another one.
        if (!loaded) {
            InputStreamReader reader = null;
            try {
                // A missing file is not an error: reader stays null and the empty defaults below
                // are published.
                FileInputStream fis = cacheFile.openRead();
                reader = new InputStreamReader(fis, "UTF-8");
            } catch (FileNotFoundException | UnsupportedEncodingException ignored) {
            }

            Map<String, String> params = Collections.emptyMap();
            String version = null;
            // If parsing fails, including on a value of unsupported type, params stays empty
            // rather than partly filled.
            if (reader != null) {
                JsonReader jsonReader = new JsonReader(reader);
                try {
                    params = JsonUtils2.parseMap(jsonReader);
                    version = params.get("__ver__");
                } catch (IOException e) {
                    if (debugLogging) {
                        Log.w("BLRemoteConfig", "Fail to parse!", e);
                    }
                } finally {
                    try {
                        jsonReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            this.params = params;
            this.version = version;
            // Recording the time of the file just read keeps getString from reloading the same
            // content.
            this.fileModified = cacheFile.lastModified();
            // Set even when nothing could be read, so waiters don't block forever on a missing or
            // corrupt file.
            loaded = true;
            notifyAll();
        }
    }

    @MainThread
    public static void init(@NonNull Context context) {
        // Only the first call creates the instance; later calls are ignored, even with another
        // context.
        if (instance == null) {
            instance = new RemoteConfig(context.getApplicationContext());
        }
    }

    @AnyThread
    @NonNull
    public static RemoteConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BLRemoteConfig has not been initialized!");
        }
        return instance;
    }

    public void checkUpdate(@Nullable final String channel, final int build, @NonNull final String mobiApp) {
        HandlerFactory.post(2, new Runnable() {
            @Override
            public void run() {
                synchronized (RemoteConfig.this) {
                    // Waiting for the cache first means the request can carry the cached version.
                    awaitLoaded();
                }
                try {
                    NetworkInfo ni = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
                    if (ni == null || !ni.isConnected()) {
                        return;
                    }
                } catch (SecurityException e) {
                    if (debugLogging) {
                        Log.w("BLRemoteConfig", "No android.permission.ACCESS_NETWORK_STATE, but try to update");
                    }
                }
                fetchParams(channel, build, mobiApp);
            }
        });
    }

    private void fetchParams(@Nullable final String channel, int build, @Nullable String mobiApp) {
        Uri uri = Uri.parse("https://app.api.example/x/v2/param");
        Uri.Builder builder = uri.buildUpon();
        // Each query parameter is added only when it has a value; e.g. a null channel with build 0
        // sends neither channel nor build.
        if (channel != null) {
            builder.appendQueryParameter("channel", channel);
        }
        if (build > 0) {
            builder.appendQueryParameter("build", String.valueOf(build));
        }
        if (version != null) {
            builder.appendQueryParameter("ver", version);
        }
        if (mobiApp != null) {
            builder.appendQueryParameter("mobi_app", mobiApp);
        }
        String url = builder.toString();
        if (debugLogging) {
            Log.d("BLRemoteConfig", "check update " + url);
        }
        HttpURLConnection connection = openConnection2(url);
        if (connection != null) {
            try {
                // Only HTTP 200 is parsed. Any other status, and any throwable during the
                // exchange, leaves the current params unchanged.
                if (connection.getResponseCode() == 200) {
                    InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                    JsonReader jsonReader = new JsonReader(reader);
                    try {
                        JSONObject response = JsonUtils2.parseObject(jsonReader);
                        // optInt yields 0 when "code" is missing, so such a body is handled as
                        // success.
                        int code = response.optInt("code");
                        if (code == -304) { // not modified
                            if (debugLogging) {
                                Log.i("BLRemoteConfig", "Not modified!");
                            }
                            return;
                        }
                        if (code != 0) {
                            if (debugLogging) {
                                Log.w("BLRemoteConfig", "Unexpected code " + code);
                            }
                            return;
                        }
                        // A response without "ver" makes parseParams throw JSONException, which is
                        // caught below, so nothing is applied.
                        applyParams(parseParams(response));
                    } catch (JSONException e) {
                        if (debugLogging) {
                            Log.w("BLRemoteConfig", "Unexpected json error", e);
                        }
                    } finally {
                        jsonReader.close();
                    }
                }
            } catch (Throwable t) {
                // ignored
            } finally {
                connection.disconnect();
            }
        }
    }

    /**
     * Swaps the new set into memory under the lock, then persists it from a separately posted
     * task.
     */
    private void applyParams(@NonNull final Map<String, String> params) {
        synchronized (this) {
            awaitLoaded();

            // A matching version means nothing changed, e.g. "12" from the server against "12"
            // from the cache, so neither memory nor file is touched.
            if (TextUtils.equals(params.get("__ver__"), this.version)) {
                if (debugLogging) {
                    Log.d("BLRemoteConfig", "Ignored !");
                }
                return;
            }

            this.params = params;
        }
        // The task reads params when it runs, so it persists whatever set is current at that
        // moment.
        HandlerFactory.post(3, new Runnable() {
            @Override
            public void run() {
                synchronized (RemoteConfig.this) {
                    FileOutputStream outputStream;
                    try {
                        // If the cache can't be opened for writing, the new params live in memory
                        // only.
                        outputStream = cacheFile.startWrite();
                    } catch (IOException e) {
                        return;
                    }
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, Charset.forName("UTF-8")));
                    JsonWriter jsonWriter = new JsonWriter(bufferedWriter);
                    boolean res = writeParams(RemoteConfig.this.params, jsonWriter);
                    try {
                        jsonWriter.close();
                    } catch (IOException ignored) {
                    }
                    if (debugLogging) {
                        Log.d("BLRemoteConfig", "Write params to cache file? " + res);
                        if (RemoteConfig.this.params.size() > 1) {
                            Log.d("BLRemoteConfig", "================== dump params ==================");
                            for (Map.Entry<String, String> entry : RemoteConfig.this.params.entrySet()) {
                                Log.v("BLRemoteConfig", entry.getKey() + " = " + entry.getValue());
                            }
                            Log.d("BLRemoteConfig", "==================================================");
                        }
                    }
                    // Only a successful write goes to finishWrite; otherwise the stream goes to
                    // failWrite.
                    if (res) {
                        cacheFile.finishWrite(outputStream);
                    } else {
                        cacheFile.failWrite(outputStream);
                    }

                    // Taking the new file time keeps getString from treating this write as an
                    // outside change and reloading.
                    fileModified = cacheFile.lastModified();
                }
            }
        });
    }

    /**
     * Writes a flat JSON object of string values, the shape parseMap reads back, including
     * "__ver__". Returns false on any IOException.
     */
    private static boolean writeParams(@NonNull Map<String, String> params, @NonNull JsonWriter jsonWriter) {
        boolean res;
        try {
            jsonWriter.beginObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonWriter.name(entry.getKey());
                jsonWriter.value(entry.getValue());
            }
            jsonWriter.endObject();
            jsonWriter.flush();
            res = true;
        } catch (IOException e) {
            res = false;
        }
        return res;
    }

    @Nullable
    private static HttpURLConnection openConnection2(@NonNull String url) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(false);
        } catch (IOException ignored) {
            connection = null;
        }
        return connection;
    }

    @NonNull
    private static Map<String, String> parseParams(@NonNull JSONObject res) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("__ver__", res.getString("ver"));
        JSONObject data = res.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                params.put(key, data.optString(key));
            }
        }
        return params;
    }

    /**
     * A missing or empty value gives the default. A single character is true only if it is '1'
     * ("1" true, "y" false). Longer values must equal "true" ignoring case ("TRUE" true, "yes"
     * false).
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String val = getString(key, null);
        boolean res;
        if (TextUtils.isEmpty(val)) {
            res = defaultValue;
        } else {
            if (val.length() == 1) {
                res = '1' == val.charAt(0);
            } else {
                res = "true".equalsIgnoreCase(val);
            }
        }
        return res;
    }

    /**
     * A missing or empty value gives the default; "12" gives 12; "abc" throws
     * NumberFormatException to the caller.
     */
    public int getInt(String key, int defaultValue) throws NumberFormatException {
        String value = getString(key, null);
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value);
    }

    public int getInt(String key) throws NumberFormatException {
        return getInt(key, 0);
    }

    @Nullable
    public String getString(String key, @Nullable final String defaultValue) {
        // reload when the cache file was rewritten since the last read
        if (loaded && fileModified < cacheFile.lastModified()) {
            // Checked again under the lock, so two threads that see the same change reload only
            // once.
            synchronized (this) {
                if (fileModified < cacheFile.lastModified()) {
                    reload();
                }
            }
        }
        // Blocks until the first load completes, so a call right after init waits for the cache
        // read.
        synchronized (this) {
            awaitLoaded();

            Object val = params.get(key);
            return val == null ? defaultValue : val.toString();
        }
    }

    @Nullable
    public String getString(String key) {
        return getString(key, null);
    }

    /**
     * Same rules as getInt, e.g. "abc" throws NumberFormatException.
     */
    public long getLong(String key, long defaultValue) throws NumberFormatException {
        String value = getString(key, null);
        return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value);
    }

    /**
     * The caller must hold this monitor; wait releases it so readCache can run. Interruptions are
     * swallowed and waiting resumes, so a caller returns only once loaded is true.
     */
    @GuardedBy("this")
    private void awaitLoaded() {
        while (!loaded) {
            try {
                wait();
            } catch (InterruptedException e) {
                // ignored
            }
        }
    }
}
