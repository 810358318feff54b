/*
 * Builds HTTP DNS query URLs and decrypts their replies with a DES key chosen by provider number.
 * The hostname is encrypted with DES/ECB/PKCS5Padding and sent as hex in the dn parameter,
 * together with the app id from the same config. The reply body is read as hex text, decoded, and
 * decrypted with that same key. Every failure path returns an empty string instead of throwing.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.httpdns.HttpDNSApiQualityReporter;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DnsRequestUtils {
    /**
     * Pairs a key with an app id; both configs are fixed when the class loads.
     */
    public static class DnsKeyConfig {
        private static DnsKeyConfig defaultConfig = new DnsKeyConfig("DES_KEY1", "APP_ID_1");
        private static DnsKeyConfig altConfig = new DnsKeyConfig("DES_KEY2", "APP_ID_2");
        String key;
        String id;

        private DnsKeyConfig(String key, String id) {
            this.key = key;
            this.id = id;
        }

        @NonNull
        public static DnsKeyConfig select(int provider) {
            // Provider 1 picks the alternate config; every other value, including 0, picks the
            // default.
            return provider == 1 ? altConfig : defaultConfig;
        }
    }

    public static String buildUrl(String hostname, int provider) {
        StringBuilder builder = new StringBuilder();
        // If encryption fails, the dn value is empty but the URL is still built.
        builder.append("http://119.29.29.29/d?dn=").append(encryptDomain(hostname, provider));
        // The id comes from the same config as the key, so key and id always match for a given
        // provider.
        builder.append("&id=").append(DnsKeyConfig.select(provider).id).append("&ttl=1");
        return builder.toString();
    }

    private static String encryptDomain(String domain, int provider) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        DnsKeyConfig config = DnsKeyConfig.select(provider);
        String key = config.key;
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            SecretKeySpec key2 = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cip = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cip.init(Cipher.ENCRYPT_MODE, key2);
            // Padding rounds the output up to whole 8-byte blocks; for example, a 10-byte hostname
            // becomes 16 bytes, or 32 hex characters.
            byte[] encDomain = cip.doFinal(domain.getBytes("utf-8"));
            return HashUtils.toHex(encDomain);
        } catch (Exception e) {
            ErrorLogger2.log(e);
            return "";
        }
    }

    public static String decryptResponse(InputStream is, int provider, @NonNull HttpDNSApiQualityReporter.Event report) {
        if (is == null) {
            return "";
        }
        DnsKeyConfig config = DnsKeyConfig.select(provider);
        String key = config.key;
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            String value = IoUtils.toString(is);
            SecretKeySpec key2 = new SecretKeySpec(key.getBytes("utf-8"), "DES");
            Cipher cip = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cip.init(Cipher.DECRYPT_MODE, key2);
            // The body is read whole, hex-decoded to bytes and then decrypted; new String uses the
            // platform default charset.
            byte[] clear = cip.doFinal(HexCodec.decode(value.getBytes("utf-8")));
            return new String(clear);
        } catch (Exception e) {
            // -3 marks a read or decryption failure, distinct from the -1 used for IO errors, and
            // overwrites the 200 recorded before decryption.
            report.httpCode = -3;
            report.throwable = e;
            ErrorLogger2.log(e);
            return "";
        }
    }
}
