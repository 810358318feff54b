/*
 * A single hook that maps one outgoing request to another, possibly the same one.
 */
package app.player;

import okhttp3.Request;

public interface ResponseTransformer {
    Request transform(Request request);
}
