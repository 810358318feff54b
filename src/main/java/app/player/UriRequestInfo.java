/*
 * Describes a request given as a URL, method and body as a RequestInfo of type 1. It parses the
 * host and path from the URL on each call and extracts only allow-listed parameters, from either
 * the query or the body.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UriRequestInfo implements RequestInfo {

    private String url;
    private String method;
    private String body;
    private Set<String> allowedKeys;

    public UriRequestInfo(String url, String method, String body, Set<String> allowedKeys) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.allowedKeys = allowedKeys;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Nullable
    @Override
    public String getHost() {
        // An empty or null URL yields null for both the host and the path.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getHost();
            }
        }
        return null;
    }

    @Override
    public String getPath() {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Only GET and POST, compared case-insensitively, give pairs: GET reads the encoded query and
     * decodes each key and value, POST reads body as given. Any other method leaves nothing to parse, and an empty
     * method returns at once.
     */
    @Override
    public Map<String, String> getParams() {
        Map<String, String> keyValues = new HashMap<>();
        if (!TextUtils.isEmpty(url)) {
            String keyValuesStr = "";
            boolean decodeParts = false;
            Uri uri = Uri.parse(url);
            if (!TextUtils.isEmpty(method) && uri != null) {
                if (TextUtils.equals("GET", method.toUpperCase())) {
                    keyValuesStr = uri.getEncodedQuery();
                    decodeParts = true;
                } else if (TextUtils.equals("POST", method.toUpperCase())) {
                    keyValuesStr = body;
                }
            } else {
                return keyValues;
            }
            // A null allow-list or nothing to parse leaves the map empty.
            if (!TextUtils.isEmpty(keyValuesStr) && allowedKeys != null) {
                String[] kvArray = keyValuesStr.split("&");
                for (String kv : kvArray) {
                    if (!TextUtils.isEmpty(kv)) {
                        int equalIndex = kv.indexOf("=");
                        // Pieces without = are skipped, and only the first = splits, so a=b=c
                        // gives key a with value b=c.
                        if (equalIndex != -1) {
                            String keyStr = kv.substring(0, equalIndex);
                            if (decodeParts) {
                                // The key is decoded before the allow-list check, so an encoded
                                // allowed name still matches.
                                keyStr = Uri.decode(keyStr);
                            }
                            if (allowedKeys.contains(keyStr)) {
                                String valueStr = "";
                                // A trailing = leaves the value empty, so a= maps a to an empty
                                // string.
                                if (kv.length() > equalIndex + 1) {
                                    valueStr = kv.substring(equalIndex + 1);
                                    if (decodeParts) {
                                        valueStr = Uri.decode(valueStr);
                                    }
                                }
                                // A later repeat overwrites an earlier one. For example, the GET
                                // query a=1&b=%20x&c with a and b allowed gives a=1 and b=' x' and
                                // skips c; as a POST body, b keeps %20x.
                                keyValues.put(keyStr, valueStr);
                            }
                        }
                    }
                }
            }
        }
        return keyValues;
    }
}
