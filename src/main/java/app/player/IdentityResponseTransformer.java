/*
 * A ResponseTransformer that returns the very request object it was given.
 */
package app.player;

import okhttp3.Request;

public class IdentityResponseTransformer implements ResponseTransformer {
    @Override
    public Request transform(Request request) {
        return request;
    }
}
