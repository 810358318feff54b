/*
 * Runs camera or screen live streaming inside a bound Android service. It keeps one CameraStreamer
 * reference and one ScreenStreamer reference, and the entry points, muxer callbacks and error path
 * all read and clear them. A start call stores the output in SessionState, builds the streamer
 * from that config, clears the config, posts a ConstIntHolder status on the EventBus and connects
 * the output's RTMP muxer. The muxer's start callback then starts the streamer and puts the
 * service in the foreground with a notification. Append methods move an existing streamer onto a
 * new output, stop methods release it, and onError tears down whichever streamer exists.
 */
package com.bilibili.bilibililive.ui.livestreaming.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import app.player.ConstIntHolder;
import app.player.AppEnvironment;
import app.player.DialogUtils2;
import app.player.ErrorReporter2;
import app.player.EventBus5;
import app.player.EventMessage;
import app.player.FloatHolder;
import app.player.IntHolder;
import app.player.IntStringPair;
import app.player.LogFacade;
import app.player.NotificationChannels;
import app.player.ResourceIds3;
import app.player.SessionState;
import app.player.StreamStoppedEvent;
import app.player.ToastHelper;

import com.bilibili.base.BiliContext;
import com.bilibili.api.BiliConfig;
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;
import com.bilibili.bilibililive.ui.livestreaming.screen.LiveScreenRecordActivity;
import com.bilibili.bilibililive.ui.livestreaming.screen.cast.LiveStreamingScreenCastActivity;

import io.lanbevio.sdk.av.CameraEncoder;
import io.lanbevio.sdk.av.FullFrameRect;
import io.lanbevio.sdk.av.Muxer;
import io.lanbevio.sdk.av.RtmpMuxer;
import io.lanbevio.sdk.av.ScreenStreamer;
import io.lanbevio.sdk.av.RecorderConfig;
import io.lanbevio.sdk.av.CameraStreamer;
import io.lanbevio.sdk.av.Streamer;
import io.lanbevio.sdk.av.OutputSession;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.android.log.BLog;

public class StreamingService extends Service implements EventBus5.Listener, Streamer.Listener {

    /**
     * Returned from onBind. Its getService hands the caller this service instance directly, so
     * callers invoke the public methods below as plain method calls.
     */
    private IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public StreamingService getService() {
            return StreamingService.this;
        }
    }

    /**
     * A non-null value means a camera session object exists, though it may not be streaming.
     * onError, the stop and clear methods, and several muxer stop callbacks set it back to null.
     */
    private CameraStreamer cameraStreamer;
    private ScreenStreamer screenStreamer;

    @Override
    public void onCreate() {
        super.onCreate();
        // Routes SDK streaming messages to onStreamingEvent. The registration lasts until onUnbind
        // passes null.
        EventBus5.getInstance().setListener(this);
        // Builds the recorder config from the app name and the build number turned into a string.
        SessionState.setRecorderConfig(new RecorderConfig(DialogUtils2.getAppName(this), BiliConfig.getBuildNumber()+""));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        EventBus5.getInstance().setListener(null);
        return super.onUnbind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onAudioInitFailed() {
        // Posts to the main looper, so the toast is shown on the main thread whatever thread
        // reports the audio failure.
        new Handler(this.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show(StreamingService.this, ResourceIds3.StringRes2.tip_audio_init_fail, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onStreamingEvent(EventMessage message) {
        // Only types 1 to 4 are handled, and any other type is ignored. Type 1 is re-posted as a
        // FloatHolder, and type 3 becomes an IntStringPair of error code and text.
        switch (message.type) {
            case 1:
                EventMessage.FloatPayload payload = (EventMessage.FloatPayload) message.payload;
                EventBus.getDefault().post(new FloatHolder(payload.value));
                break;
            case 2:
                EventMessage.IntFloatPayload cachingPayload = (EventMessage.IntFloatPayload) message.payload;
                int fps = (int) (cachingPayload.value / (1.0F - cachingPayload.ratio));
                break;
            case 3:
                EventMessage.ErrorPayload error = (EventMessage.ErrorPayload) message.payload;
                EventBus.getDefault().post(new IntStringPair(error.code, error.text));
                break;
            case 4:
                // Type 4 posts IntHolder(0) and stops only the screen streamer. It does not
                // release the streamer or clear the field, and it leaves the camera streamer
                // alone.
                EventBus.getDefault().post(new IntHolder(0));
                if(screenStreamer != null)
                    screenStreamer.stop();
                break;
        }
    }

    @Override
    public void onError(Throwable t) {
        // Status 4 and StreamStoppedEvent go out before logging and teardown, so subscribers hear
        // of the failure even if teardown throws.
        EventBus.getDefault().post(new ConstIntHolder(4));
        EventBus.getDefault().post(new StreamStoppedEvent());
        // These errors always go to Log and ErrorReporter2: an IllegalStateException or
        // SecurityException, either thrown directly or as the immediate cause, or a message
        // containing the EGL context failure text. Deeper causes are not examined.
        if(t instanceof IllegalStateException
                ||(t.getCause() !=null && t.getCause()  instanceof  IllegalStateException)
                || t instanceof SecurityException
                ||(t.getCause() !=null && t.getCause()  instanceof  SecurityException)
                ||(t.getMessage() != null && t.getMessage().contains("eglCreateContext: EGL error:"))){
            Log.e("StreamingService","SDK内部异常");
            Log.e("StreamingService","error message:" + t.getMessage());
            ErrorReporter2.report(t);
        }else {
            // For all other errors, when LogFacade is enabled, the full stack trace is logged
            // through LogFacade and ErrorReporter2 is skipped.
            if (LogFacade.isEnabled()) {
                LogFacade.e("StreamingService","SDK内部异常");
                LogFacade.e("StreamingService","error message:" + DialogUtils2.getStackTraceString(t));
                LogFacade.error(t);
            }else {
                Log.e("StreamingService","SDK内部异常");
                Log.e("StreamingService","error message:" + t.getMessage());
                ErrorReporter2.report(t);
            }
        }

        // The camera takes precedence. If both streamers exist, only the camera one is torn down
        // and the screen streamer stays. Both branches use the error-path stop and release, then
        // leave the foreground.
        if (cameraStreamer != null) {
            cameraStreamer.stopOnError();
            cameraStreamer.releaseOnError();
            cameraStreamer = null;

            stopForegroundNotification();
        } else if (screenStreamer != null) {
            screenStreamer.stopOnError();
            screenStreamer.releaseOnError();

            stopForegroundNotification();

            screenStreamer = null;
        }
    }

    /**
     * Returns silently when a camera stream is already running, or when SessionState holds no
     * config after being given this output.
     */
    public void startCameraStreaming(@NonNull OutputSession output, @NonNull CameraEncoder cameraEncoder) throws IOException{
        if(cameraStreamer != null && cameraStreamer.isStreaming()){
            return;
        }

        // SessionState carries the output config to the CameraStreamer constructor. The finally
        // block clears it whether creation succeeds or throws, so the next start begins from a
        // fresh config.
        SessionState.setSessionConfig(output);
        if (!SessionState.hasSessionConfig()) {
            return;
        }

        try {
            createCameraStreamer(cameraEncoder);
        } catch (Exception e) {
            // Drops the reference so the next start builds a new streamer, then rethrows. Only
            // IOException or unchecked exceptions can reach here.
            cameraStreamer = null;
            throw e;
        } finally {
            SessionState.clearSessionConfig();
        }

        // Camera status sequence: 0 when connecting, 7 when the muxer reports the stream started,
        // 1 three seconds later when encoding begins, and 2 if the muxer stops.
        EventBus.getDefault().post(new ConstIntHolder(0));
        // The output's muxer must be an RtmpMuxer, or this cast throws ClassCastException.
        RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();

        muxer.connect(new Muxer.Config() {
            @Override
            public void onStreamStarted() {
                if(cameraStreamer != null) {
                    EventBus.getDefault().post(new ConstIntHolder(7));
                    // Starts encoding after a 3000 ms delay. The field is checked again inside
                    // because a stop or an error may null it during the wait.
                    BiliContext.getMainHandler2().postDelayed(() -> {
                        EventBus.getDefault().post(new ConstIntHolder(1));
                        if (cameraStreamer != null) {
                            cameraStreamer.start();
                            String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
                            // Flag 0 makes the notification open the camera streaming activity.
                            showForegroundNotification(appName, getString(ResourceIds3.StringRes2.camera_streaming_notification_text), 0);
                        }
                    }, 3000);
                }
            }

            @Override
            public void onStreamStopped() {
                // Drops the reference without stop or release, so a later start creates a new
                // streamer.
                cameraStreamer = null;
                EventBus.getDefault().post(new ConstIntHolder(2));
            }
        });
    }

    /**
     * Moves an existing camera streamer onto a new output and uses publish instead of connect.
     * Status 3 follows a successful start. Status 6 follows a stop and keeps the streamer. An
     * IOException from setOutput or publish is swallowed, so the caller sees no failure.
     */
    public void appendCameraStream(@NonNull OutputSession output) throws IOException {
        if(cameraStreamer != null) {
            try {
                cameraStreamer.setOutput(output);
                EventBus.getDefault().post(new ConstIntHolder(0));
                RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();
                muxer.publish(new Muxer.Config() {
                    @Override
                    public void onStreamStarted() {
                        if (cameraStreamer != null) {
                            EventBus.getDefault().post(new ConstIntHolder(3));
                            cameraStreamer.start();
                        }
                    }

                    @Override
                    public void onStreamStopped() {
                        EventBus.getDefault().post(new ConstIntHolder(6));

                    }
                });
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Stops, releases and leaves the foreground. Any exception along the way becomes status 4. The
     * field is cleared either way.
     */
    public void stopCameraStreaming(){
        if(cameraStreamer != null) {
            try {
                cameraStreamer.stop();
                cameraStreamer.release();

                stopForegroundNotification();
            } catch (Exception e) {
                EventBus.getDefault().post(new ConstIntHolder(4));
            }
        }
        cameraStreamer = null;
    }

    /**
     * Does nothing when no camera streamer exists.
     */
    public void setCameraRotation(FullFrameRect.SCREEN_ROTATION rotation){
        if(cameraStreamer != null)
            cameraStreamer.setRotation(rotation);
    }

    private void createCameraStreamer(CameraEncoder cameraEncoder) throws IOException {
        // An existing streamer, even an idle one, is kept as is and is not rebuilt with the
        // current SessionState config.
        if(cameraStreamer == null) {
            cameraStreamer = new CameraStreamer(cameraEncoder, SessionState.getSessionConfig(), this);
        }
    }

    /**
     * Mirrors startCameraStreaming, with three differences. Streaming starts as soon as the muxer
     * reports the stream started, with no delay and no status 7. The caller chooses the
     * notification flag. Only IOException clears the field.
     */
    public void startScreenStreaming(@NonNull OutputSession output, @NonNull MediaProjection projection, final int flag) throws IOException {
        if(screenStreamer != null && screenStreamer.isStreaming()){
            return;
        }

        SessionState.setSessionConfig(output);
        if (!SessionState.hasSessionConfig()) {
            return;
        }

        try {
            createScreenStreamer(projection);
        } catch (IOException e) {
            screenStreamer = null;
            throw e;
        } finally {
            SessionState.clearSessionConfig();
        }

        EventBus.getDefault().post(new ConstIntHolder(0));
        RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();
        BLog.e("TAG","RTMPMuxer");

        muxer.connect(new Muxer.Config() {
            @Override
            public void onStreamStarted() {
                BLog.e("TAG","onReady");
                if(screenStreamer != null) {
                    EventBus.getDefault().post(new ConstIntHolder(1));
                    screenStreamer.start();
                    String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
                    showForegroundNotification(appName, getString(ResourceIds3.StringRes2.recorder_streaming_notification_text),flag);
                }
            }

            @Override
            public void onStreamStopped() {
                BLog.e("TAG","onError");
                screenStreamer = null;
                EventBus.getDefault().post(new ConstIntHolder(2));
            }
        });
    }

    /**
     * Same as appendCameraStream, except the screen streamer is resumed rather than started.
     */
    public void appendScreenStream(@NonNull OutputSession output) throws IOException {
        if(screenStreamer != null) {
            try {
                screenStreamer.setOutput(output);
                EventBus.getDefault().post(new ConstIntHolder(0));
                RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();
                muxer.publish(new Muxer.Config() {
                    @Override
                    public void onStreamStarted() {
                        if (screenStreamer != null) {
                            EventBus.getDefault().post(new ConstIntHolder(3));
                            screenStreamer.resume();
                        }
                    }

                    @Override
                    public void onStreamStopped() {
                        EventBus.getDefault().post(new ConstIntHolder(6));

                    }
                });
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Exceptions from stop or release propagate. In that case the notification stays and the field
     * is not cleared.
     */
    public void stopScreenStreaming(){
        if(screenStreamer != null) {
            screenStreamer.stop();
            screenStreamer.release();

            stopForegroundNotification();
            screenStreamer = null;
        }
    }

    /**
     * Tears down only a screen streamer that exists but is not streaming, using the error-path
     * calls. It leaves the foreground notification untouched.
     */
    public void stopScreenStreamingIfInactive(){
        if(screenStreamer != null && !screenStreamer.isStreaming()) {
            screenStreamer.stopOnError();
            screenStreamer.releaseOnError();

            screenStreamer = null;
        }
    }

    /**
     * Drops the reference without stopping or releasing the streamer.
     */
    public void clearCameraStreamer(){
        cameraStreamer = null;
    }


    /**
     * Stops encoding but keeps the streamer object. A later append can set a new output on it and
     * start it again.
     */
    public void pauseCameraStreaming() {
        if(cameraStreamer != null && cameraStreamer.isStreaming()) {
            cameraStreamer.stop();
        }
    }

    /**
     * Uses subscribe and posts no status 0. Unlike appendCameraStream, a stop clears the field and
     * posts status 2.
     */
    public void appendCameraStreamNoDelay(OutputSession output) {
        if(cameraStreamer != null) {
            try {
                cameraStreamer.setOutput(output);
                RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();
                muxer.subscribe(new Muxer.Config() {
                    @Override
                    public void onStreamStarted() {
                        if (cameraStreamer != null) {
                            EventBus.getDefault().post(new ConstIntHolder(3));
                            cameraStreamer.start();
                        }
                    }

                    @Override
                    public void onStreamStopped() {
                        cameraStreamer = null;
                        EventBus.getDefault().post(new ConstIntHolder(2));

                    }
                });
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Calls stop on the screen streamer while it is streaming. The object is kept for a later
     * append.
     */
    public void resumeScreenStreaming() {
        if(screenStreamer != null && screenStreamer.isStreaming()) {
            screenStreamer.stop();
        }
    }

    /**
     * Screen counterpart of appendCameraStreamNoDelay: it resumes the streamer on start, and on
     * stop it clears the field and posts status 2.
     */
    public void appendScreenStreamNoDelay(OutputSession output) {
        if(screenStreamer != null) {
            try {
                screenStreamer.setOutput(output);
                RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();
                muxer.subscribe(new Muxer.Config() {
                    @Override
                    public void onStreamStarted() {
                        if (screenStreamer != null) {
                            EventBus.getDefault().post(new ConstIntHolder(3));
                            screenStreamer.resume();
                        }
                    }

                    @Override
                    public void onStreamStopped() {
                        screenStreamer = null;
                        EventBus.getDefault().post(new ConstIntHolder(2));

                    }
                });
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Has no already-streaming check. It sets the session config only when none is stored and
     * never clears it, reuses an existing streamer through switchOutput, and only logs an
     * IOException. Flag 2 makes the notification open the screen-cast activity.
     */
    public void startScreenStreamSimple(@NonNull OutputSession output, @NonNull MediaProjection mediaProjection) {
        final int flag = 2;
        try {
            if(SessionState.getSessionConfig() == null) {
                SessionState.setSessionConfig(output);
            }
            if(screenStreamer == null) {
                createScreenStreamer(mediaProjection);
            }
            screenStreamer.switchOutput(output);

            EventBus.getDefault().post(new ConstIntHolder(0));
            RtmpMuxer muxer = (RtmpMuxer) output.getMuxer();

            muxer.connect(new Muxer.Config() {
                @Override
                public void onStreamStarted() {
                    BLog.e("TAG","onReady");
                    if(screenStreamer != null) {
                        EventBus.getDefault().post(new ConstIntHolder(1));
                        screenStreamer.start();
                        String appName = getString(getApplicationContext().getApplicationInfo().labelRes);
                        showForegroundNotification(appName, getString(ResourceIds3.StringRes2.recorder_streaming_notification_text), flag);
                    }
                }

                @Override
                public void onStreamStopped() {
                    BLog.e("TAG","onError");
                    screenStreamer = null;
                    EventBus.getDefault().post(new ConstIntHolder(2));
                }
            });
        } catch (IOException e) {
            BLog.e("StreamingService",e.getMessage());
        }
    }

    private void createScreenStreamer(MediaProjection mediaProjection) throws IOException {
        if(screenStreamer == null) {
            screenStreamer = new ScreenStreamer(SessionState.getSessionConfig(), mediaProjection ,this);
        }
    }

    //显示通知栏
    private void showForegroundNotification(String contentTitle, String contentText,int flag) {
        NotificationCompat.Builder builder;
        Intent notificationIntent;
        // Flag 0 opens the camera activity, 1 the screen-record activity, and 2 the screen-cast
        // activity. Any other value builds no notification, and startForeground is not called.
        if (flag==0){
            notificationIntent = new Intent(getApplicationContext(), LiveCameraStreamingActivity.class);
        }else if (flag==1){
            notificationIntent = new Intent(getApplicationContext(), LiveScreenRecordActivity.class);
        }else if (flag==2){
            notificationIntent = new Intent(getApplicationContext(), LiveStreamingScreenCastActivity.class);
        }else {
            notificationIntent = null;
        }
        if (notificationIntent!=null){
            // Create notification to be displayed while the service runs
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings back an existing
            // activity instance instead of stacking a new one. FLAG_CANCEL_CURRENT replaces any
            // earlier pending intent with request code 0.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder = new NotificationCompat.Builder(getApplicationContext(), NotificationChannels.getChannelId(this))
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(AppEnvironment.getVersionCode())
                    .setAutoCancel(false)
                    .setPriority(1)
                    .setContentIntent(contentIntent);
            // All modes share notification id 1, so a later start replaces the earlier
            // notification.
            startForeground(1, builder.build());
        }
    }

    private void stopForegroundNotification() {
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
    }

}
