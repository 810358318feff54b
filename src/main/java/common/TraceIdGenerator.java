package common;

import java.util.UUID;

/**
 * Makes the id that ties one request to the server's logs of it: new for every call.
 */
public final class TraceIdGenerator {
    private TraceIdGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
