/*
 * Holds fixed identifiers for the free-data service, plus helpers that encrypt parameters,
 * hex-encode values for URLs and take MD5 digests. The CP id and CP key are stored DES-encrypted
 * and are decrypted with a fixed key string on every call. The decrypted CP key is then the key
 * for encryptParam and decryptParam. Helpers that can fail catch the error, log or report it, and
 * return an empty string.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.bilibili.fd_service.FreeDataConfigs;

final class FreeDataParams {
    static String getCpid() {
        String result = "";
        // If decryption fails, only a log line is written and the caller gets an empty string.
        try {
            result = DesCipher2.decrypt(CP_ID, "YOUR_DES_KEY");
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("ParamHolder", " getCpid " + e.getMessage());
        }
        return result;
    }

    static String getPlatformId() {
        return PLATFORM_ID;
    }

    static String getCpKey() {
        String result = "";
        try {
            result = DesCipher2.decrypt(CP_KEY, "YOUR_DES_KEY");
        } catch (Exception e) {
            FreeDataConfigs.getLogger().error("ParamHolder", "getCpKey " + e.getMessage());
        }
        return result;
    }

    static String getAppId() {
        return APP_ID;
    }

    static String getCarrierCode() {
        return CARRIER_CODE;
    }

    static String getOperatorCode() {
        return OPERATOR_CODE;
    }

    static String getSignKey() {
        return SIGN_KEY;
    }

    /**
     * Null or empty input gives an empty string without encrypting, and so does any exception
     * during encryption.
     */
    public static String encryptParam(String param) {
        try {
            if (!TextUtils.isEmpty(param)) {
                return DesCipher2.encrypt(param, getCpKey());
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return "";
    }

    public static String decryptParam(String param) {
        try {
            if (!TextUtils.isEmpty(param)) {
                return DesCipher2.decrypt(param, getCpKey());
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return "";
    }

    /**
     * Nothing is encrypted here. The number's platform-default bytes are hex-encoded, and
     * Uri.encode then percent-encodes the result.
     */
    static String encodeUrlValue(String phoneNum) {
        String encryptedNum = "";
        try {
            encryptedNum = Uri.encode(HexCodec.encodeToString(phoneNum.getBytes()));
        } catch (UnsupportedEncodingException e) {
            ErrorReporter2.report(e);
        }
        return encryptedNum;
    }

    /**
     * Digests the platform-default-charset bytes and returns them as hex through HashUtils; the
     * result is empty only when MD5 is unavailable.
     */
    static String md5Digest(String src) {
        String result;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(src.getBytes());
            result = HashUtils.toHex(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            result = "";
            ErrorReporter2.report(e);
        }
        return result;
    }

    /**
     * Stored encrypted; getCpid decrypts it on each call.
     */
    private static final String CP_ID = "T6BPI7VpofE=";

    private static final String PLATFORM_ID = "YOUR_PLATFORM_ID";

    /**
     * Stored encrypted; getCpKey decrypts it on each call, and encryptParam and decryptParam use
     * the result as their key.
     */
    private static final String CP_KEY = "DSlsr0RlxaL6WZELmlzUxg==";

    private static final String APP_ID = "YOUR_APP_ID";

    private static final String CARRIER_CODE = "YOUR_CARRIER_CODE";

    private static final String OPERATOR_CODE = "YOUR_OPERATOR_CODE";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

}
