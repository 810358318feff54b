/*
 * Runs a like, a favorite and a coin payment for one article together and reports progress through
 * a single LiveData. prepare must be called first. It stores the access key, id and coin count,
 * then for each action either sends a request and counts it, or marks the action as already done
 * from the view info. Each response updates its flag and the complete and success counts on the
 * same shared state object, then posts that object again. Once the complete count reaches the
 * request count, every request that was sent has answered.
 */
package com.bilibili.column.ui.detail;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ServiceLocator;

import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.paycoin.PayCoinRequestResult;
import com.bilibili.paycoin.PayCoinService;

/**
 * 读书文章复合操作ViewModel
 */
public class ThreeComboViewModel extends AndroidViewModel {
    /**
     * The same ComboState instance is posted on every update, so observers always receive one
     * object whose fields change.
     */
    private MutableLiveData<ComboState> stateLiveData = new MutableLiveData<>();
    //点赞，投币和收藏结果
    private ComboState state;

    //参数
    private String accessKey;
    private long aid;
    private long coinCount;

    public ThreeComboViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The state is posted before any request is sent, and again with changed set after all three
     * checks. Example: already liked, not favorited, coin 0 gives requestCount 2 with like already
     * true. If the favorite call then succeeds and the coin call fails, the counts end at complete
     * 2 and success 1, with favorite true and coin false.
     */
    public void prepare(ColumnViewInfo viewInfo, long aid, long coinCount) {
        this.accessKey = BiliAccount.getInstance(ColumnApplication.getInstance().getApplication()).getAccessKey();
        this.aid = aid;
        this.coinCount = coinCount;

        this.state = new ComboState();
        stateLiveData.setValue(state);

        //先判断是否点赞了
        if (!viewInfo.isLike()) {
            state.addRequest();
            state.setLikeRequested(true);
            like2();
        } else {
            state.setLike(true);
        }


        //先判断是否收藏了
        if (!viewInfo.isFavorite()) {
            state.addRequest();
            state.setFavoriteRequested(true);
            addFavorite();
        } else {
            state.setFavorite(true);
        }

        //先判断是否投币了
        if (viewInfo.coin == 0) {
            state.addRequest();
            state.setCoinRequested(true);
            payCoin();
        } else {
            state.setCoin(true);
        }

        //更新状态
        state.setChanged(true);

        stateLiveData.setValue(state);
    }

    /**
     * Pays coinCount coins for aid, with aid cast to int for this call. On error the coin flag is
     * set false and only the complete count rises.
     */
    private void payCoin() {
        ServiceLocator.getService((PayCoinService.class))
                .payCoins(accessKey, (int) aid, coinCount, 2, 2, null, 0).enqueue(new ApiCallback<PayCoinRequestResult>() {
            @Override
            public boolean isCancel() {
                return false;
            }

            @Override
            public void onDataSuccess(@Nullable PayCoinRequestResult data) {
                state.setCoin(true);
                state.addComplete();
                state.addSuccess();
                stateLiveData.setValue(state);
            }

            @Override
            public void onError(Throwable t) {
                state.setCoin(false);
                state.addComplete();
                stateLiveData.setValue(state);
            }
        });
    }

    //点赞
    private void like2() {
        // Sends a like with the value 1. Success sets the flag and raises both counts; an error
        // raises only the complete count.
        ServiceLocator.getService((ColumnApiService.class)).like(accessKey, aid, 1).enqueue(new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(@Nullable Void data) {
                state.setLike(true);
                state.addComplete();
                state.addSuccess();
                stateLiveData.setValue(state);
            }

            @Override
            public void onError(Throwable t) {
                state.setLike(false);
                state.addComplete();
                stateLiveData.setValue(state);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });

    }

    private void addFavorite() {
        // Adds the article to favorites, and its results are handled the same way as in like2.
        ServiceLocator.getService((ColumnApiService.class)).add(accessKey, aid).enqueue(new ApiCallback<Void>() {
            @Override
            public void onDataSuccess(@Nullable Void data) {
                state.setFavorite(true);
                state.addComplete();
                state.addSuccess();
                stateLiveData.setValue(state);
            }

            @Override
            public void onError(Throwable t) {
                state.setFavorite(false);
                state.addComplete();
                stateLiveData.setValue(state);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
    }

    public LiveData<ComboState> getState() {
        return stateLiveData;
    }


    /**
     * Result of one prepare call. The plain flags hold each action's outcome, the requested flags
     * show which actions were actually sent, and the three counts track requests sent, answered
     * and successful.
     */
    static class ComboState {

        private boolean changed;
        //点赞
        private boolean like;
        private boolean favorite;
        private boolean coin;
        private boolean likeRequested;
        private boolean favoriteRequested;
        private boolean coinRequested;

        // 发起、完成和成功的请求数
        private int requestCount;
        private int completeCount;
        private int successCount;

        public boolean isChanged() {
            return changed;
        }

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public void addRequest() {
            requestCount++;
        }

        public void addComplete() {
            completeCount++;
        }

        public void addSuccess() {
            successCount++;
        }

        public int getRequestCount() {
            return requestCount;
        }

        public void setLike(boolean like) {
            this.like = like;
        }

        public int getCompleteCount() {
            return completeCount;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setCoin(boolean coin) {
            this.coin = coin;
        }

        public boolean isLike() {
            return like;
        }

        public void setLikeRequested(boolean likeRequested) {
            this.likeRequested = likeRequested;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavoriteRequested(boolean favoriteRequested) {
            this.favoriteRequested = favoriteRequested;
        }

        public boolean isCoin() {
            return coin;
        }

        public void setCoinRequested(boolean coinRequested) {
            this.coinRequested = coinRequested;
        }

        public boolean isLikeRequested() {
            return likeRequested;
        }

        public boolean isFavoriteRequested() {
            return favoriteRequested;
        }

        public boolean isCoinRequested() {
            return coinRequested;
        }
    }

}
