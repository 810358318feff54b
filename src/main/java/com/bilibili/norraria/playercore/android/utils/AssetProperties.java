/*
 * Reads a Java properties file bundled in the app's assets, then looks up string or integer values
 * in the result. Call loadAssetProperties first. The lookup helpers dereference the Properties
 * they are given, so callers must check its result for null.
 */
package com.bilibili.norraria.playercore.android.utils;

import android.content.Context;
import android.content.res.AssetManager;

import app.player.ErrorReporter2;

import com.bilibili.commons.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {

    /** 从assets目录加载配置文件*/
    public static Properties loadAssetProperties(Context context, String filename) {
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return null;
        }
        Properties properties = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(filename);
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            // An IOException is reported and not rethrown. If open failed, null is returned; if
            // load failed, the partly filled Properties object is returned.
            ErrorReporter2.report(e);
        } finally {
            // Closes the stream on both the success path and the failure path.
            IoUtils.closeQuietly(inputStream);
        }
        return properties;
    }

    public static String getProperty(Properties properties, String key) {
        return properties.getProperty(key);
    }

    public static int getIntProperty(Properties properties, String key, int defaultValue) {
        String ret = properties.getProperty(key);
        if (ret != null) {
            try {
                // For example, "12" yields 12, while "12.5" or " 12" (with a space) throws, so
                // defaultValue is returned instead. A missing key also falls through to
                // defaultValue.
                return Integer.parseInt(ret);
            } catch (NumberFormatException ignorable) {

            }
        }
        return defaultValue;
    }
}
