/*
 * Reads six comma-separated integers from the remote config key gamecenter_gamecard_config into a
 * DataSource. It falls back to the built-in values 1000, 30000, 30000, 60000, 5, 15 when the value
 * is missing, has fewer than six parts or cannot be parsed.
 */
package com.bilibili.biligame.helper;

import android.content.Context;

import app.player.RemoteConfig;

public class GameCardConfigLoader {



    public static DataSource loadCardConfig(Context context) {
        DataSource source = null;
        try {
            // 读取云控配置
            String configString = RemoteConfig.getInstance()
                    .getString("gamecenter_gamecard_config", "1000,30000,30000,60000,5,15");
            if (configString != null) {
                String[] configs = configString.split(",");
                // Parts beyond the sixth are ignored. For example, "1,2,3,4,5,6,7" uses 1 to 6,
                // while "1,2,x,4,5,6" throws inside the try and ends in the defaults.
                if (configs.length >= 6) {
                    source = new DataSource(Integer.parseInt(configs[0]),
                            Integer.parseInt(configs[1]),
                            Integer.parseInt(configs[2]),
                            Integer.parseInt(configs[3]),
                            Integer.parseInt(configs[4]),
                            Integer.parseInt(configs[5]));
                } else {
                    source = null;
                }
            } else {
                source = null;
            }
        } catch (Throwable e) {
        }
        if (source == null) {
            // 使用本地配置
            source = new DataSource(1000,
                    30000,
                    30000,
                    60000,
                    5,
                    15);
        }
        return source;
    }

}
