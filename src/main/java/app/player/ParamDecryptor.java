/*
 * Passes a non-empty input string through DesCipher.encrypt with the key from getCpKey. Empty or
 * null input, or any exception, yields an empty string, and exceptions go to ErrorReporter2.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataConfigs;

public class ParamDecryptor {

    public static String decrypt(String encrypted) {
        try {
            if (!TextUtils.isEmpty(encrypted)) {
                return DesCipher.encrypt(encrypted, getCpKey());
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return "";
    }

    static String getCpKey() {
        String key;
        try {
            // The key is computed by DesCipher.decrypt from two fixed strings. If that throws, the
            // key becomes empty and the message is logged under the tag ParamHolder.
            key = DesCipher.decrypt("9SbZ7M5vZYHoDF3IS5ca6y==","YOUR_CP_KEY_SECRET");
        } catch (Exception e) {
            key = "";
            FreeDataConfigs.getLogger().d("ParamHolder", "getCpKey " + e.getMessage());
        }
        return key;
    }
}
