/*
 * Holds the state shared by the fragment, adapter and controller: the visibility flag, the tapped
 * message, the loading state and the room identifiers. loadHistory marks loading as started and
 * returns mapHistory's view of the repository result. mapHistory marks loading as finished and
 * turns a Result into a message list, giving an empty list on failure or when there are no rooms.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.BaseLiveText;
import app.player.MessageParser;
import app.player.Result;

import com.bilibili.bilibililive.api.entity.LiveRoomHistoryMsg;
import com.bilibili.bilibililive.api.entity.LiveRoomInfo;
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class LiveInteractionViewModel extends LiveStreamingBaseViewModel {

    private HistoryRepository repository;
    /**
     * Set true in the constructor; the controller pauses only when it is explicitly false.
     */
    private MediatorLiveData<Boolean> visible = new MediatorLiveData<>();//当前fragment是否可见
    /**
     * Passed to MessageParser so parsed messages can be matched against this uid.
     */
    public long uid;
    public long roomId;
    @Nullable
    public LiveRoomInfo roomInfo;
    public int liveType;
    @NonNull
    public MediatorLiveData<BaseLiveText> selectedMessage = new MediatorLiveData<>();
    private MediatorLiveData<Integer> loadingState = new MediatorLiveData<>();




    public LiveInteractionViewModel(HistoryRepository repository) {
        this.repository = repository;
        getVisible().setValue(true);
    }


    @NonNull
    public MutableLiveData<Boolean> getVisible() {
        return visible;
    }


    @NonNull
    public MediatorLiveData<Integer> getLoadingState() {
        return loadingState;
    }

    @NonNull
    public LiveData<List<BaseLiveText>> loadHistory(long roomId) {
        // setValue requires the main thread, so loadHistory must be called from there.
        loadingState.setValue(InteractionFragment.LOADING_START);
        return mapHistory(repository.loadHistory(roomId));
    }


    /**
     * 把历史消息的加载结果转换为消息列表
     */
    public LiveData<List<BaseLiveText>> mapHistory(MediatorLiveData<Result<LiveRoomHistoryMsg>> repoLiveValue) {
        return Transformations.map(repoLiveValue,
                result -> {
                    // Transformations.map runs only while the returned LiveData is observed. The
                    // finished state is set for both success and failure.
                    loadingState.setValue(InteractionFragment.LOADING_FINISHED);
                    List<BaseLiveText> danmakuList = new ArrayList<>();
                    if (result != null && result.value != null) {//成功

                        LiveRoomHistoryMsg liveRoomHistoryMsg = result.value;
                        // A successful result with null or empty mRooms still gives an empty list.
                        if (liveRoomHistoryMsg.mRooms != null && !liveRoomHistoryMsg.mRooms.isEmpty()) {//解析弹幕
                            danmakuList = MessageParser.parseRoomHistory(liveRoomHistoryMsg, uid);
                        }
                    }
                    return danmakuList;
                });
    }


}
