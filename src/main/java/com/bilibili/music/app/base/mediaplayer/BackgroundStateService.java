/*
 * Bound service that holds shared playing and main-app-foreground flags for clients through the
 * IStateInterface binder, forwarding foreground changes and stop requests to FloatAudioManager.
 * One StateBinder is created per service instance and returned from every onBind, so all bound
 * clients see the same state.
 */
package com.bilibili.music.app.base.mediaplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import app.player.FloatAudioManager;

import com.bilibili.music.app.base.mediaplayer.aidl.IStateInterface;

public class BackgroundStateService extends Service {
    private StateBinder binder;

    public BackgroundStateService() {
        this.binder = new StateBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    @Nullable
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    public class StateBinder extends IStateInterface.Stub
    {
        private int foregroundPid;
        private boolean mainAppForeground;
        private boolean playing;

        public StateBinder() {
            this.foregroundPid = 0;
            this.mainAppForeground = false;
        }

        @Override
        public void setIsPlaying(final boolean playing) throws RemoteException {
            this.playing = playing;
        }

        /**
         * Delegates to FloatAudioManager; the playing flag kept here is left unchanged.
         */
        @Override
        public void stopPlaying() throws RemoteException {
            FloatAudioManager.getInstance().onPlayNotAllowed();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return this.playing;
        }

        /**
         * A report is accepted when no pid is recorded yet, when it comes from the recorded pid,
         * when it says foreground, or when the app is not foreground. Example: pid 100 reports
         * true and is stored; pid 200 then reports false and is ignored, so
         * onFloatEnabledChanged(false) is not called for it.
         */
        @Override
        public void setIsMainAppForeground(final int pid, final boolean foreground) throws RemoteException {
            if (this.foregroundPid == 0 || this.foregroundPid == pid || foreground || !this.mainAppForeground) {
                this.foregroundPid = pid;
                this.mainAppForeground = foreground;
                FloatAudioManager.getInstance().onFloatEnabledChanged(foreground);
            }
        }

        @Override
        public boolean isMainAppForeground() throws RemoteException {
            return this.mainAppForeground;
        }
    }
}
