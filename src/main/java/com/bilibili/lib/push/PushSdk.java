package com.bilibili.lib.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Push registration. At the process start the app hands its provider to init, which picks the
 * device's channel, turns the other channels' components off, and turns the channel on and
 * registers it (or turns it off, where the user has push off). The channel that registers is kept
 * for the next start, whose init leaves that channel's components on until its own channel has
 * registered; a channel that fails moves push to the default channel. A clicked message goes to
 * the app's callback.
 */
public final class PushSdk implements PushHost {

    private static final PushSdk INSTANCE = new PushSdk();
    private static final String KEY_TYPE = "registered_type";

    private static PushChannelProvider channelProvider;

    private Context context;
    @NonNull
    private PushRegistry registry = new EmptyPushRegistry();

    private PushSdk() {
    }

    public static PushSdk getInstance() {
        return INSTANCE;
    }

    static PushChannelProvider getChannelProvider() {
        return channelProvider;
    }

    public static void init(@NonNull Context context, @NonNull PushChannelProvider provider) {
        channelProvider = provider;
        INSTANCE.context = context.getApplicationContext();
        int type = provider.getChannelSelector().selectType(INSTANCE.context);
        INSTANCE.start(type, INSTANCE.prefs().getInt(KEY_TYPE, -1), false);
    }

    private void start(int type, int oldType, boolean force) {
        PushRegistry next = PushRegistryFactory.createRegistry(this, type);
        synchronized (this) {
            registry = next;
        }
        PushRegistryFactory.disableOtherChannels(context, next.getType(), oldType, force);
        PushLogger.i("PushSdk", "Push channel " + PushRegistryFactory.getChannelName(next.getType()));
        if (channelProvider.getPushOptions().isEnabled()) {
            next.enable(context);
            next.register(context);
        } else {
            next.disable(context);
        }
    }

    @NonNull
    synchronized PushRegistry getRegistry() {
        return registry;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onRegisterSuccess() {
        int type = getRegistry().getType();
        prefs().edit().putInt(KEY_TYPE, type).apply();
        PushRegistryFactory.disableOtherChannels(context, type, type, true);
    }

    /**
     * The failed channel goes off and the default one takes over; where the default failed, push
     * stays without a channel.
     */
    @Override
    public void degrade() {
        PushRegistry failed = getRegistry();
        failed.disable(context);
        if (failed.getType() == channelProvider.getChannelSelector().getDefaultType()) {
            synchronized (this) {
                registry = new EmptyPushRegistry();
            }
        } else {
            start(channelProvider.getChannelSelector().getDefaultType(), failed.getType(), true);
        }
    }

    void onNotificationClicked(Context context, @Nullable String taskId, @Nullable String uri) {
        PushLogger.i("PushSdk", "Message " + taskId + " clicked");
        channelProvider.getPushCallback().onResult(context, new PushResult(uri));
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("bili_push", Context.MODE_PRIVATE);
    }
}
