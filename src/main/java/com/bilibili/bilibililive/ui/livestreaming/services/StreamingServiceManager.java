/*
 * Process-wide singleton that binds to StreamingService and forwards calls through the LocalBinder
 * it receives. setContext must come first, because bindService does nothing without a context.
 * Binding delivers the binder later through onServiceConnected. A forwarding call that finds the
 * binder null binds, but can still see null right afterwards and skip its work. Some calls bind on
 * demand, while others skip or assume a connection.
 */
package com.bilibili.bilibililive.ui.livestreaming.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import io.lanbevio.sdk.av.CameraEncoder;
import io.lanbevio.sdk.av.FullFrameRect;
import io.lanbevio.sdk.av.OutputSession;

import java.io.IOException;

/**
 * 控制StreamingService
 * 保存bind的binder
 */


public final class StreamingServiceManager {

    /**
     * Set only by onServiceConnected and cleared by both unbindService overloads. isDisconnected
     * reports whether it is null.
     */
    private StreamingService.LocalBinder binder;
    private Context context;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (StreamingService.LocalBinder) service;
        }
        // Leaves binder in place when the connection drops. Only the unbind methods clear it.
        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        static final StreamingServiceManager INSTANCE = new StreamingServiceManager();
    }

    public static StreamingServiceManager getInstance() {
        return Holder.INSTANCE;
    }

    public void bindService(){
        if(context != null) {
            Intent intent = new Intent(context, StreamingService.class);
            // BIND_AUTO_CREATE creates the service if it is not running, so its onCreate runs
            // before the binder arrives.
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindService(){
        // The binder is cleared first. An exception from unbindService, such as when the
        // connection was never bound, is swallowed.
        binder = null;
        if(context != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the given context instead of the stored one. It works only if that context bound the
     * shared connection.
     */
    public void unbindService(Context context){
        binder = null;
        if(context != null) {
            try {
                context.unbindService(connection);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Binds on demand, then forwards only if a binder is already present. An IOException from the
     * service reaches the caller.
     */
    public void startCameraStreaming(@NonNull OutputSession output, @NonNull CameraEncoder cameraEncoder) throws IOException {
        if(binder == null) {
            bindService();
        }
        if(binder != null && binder.getService() != null) {
            binder.getService().startCameraStreaming(output, cameraEncoder);
        }

    }

    public void appendCameraStream(@NonNull OutputSession output) throws IOException {
        if(binder == null) {
            bindService();
        }
        if(binder != null && binder.getService() != null) {
            binder.getService().appendCameraStream(output);
        }
    }

    /**
     * Assumes a connection; with binder null this throws NullPointerException. The same holds for
     * stopScreenStreaming.
     */
    public void stopCameraStreaming(){
        binder.getService().stopCameraStreaming();
    }

    public void setCameraRotation(FullFrameRect.SCREEN_ROTATION rotation){
        if(binder != null) {
            binder.getService().setCameraRotation(rotation);
        }
    }

    public void startScreenStreaming(@NonNull OutputSession output, @NonNull MediaProjection projection, int flag) throws IOException{
        if(binder == null) {
            bindService();
        }
        if(binder != null && binder.getService() != null) {
            binder.getService().startScreenStreaming(output, projection, flag);
        }
    }

    public void appendScreenStream(@NonNull OutputSession output) throws IOException{
        if(binder == null) {
            bindService();
        }
        if(binder != null && binder.getService() != null) {
            binder.getService().appendScreenStream(output);
        }
    }

    public void stopScreenStreaming(){
        binder.getService().stopScreenStreaming();
    }

    public void stopScreenStreamingIfInactive() {
        if(binder != null) {
            binder.getService().stopScreenStreamingIfInactive();
        }
    }

    public void clearCameraStreamer(){
        if(binder != null) {
            binder.getService().clearCameraStreamer();
        }
    }

    public void resumeScreenStreaming(){
        if(binder != null){
            binder.getService().resumeScreenStreaming();
        }
    }

    public void pauseCameraStreaming(){
        if(binder == null) {
            bindService();
        }
        if(binder != null) {
            binder.getService().pauseCameraStreaming();
        }
    }

    /**
     * Forwards to appendScreenStreamNoDelay without binding on demand.
     */
    public void appendScreenStreamTrack(OutputSession output){
        if(binder != null){
            binder.getService().appendScreenStreamNoDelay(output);
        }
    }

    public void appendCameraStreamNoDelay(OutputSession output) {
        if(binder == null) {
            bindService();
        }
        if(binder != null) {
            binder.getService().appendCameraStreamNoDelay(output);
        }
    }

    /**
     * Does not bind. It is a no-op until a binder has arrived.
     */
    public void startScreenStreamSimple(@NonNull OutputSession output, @NonNull MediaProjection mediaProjection) {
        if(binder != null && binder.getService() != null){
            binder.getService().startScreenStreamSimple(output, mediaProjection);
        }
    }
    /**
     * Also true before the first bind. It stays false after the service connection drops, because
     * onServiceDisconnected keeps the binder.
     */
    public boolean isDisconnected(){
        if(binder  == null){
            return true;
        }else {
            return  false;
        }
    }
}
