/*
 * Wraps the room-history API call in LiveData. loadHistory returns the MediatorLiveData at once
 * and sets a success or failure Result on it when the callback fires.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.Nullable;

import com.bilibili.okretro.ApiCallback;
import app.player.Result;

import com.bilibili.bilibililive.api.entity.LiveRoomHistoryMsg;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;

/**
 * 加载直播间的历史消息
 */

public class HistoryRepository {

    public HistoryRepository() {
    }


    public MediatorLiveData<Result<LiveRoomHistoryMsg>> loadHistory(long roomId) {
        final MediatorLiveData<Result<LiveRoomHistoryMsg>> result = new MediatorLiveData<>();
        // LiveData.setValue must run on the main thread, so both callback methods require the API
        // to deliver there.
        LiveStreamApi.getInstance().fetchRoomHistoryMsg(roomId, new ApiCallback() {
            @Override
            public void onSuccess(@Nullable Object o) {
                // Bridges the untyped callback to the typed overload. A payload that is not a
                // LiveRoomHistoryMsg throws ClassCastException.
                onSuccess((LiveRoomHistoryMsg)o);
            }

            public void onSuccess(@Nullable LiveRoomHistoryMsg liveRoomHistoryMsg) {
                result.setValue(Result.<LiveRoomHistoryMsg>success(liveRoomHistoryMsg));
            }

            @Override
            public void onError(Throwable e) {
                result.setValue(Result.<LiveRoomHistoryMsg>failure(e));
            }
        });

        return result;
    }

}
