/*
 * Wraps the four TicketUnexpireApiService requests in callback methods. Each call is enqueued
 * asynchronously, and the result comes back through the given SafeCallback: success data goes to
 * onSuccess2 and any failure goes to onError. No result is cached or changed on the way through.
 */
package com.mall.domain.ticket;

import android.support.annotation.NonNull;

import com.bilibili.okretro.ServiceFactory;
import com.mall.base.SafeCallback;
import com.mall.base.net.MallApiCallback;

public class TicketApiClient {
    /**
     * Built once in the constructor and shared by every request method.
     */
    private TicketUnexpireApiService apiService = null;


    /**
     * ServiceFactory builds the Retrofit-style implementation from the interface's annotations,
     * including its base URL, timeouts and interceptor.
     */
    public TicketApiClient() {
        apiService = ServiceFactory.create(TicketUnexpireApiService.class);
    }

    /**
     * The home list is always requested with coldStart set to 0.
     */
    public void loadUnexpireTicketScreenHome(final SafeCallback<TicketScreenHomeVoBean> callback) {
        apiService.loadUnexpireTicketScreenHome(0).enqueue(new MallApiCallback<TicketScreenHomeVoBean>() {
            @Override
            public void onSuccess(@NonNull TicketScreenHomeVoBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void loadTicketScreenDetail(long screenId, final SafeCallback<TicketScreenVoBean> callback) {

        apiService.loadTicketScreenDetail(screenId).enqueue(new MallApiCallback<TicketScreenVoBean>() {
            @Override
            public void onSuccess(@NonNull TicketScreenVoBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    public void loadSearchInfo(String uid, final SafeCallback<TicketVoSearchBean> callback) {

        apiService.loadTicketSearchInfo(uid).enqueue(new MallApiCallback<TicketVoSearchBean>() {
            @Override
            public void onSuccess(@NonNull TicketVoSearchBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Sends order_id, recv_uid and ticket_id as query parameters of a POST; the String result is
     * passed through unchanged.
     */
    public void transferTicket(String order_id, String recv_uid, String ticket_id, final SafeCallback<String> callback){

        apiService.loadTicketDonationResult(order_id, recv_uid, ticket_id).enqueue(new MallApiCallback<String>() {
            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

            @Override
            public void onSuccess(@NonNull String s) {
                callback.onSuccess2(s);
            }
        });
    }
}
