/*
 * Checks a play URL's query against the locally stored user id and an enkey parameter, and records
 * any failed check in a FreeDataResult as an error code and message. checkUrl tests only the user
 * id and throws away the details. verifyUrlWithResult needs both checks to pass and leaves the
 * reason in the caller's result, whose userId the caller must set first. Parse and query errors
 * make both entry points return false.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataResult;

class PlayUrlVerifier {

    static boolean checkUrl(Context context, String url) {
        FreeDataResult result = new FreeDataResult();
        // The stored id goes into a scratch result whose error details are never read.
        result.userId = PlayUrlVerifier.getUserId(context);
        boolean matches = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                matches = verifyUserId(uri, result);
            } catch (Exception e) {
                // A URL with no query gives a null getQuery(), so the contains call throws and the
                // check ends up here as false.
                matches = false;
            }
        }
        return matches;
    }

    static boolean verifyUrlWithResult(String url, FreeDataResult result) {
        boolean validated = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                // The checks short-circuit: a user id failure skips the enkey check, so the result
                // keeps code 2022 or 2024.
                validated = verifyUserId(uri, result) && verifyEnkey(uri, result);
            } catch (Exception e) {
                // Code 2030 overwrites any code set before the exception.
                result.setErrorCode(2030)
                        .appendMessageLine(e.getMessage());
            }
        }
        return validated;
    }

    @VisibleForTesting
    static boolean verifyUserId(Uri uri, FreeDataResult result) {
        boolean matches;
        // Code 2022 means no userid in the query; 2024 means the value differs from the local id.
        // TextUtils.equals treats two nulls as equal.
        if (uri.getQuery().contains("userid")) {
            matches = TextUtils.equals(uri.getQueryParameter("userid"), result.userId);
            if (!matches) {
                result.setErrorCode(2024)
                        .appendMessage("loca userid : ", false)
                        .appendMessageLine(result.userId)
                        .appendMessage("url : ", false)
                        .appendMessageLine(uri.toString());
            }
        } else {
            result.setErrorCode(2022)
                    .appendMessageLine(uri.toString());
            matches = false;
        }
        return matches;
    }

    @VisibleForTesting
    static boolean verifyEnkey(Uri uri, FreeDataResult result) {
        boolean matches = false;
        // Passes when the whole query ends with the enkey value, as "a=1&enkey=abc" ends with
        // "abc". Code 2028 means no enkey; 2026 means the value isn't at the end.
        if (uri.getQuery().contains("enkey")) {
            String enkey = uri.getQueryParameter("enkey");
            matches = uri.getQuery().endsWith(enkey);
            if (!matches) {
                result.setErrorCode(2026)
                        .appendMessageLine(uri.toString());
            }
        } else {
            result.setErrorCode(2028)
                    .appendMessageLine(uri.toString());
        }
        return matches;
    }

    /**
     * Returns whatever UnicomStorage holds, which may be empty.
     */
    private static String getUserId(Context context) {
        String userId = UnicomStorage.getUserId(context);
        if (TextUtils.isEmpty(userId)) {
            userId = UnicomStorage.getUserId(context);
        }
        return userId;
    }
}
