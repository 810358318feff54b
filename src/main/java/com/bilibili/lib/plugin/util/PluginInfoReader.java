/*
 * Reads a plugin's settings from a Java properties file. loadProperties parses the file, and
 * readPluginInfo copies its entry and version keys into a PluginConfig.
 */
package com.bilibili.lib.plugin.util;

import android.support.annotation.NonNull;

import app.player.PluginConfig;
import app.player.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 获取插件配置信息
 */
public class PluginInfoReader {

    public static PluginConfig readPluginInfo(@NonNull File file) throws IOException {
        Properties prop = loadProperties(file);
        // A missing path or a directory gives null rather than an exception. A failed read still
        // throws IOException.
        if (prop == null) {
            return null;
        }
        PluginConfig config = new PluginConfig();
        // A missing key leaves its field null. The version is kept as a string, not parsed.
        config.entryClass = prop.getProperty("entry");
        config.versionCode = prop.getProperty("version");
        return config;
    }

    public static Properties loadProperties(File file) throws IOException {
        Properties prop = null;
        if (file.exists() && file.isFile()) {
            prop = new Properties();
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                prop.load(is);
            } finally {
                // Runs even when load throws, so the file stream is released on every path.
                StreamUtils.closeQuietly(is);
            }
        }
        return prop;
    }
}
