package com.bilibili.bplus.privateletter.notification;

import android.content.Context;

import app.player.ApiCall;
import app.player.GeneralResponseConverter3;

import com.bilibili.bplus.im.api.ApiRequestInterceptor;
import com.bilibili.bplus.privateletter.notification.api.Notification;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

/**
 * The unread counts of the notification categories (replies, mentions, likes, system notices,
 * chats): read again on refresh and handed to each listener.
 */
public class NotificationManager {
    private static NotificationManager instance;

    private final List<NotificationListener> listeners = new ArrayList<>();
    private Notification notification;

    /** The notification categories that the notification pages list. */
    public enum Type {
        REPLY,
        AT,
        NOTIFY,
        PRAISE
    }

    public interface NotificationListener {
        void onNotification(Notification notification);
    }

    @BaseUrl("https://message.example")
    interface CountApiService {
        @GET("/api/notify/query.notify.count.do")
        @RequestInterceptor(ApiRequestInterceptor.class)
        ApiCall<GeneralResponse<Notification>> getUnreadCount();
    }

    public static synchronized NotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    public void addListener(NotificationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (notification != null) {
            listener.onNotification(notification);
        }
    }

    public void removeListener(NotificationListener listener) {
        listeners.remove(listener);
    }

    public void refresh() {
        ApiCall<GeneralResponse<Notification>> call = ServiceFactory.create(CountApiService.class).getUnreadCount();
        call.setConverter(new GeneralResponseConverter3(call.getResponseType()));
        call.enqueue((ApiCallback) new ApiCallback<Notification>() {
            @Override
            public void onSuccess(Notification data) {
                if (data == null) return;
                notification = data;
                for (NotificationListener listener : new ArrayList<>(listeners)) {
                    listener.onNotification(data);
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }
}
