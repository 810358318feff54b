/*
 * Stand-in for the Oppo (ColorOS) push SDK's manager (com.coloros.mcssdk; not served):
 * isSupportPush tells whether the device's push service is there, register registers,
 * getRegisterID is the register id, unRegister unregisters, getRegister asks for the id again.
 * No device here runs that service: it is never there, and registering gets no answer.
 */
package com.coloros.mcssdk;

import android.content.Context;

import app.player.OppoPushListener;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, OppoPushListener listener) {
    }

    public String getRegisterID() {
        return null;
    }

    public void unRegister() {
    }

    public void getRegister() {
    }
}
