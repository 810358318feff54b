/*
 * Sends like and unlike requests for a painting and mirrors the server's answer on the local item.
 * toggleLike picks the request from the item's current flag; on success the response's likeState
 * adjusts the item's count and flag, the view redraws the icon, and an event carries the new state
 * and list position to other listeners. Failures show either the server's message or a like or
 * unlike failure text chosen from the item's unchanged flag.
 */
package app.player;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.PaintingConstants;
import com.bilibili.bplus.painting.api.entity.PaintingItem;
import com.bilibili.bplus.painting.api.entity.PaintingLikeResponse;
import com.bilibili.bplus.painting.utils.PaintingUtils;
import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;

public abstract class LikePresenter<T extends PaintingContract.View2> implements PaintingContract.Presenter {
    /**
     * Receives the messages and icon updates from every request callback.
     */
    protected T view;

    public LikePresenter(T mView) {
        this.view = mView;
    }

    public void toggleLike(final ImageView likeIv, final PaintingItem item, final int position) {
        // A null item sends no request.
        if (item == null) return;

        PaintingApi.likePainting(
                item.docId,
                getLikeState(item),
                new OkRetroGeneralCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The callback's data is cast straight to a fastjson JSONObject.
                        handleResponse((JSONObject) data);
                    }

                    public void handleResponse(JSONObject data) {
                        PaintingLikeResponse response = parseLikeResponse(data);
                        if (response == null) return;

                        // likeState 1 records a new like and 2 a removed one; any other value
                        // leaves the item as it was but still refreshes the view and posts the
                        // event.
                        if (response.likeState == 1) {
                            item.likeSumTotal++;
                            item.like = PaintingConstants.flagOn;
                        } else if (response.likeState == 2) {
                            item.likeSumTotal--;
                            item.like = PaintingConstants.flagOff;
                        }

                        view.updateLikeState(likeIv, item);
                        PaintingUtils.postRefreshLikeEvent(item.docId, item.like, item.likeSumTotal, position);
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t instanceof HttpException) {
                            HttpException httpError = (HttpException) t;
                            // A successful HTTP response inside the exception means the server
                            // answered, so its message is shown as is; a failed response or any
                            // other error falls back to the failure text.
                            if (httpError.response().isSuccessful()) {
                                if (httpError != null && httpError.getMessage() != null) {
                                    view.showMessage(httpError.getMessage());
                                }
                            } else {
                                showLikeError(item);
                            }
                        } else {
                            showLikeError(item);
                        }
                    }
                }
        );
    }

    private void showLikeError(PaintingItem item) {
        // The item is not changed on failure, so its flag still tells which action was attempted:
        // state 2 means an unlike failed.
        if (getLikeState(item) == 1) {
            view.showMessage(R2.StringRes2.painting_like_failure);
        } else if (getLikeState(item) == 2) {
            view.showMessage(R2.StringRes2.painting_no_like_failure);
        } else {
            view.showMessage(R2.StringRes2.painting_like_failure);
        }
    }

    private PaintingLikeResponse parseLikeResponse(JSONObject data) {
        if (data != null) {
            try {
                // Only code 0 is parsed; otherwise the server's message is shown when present and
                // null is returned, so the item stays unchanged.
                if (data.getIntValue("code") == 0) {
                    return JSON.parseObject(data.getString("data"), PaintingLikeResponse.class);
                } else {
                    showMessage(data.getString("message"));
                }
            } catch (Exception e) {
                // Parse failures are logged with the raw payload and also yield null.
                BLog.e("json", data.toString());
                BLog.e("json error", "json 解析失败:" + e.toString());
            }
        }
        return null;
    }

    private void showMessage(String message) {
        if ((!TextUtils.isEmpty(message))) {
            view.showMessage(message);
        }
    }

    // 1: like, 2: cancel like, 0: unknown state
    private int getLikeState(PaintingItem item) {
        int state = 0;
        // A liked item therefore asks to unlike and an unliked item asks to like.
        if (item.like == PaintingConstants.flagOn) {
            state = 2;
        } else if (item.like == PaintingConstants.flagOff) {
            state = 1;
        }

        return state;
    }
}
