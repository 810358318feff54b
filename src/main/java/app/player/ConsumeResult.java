package app.player;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Where one upload went and how it ended: the HTTP code (0 when no answer came) and the error.
 */
public final class ConsumeResult {
    public final String destination;
    public final int code;
    public final String error;

    public ConsumeResult(String destination, int code, String error) {
        this.destination = destination;
        this.code = code;
        this.error = error;
    }

    public boolean isFailed() {
        return code < 200 || code >= 300;
    }

    @NonNull
    public Map<String, String> toTrace() {
        Map<String, String> trace = new HashMap<>();
        trace.put("dest", String.valueOf(destination));
        trace.put("code", String.valueOf(code));
        trace.put("error", error == null ? "" : error);
        return trace;
    }
}
