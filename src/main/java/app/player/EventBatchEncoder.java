/*
 * Turns a batch of events into one byte stream. Each event is mapped to protocol buffer bytes by
 * EventProtoMapper. PayloadWriter then wraps those bytes as the trailer, with the event's category
 * and name as fields. The result is optionally re-encoded by ByteCodec and appended to a
 * ChunkedByteArrayStream. Any failure is reported and rethrown as a NeuronException carrying the
 * batch size.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.neuron.internal.exception.NeuronException;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * neuron 数据编码器，将 NeuronEvent 转化为 protocol buffer，再拼接为字节流。
 */
public final class EventBatchEncoder {

    @NonNull
    public static byte[] encodeBatch(@NonNull EventBatch batch) throws NeuronException {
        final List<NeuronEvent> list = batch.getEvents();
        ChunkedByteArrayStream stream = new ChunkedByteArrayStream();
        EventProtoMapper mapper = new EventProtoMapper();

        try {
            // 不直接使用 protocol buffer 编码，需要额外注入两个字段。
            for (NeuronEvent event : list) {
                byte[] body = mapper.toBytes(event);

                // A fresh writer per event keeps one event's fields from leaking into the next
                // frame.
                PayloadWriter writer = new PayloadWriter();
                writer.setTrailer(new ByteBlob(body));

                // 注入必要字段。
                Map<String, String> fields = buildFields(event);
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    writer.putField(entry.getKey(), new ByteBlob(entry.getValue()));
                }

                // 可选的二次编码。
                byte[] output = writer.toBytes();
                if (batch.shouldEncode()) {
                    output = ByteCodec.encode(output);
                }
                stream.write(output);
            }
            return stream.toByteArray();
        } catch (IOException e) {
            // Error codes tell the failures apart: 3006 for I/O, 3005 for running out of memory
            // and 3001 for anything else; each one carries the event count of the whole batch.
            ErrorReporter2.report(e);
            throw new NeuronException(e.getMessage(), 3006, list.size());
        } catch (OutOfMemoryError e) {
            ErrorReporter2.report(e);
            throw new NeuronException(e.getMessage(), 3005, list.size());
        } catch (Exception e) {
            ErrorReporter2.report(e);
            throw new NeuronException(e.getMessage(), 3001, list.size());
        }
    }

    @NonNull
    private static Map<String, String> buildFields(@NonNull NeuronEvent event) {
        Map<String, String> map = new HashMap<>();
        map.put("logId", event.category);
        map.put("eventId", event.eventName);
        return map;
    }
}
