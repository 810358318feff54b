/*
 * Parses the response as JSON through the parent parser, throws an invalid-code exception for any
 * nonzero "code", and returns only the "data" object.
 */
package app.player;

import com.bilibili.lib.media.resolver.exception.ResolveMediaSourceException;

import org.json.JSONObject;

public class ApiCodeResolver extends JsonResolver {
    @Override
    protected JSONObject parseResponse(byte[] response) throws Exception {
        JSONObject jsonObject = super.parseResponse(response);
        // A missing "code" defaults to 0, so it passes.
        int code = jsonObject.optInt("code", 0);
        if (code != 0) {
            throw new ResolveMediaSourceException.ResolveInvalidCodeException(code);
        }
        return jsonObject.getJSONObject("data");
    }
}
