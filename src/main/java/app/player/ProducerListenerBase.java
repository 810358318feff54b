/*
 * Image pipeline request listener base that reports failed requests through ImageLoadReporter with
 * the sentinel the subclass provides. Every other request and producer event is ignored.
 */
package app.player;

import android.support.annotation.NonNull;

import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Map;

public abstract class ProducerListenerBase extends BaseRequestListener implements SentinelProvider {

    @Override
    public void onRequestStart(ImageRequest imageRequest, Object callerContext, String requestId, boolean isPrefetch) {
    }

    @Override
    public void onRequestSuccess(ImageRequest imageRequest, String requestId, boolean isPrefetch) {
    }

    @Override
    public void onRequestFailure(ImageRequest imageRequest, String requestId, Throwable throwable, boolean isPrefetch) {
        if (throwable != null && imageRequest != null) {
            // Failures without a request or a throwable are skipped; the request's source URI
            // string and the throwable's message are reported with code -1.
            reportError(imageRequest.getSourceUri().toString(), -1, throwable.getMessage());
        }
    }

    /**
     * Subclasses can also call this to report errors with their own codes.
     */
    public void reportError(@NonNull String imageUri, @NonNull Integer reasonCode, @NonNull String reason) {
        ImageLoadReporter.reportImageLoadError(getSentinel(), imageUri, reasonCode, reason);
    }

    @Override
    public void onRequestCancellation(String requestId) {
    }

    @Override
    public void onProducerStart(String requestId, String producerName) {
    }

    @Override
    public void onProducerEvent(String requestId, String producerName, String eventName) {
    }

    @Override
    public void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap) {
    }

    @Override
    public void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap) {
    }

    @Override
    public void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap) {
    }

    @Override
    public void onUltimateProducerReached(String requestId, String producerName, boolean successful) {
    }

    @Override
    public boolean requiresExtraMap(String requestId) {
        // Returning false tells the pipeline this listener needs no extra maps, so the producer
        // callbacks above may receive null ones.
        return false;
    }
}
