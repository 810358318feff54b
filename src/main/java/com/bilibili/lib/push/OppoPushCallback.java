/*
 * Listener passed to the Oppo push SDK's register call by OppoPushRegistry.enable. Only onRegister
 * has an effect: it forwards the result code to the registry. Every other callback is empty.
 */
package com.bilibili.lib.push;

import android.support.annotation.Nullable;

import app.player.OppoPushListener;
import app.player.OppoSubscribeResult;

import java.util.List;

public class OppoPushCallback implements OppoPushListener {

    /**
     * Stays null if the active registry is not an OppoPushRegistry at construction, and register
     * results are then dropped.
     */
    @Nullable
    private OppoPushRegistry registry;

    /**
     * A new instance is made on each enable, so it picks up whichever registry PushSdk holds at
     * that call.
     */
    public OppoPushCallback() {
        PushRegistry pushRegistry = PushSdk.getInstance().getRegistry();
        if (pushRegistry instanceof OppoPushRegistry) {
            this.registry = (OppoPushRegistry) pushRegistry;
        }
    }

    @Override
    public void onRegister(int i, String s) {
        if (registry != null) {
            registry.onRegisterResult(i);
        }
    }

    @Override
    public void onUnregister(int i) {
        // NoOp
    }

    @Override
    public void onGetAliases(int i, List<OppoSubscribeResult> list) {
        // NoOp
    }

    @Override
    public void onSetAliases(int i, List<OppoSubscribeResult> list) {
        // NoOp
    }

    @Override
    public void onGetPushStatus(int i, int i1) {
        // NoOp
    }

    @Override
    public void onSetPushTime(int i, String s) {
        // NoOp
    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {

    }

    @Override
    public void onUnsetAliases(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onGetTags(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onSetTags(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int i, List<OppoSubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int i, List<OppoSubscribeResult> list) {

    }
}
