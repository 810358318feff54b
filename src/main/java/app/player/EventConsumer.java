package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.internal.storage.EventProtoCodec;
import com.bilibili.lib.neuron.model.config.RedirectConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

/**
 * Uploads a batch of events in one POST: each event's stored form (EventProtoCodec) after its
 * length. While a redirect is set, a request to a proxy's domain goes to its ip. Each upload ends
 * in a receipt to the listener.
 */
public final class EventConsumer {
    static final String UPLOAD_URL = "http://data.example/log/neuron";

    @Nullable
    private static volatile RedirectConfig redirect;

    private final ConsumeListener listener;

    public EventConsumer(@NonNull ConsumeListener listener) {
        this.listener = listener;
    }

    @Nullable
    static RedirectConfig getRedirectConfig() {
        return redirect;
    }

    public void setRedirectConfig(@NonNull RedirectConfig config) {
        redirect = config;
    }

    @WorkerThread
    public void consume(boolean realtime, @NonNull List<NeuronEvent> events) {
        if (events.isEmpty()) {
            return;
        }
        HttpUrl url = redirected(HttpUrl.parse(UPLOAD_URL));
        byte[] body;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (NeuronEvent event : events) {
                byte[] data = EventProtoCodec.toBytes(event);
                out.writeInt(data.length);
                out.write(data);
            }
            body = bytes.toByteArray();
        } catch (IOException e) {
            listener.onConsumed(new ConsumeReceipt(events, realtime, 0, new ConsumeResult(url.toString(), 0, e.toString())));
            return;
        }
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), body)).build();
        ConsumeResult result;
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            result = new ConsumeResult(url.toString(), response.code(), response.isSuccessful() ? null : response.message());
        } catch (IOException e) {
            result = new ConsumeResult(url.toString(), 0, e.toString());
        }
        if (ConfigManager.getInstance().getConfig().debug) {
            BLog.ifmt("neuron.consumer", "Upload %d events to %s: %d.", events.size(), url, result.code);
        }
        listener.onConsumed(new ConsumeReceipt(events, realtime, body.length, result));
    }

    @NonNull
    private static HttpUrl redirected(@NonNull HttpUrl url) {
        RedirectConfig config = redirect;
        if (config != null && config.proxy != null) {
            for (RedirectConfig.Proxy proxy : config.proxy) {
                if (url.host().equals(proxy.domain)) {
                    return url.newBuilder().host(proxy.ip).build();
                }
            }
        }
        return url;
    }
}
