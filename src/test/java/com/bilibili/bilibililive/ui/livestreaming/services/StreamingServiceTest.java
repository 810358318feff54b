package com.bilibili.bilibililive.ui.livestreaming.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;

import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.player.ConstIntHolder;
import app.player.LiveStreamFactory;
import app.player.R;
import app.player.StreamStoppedEvent;
import io.lanbevio.sdk.av.CameraEncoder;
import io.lanbevio.sdk.av.OutputSession;
import tv.danmaku.bili.AppStart;

/**
 * The streaming service, bound through StreamingServiceManager, pushes the camera's stream to the
 * RTMP address of the session (on the engine's stand-in): the connect is told at once (7), the
 * stream is live 3 s later (1) with its foreground notification; a stop or an engine failure ends
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingServiceTest {
    private final List<Object> events = new ArrayList<>();
    private StreamingService service;
    private StreamingServiceManager manager;

    public class Events {
        @Subscribe
        public void onState(ConstIntHolder state) {
            events.add(state.value);
        }

        @Subscribe
        public void onStopped(StreamStoppedEvent stopped) {
            events.add("stopped");
        }
    }

    private final Events subscriber = new Events();

    @Before
    public void bind() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(StreamingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamingService.class),
                service.onBind(null));
        manager = StreamingServiceManager.getInstance();
        manager.setContext(app);
        manager.bindService();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void unbind() {
        EventBus.getDefault().unregister(subscriber);
        manager.unbindService();
    }

    private CameraEncoder startStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OutputSession session = LiveStreamFactory.createBroadcaster(app, "rtmp://127.0.0.1/live/5501", true, 0, 1);
        CameraEncoder encoder = new CameraEncoder(session, 1200000);
        manager.startCameraStreaming(session, encoder);
        return encoder;
    }

    @Test
    public void theCameraStreamGoesLiveAndStops() throws Exception {
        // the app's start sets up the live module, which names the notifications' icon
        AppStart.startApp(RuntimeEnvironment.getApplication());
        CameraEncoder encoder = startStream();
        assertEquals(Arrays.<Object>asList(0, 7), events);
        assertEquals(0, encoder.getEncodingState());

        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Arrays.<Object>asList(0, 7, 1), events);
        assertEquals(1, encoder.getEncodingState());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals(LiveCameraStreamingActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.ic_notify_msg, notification.icon);

        manager.stopCameraStreaming();
        assertEquals(0, encoder.getEncodingState());
        assertTrue(shadowOf(service).isForegroundStopped());
        // the muxer's connection closes with the encoder: the stream is down (2)
        assertEquals(Arrays.<Object>asList(0, 7, 1, 2), events);
    }

    @Test
    public void anEngineFailureStopsTheStream() throws Exception {
        CameraEncoder encoder = startStream();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        events.clear();

        service.onError(new IllegalStateException("camera lost"));
        assertEquals(Arrays.<Object>asList(4, "stopped", 2), events);
        assertEquals(0, encoder.getEncodingState());
        assertTrue(shadowOf(service).isForegroundStopped());
        // with the streamer gone, a start begins anew
        events.clear();
        startStream();
        assertEquals(Arrays.<Object>asList(0, 7), events);
    }
}
