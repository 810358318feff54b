/*
 * Builds the string field maps that InternalMonitor attaches to its error and statistics reports,
 * each tagged with the current process and thread names.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.exception.NeuronException;

import java.util.HashMap;
import java.util.Map;

final class MonitorFieldFactory {

    static Map<String, String> exceptionFields(@NonNull NeuronException e) {
        Map<String, String> fields = new HashMap<>();
        fields.put("code", String.valueOf(e.getCode()));

        String msg = e.getMessage();
        // A null message becomes an empty string, so the map holds no null values.
        fields.put("msg", (msg == null) ? "" : msg);
        fields.put("count", String.valueOf(e.getCount()));
        fields.put("process", BiliContext.getProcessNameJvm());
        fields.put("thread", Thread.currentThread().getName());
        return fields;
    }

    static Map<String, String> statisticsFields(boolean force, boolean success, int count) {
        Map<String, String> fields = new HashMap<>();
        fields.put("force", force ? String.valueOf(1) : String.valueOf(0));

        // Only one of success or failure is present, and it carries the count; for example,
        // success=false with count=7 gives failure=7 and no success key.
        if (success) {
            fields.put("success", String.valueOf(count));
        } else {
            fields.put("failure", String.valueOf(count));
        }
        fields.put("process", BiliContext.getProcessNameJvm());
        fields.put("thread", Thread.currentThread().getName());
        return fields;
    }
}
