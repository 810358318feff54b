/*
 * Finds the directory of the downloaded emoji resource, parses its config.json and caches the
 * emoji list in two static arrays. The directory is resolved lazily from the mod resource client;
 * while the resource has no local path, an update is requested instead, and EmojiResourceCallback
 * later calls onResourceReady. onResourceReady fills the directory, loads the list and reloads
 * EmojiManager. Both getters, and preload on a background Task, resolve the directory and then
 * load. They return null until the directory is known and the config parses.
 */
package com.bilibili.bplus.emoji;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.ModUpdateInfo;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Load and preload emojis.
 */
public class EmojiLoader {
    /**
     * Root of the emoji files, set to the resource path plus "/emoji". It stays empty until the
     * resource is available locally.
     */
    private static String emojiDir;
    /**
     * Set once by loadEmojis. A non-null value is the guard that stops any later parse.
     */
    private static volatile EmojiItem[] prefixedEmojis;
    private static volatile EmojiItem[] clonedEmojis;

    public static void preload(final Context context) {
        // Runs the same resolve-then-load sequence as the getters, on a bolts background thread,
        // so that file reading and JSON parsing happen off the caller's thread.
        Task.callInBackground(() -> {
            resolveEmojiDir(context);
            loadEmojis();
            return null;
        });
    }

    public static EmojiItem[] getPrefixedEmojis(Context context) {
        resolveEmojiDir(context);
        loadEmojis();
        return prefixedEmojis;
    }

    public static EmojiItem[] getClonedEmojis(Context context) {
        resolveEmojiDir(context);
        loadEmojis();
        return clonedEmojis;
    }

    /**
     * Returns the cached directory if it is already known. Otherwise it asks the mod client for
     * the resource. An empty path triggers an update request and leaves emojiDir empty, so this
     * call returns that empty value.
     */
    public static String resolveEmojiDir(Context context) {
        if (TextUtils.isEmpty(emojiDir)) {
            final ModResource resource = ModResourceClient.getInstance().getResource(context.getApplicationContext(), "bplus", "emoji_android");
            if (TextUtils.isEmpty(resource.getPath())) {
                ModResourceClient.getInstance().requestUpdate(
                        context,
                        new ModUpdateInfo.Builder("bplus", "emoji_android").build(),
                        new EmojiResourceCallback(context));
            } else {
                emojiDir = resource.getPath() + "/emoji";
            }
        }
        return emojiDir;
    }

    /**
     * Callback path for a finished update. It is ignored when the resource still has no path.
     * Otherwise it sets the directory before loading, because loadEmojis does nothing while
     * emojiDir is empty.
     */
    final static void onResourceReady(Context context, ModResource resource) {
        if (!TextUtils.isEmpty(resource.getPath())) {
            emojiDir = resource.getPath() + "/emoji";

            loadEmojis();
            EmojiManager.getInstance(context).reload();
        }
    }

    /**
     * Parses only on the first successful call. Each parsed item becomes two entries: an unchanged
     * copy in cloned, and the parsed object itself with "tv_" prepended in prefixed. For example,
     * "doge" appears as "doge" and "tv_doge".
     */
    private static void loadEmojis() {
        if (prefixedEmojis == null && !TextUtils.isEmpty(emojiDir)) {
            final EmojisJsonData data = parseConfig(emojiDir + "/config.json");
            if (data != null && data.emojis != null) {
                final EmojiItem[] prefixed = new EmojiItem[data.emojis.size()];
                final EmojiItem[] cloned = new EmojiItem[data.emojis.size()];
                for (int i = 0; i < prefixed.length; i++) {
                    try {
                        // The clone is taken before the rename below, which is why the cloned copy
                        // keeps the unprefixed name. If clone throws, that slot stays null.
                        cloned[i] = data.emojis.get(i).clone();
                    } catch (CloneNotSupportedException e) {
                        ErrorReporter2.report(e);
                    }
                    prefixed[i] = data.emojis.get(i);
                    prefixed[i].name = "tv_" + prefixed[i].name;
                }
                // prefixedEmojis is written last. A thread that sees it non-null through the
                // volatile guard therefore also sees clonedEmojis.
                clonedEmojis = cloned;
                prefixedEmojis = prefixed;
            }
        }
    }


    public static EmojisJsonData parseConfig(String configPath) {
        String rawData = readFile(configPath);
        return JSONObject.parseObject(rawData, EmojisJsonData.class);
    }

    /**
     * Returns null when external storage is not mounted or when any read error occurs; errors are
     * reported. Lines are joined with no separators, which is harmless for a JSON config.
     */
    private static String readFile(String path) {
        FileInputStream s = null;
        try {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            } else {
                String line;
                StringBuilder sb;

                s = new FileInputStream(path);
                BufferedReader bd = new BufferedReader(new InputStreamReader(s));
                sb = new StringBuilder("");
                while ((line = bd.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            }
        } catch (Exception ex) {
            ErrorReporter2.report(ex);
        } finally {
            if (null != s) {
                try {
                    s.close();
                } catch (IOException ioex) {
                    // ignore
                }
            }
        }
        return null;
    }
}
