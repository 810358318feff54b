/*
 * Loads a Properties set from an app asset and reads string or integer values from it, with
 * integer parsing falling back to a caller-supplied default.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.content.Context;
import android.content.res.AssetManager;

import app.player.ErrorReporter2;

import com.bilibili.commons.io.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyLoader {

    public static Properties loadAssetProperties(Context context, String file){
        AssetManager am = context.getAssets();
        // Without an AssetManager the file is never opened and null is returned.
        if (am == null)
            return null;
        
        InputStream stream = null;
        Properties props = null;
        try {
            // If open fails, props is still null and null is returned; if load fails, the partly
            // filled Properties is returned instead.
            stream = am.open(file);
            props = new Properties();
            props.load(stream);            
        } catch (IOException e) {     
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return props;
    }
    
    public static String getString(Properties props, String key) {
        return props.getProperty(key);
    }
    
    /**
     * For example "12" gives 12, while a missing key or the value "abc" gives defaultVal.
     */
    public static int getInt(Properties props, String key, int defaultVal) {
        String value = props.getProperty(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // silent exception
            }
        }
        return defaultVal;
    }

}
