/*
 * Tracks the current user's relation to another account for the conversation's card list: whether
 * that account is limited, followed or blacklisted. refreshLimit fetches the limit status and,
 * only for accounts that are not limited, continues to queryRelation. queryRelation maps the
 * relation attribute to the two flags and pushes them to the view. removeLimit and applyLimit
 * change the relation and set the flags in their success callbacks, and setLimitRange loads the
 * cards themselves. The flags are nullable Booleans and stay null until one of these callbacks or
 * setLimitVisible sets them.
 */
package com.bilibili.bplus.im.conversation;

import android.app.Activity;
import android.support.annotation.Nullable;

import app.player.ConversationManager2;
import app.player.EventTracker2;
import app.player.R;
import app.player.ResultCallback;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.im.api.ImApi;
import com.bilibili.bplus.im.contacts.Attention;
import com.bilibili.bplus.im.contacts.RelationApi;
import com.bilibili.bplus.im.entity.LimitStatusModel;
import com.bilibili.bplus.im.entity.MireRenModel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

public class UserRelationPresenter implements ConversationViews.LimitStatusView {
    private Activity activity;
    /**
     * Set only by refreshLimit, and false until a non-null limit status arrives.
     */
    private boolean limitUser;
    private ConversationViews.CardListView view;
    /**
     * Null until a relation result or an action sets it, so getLimitStatus and getLimitFlag can
     * return null.
     */
    private Boolean followed;
    private Boolean blacklisted;

    public UserRelationPresenter(Activity activity, ConversationViews.CardListView view) {
        this.activity = activity;
        this.view = view;
    }

    private String getCurrentUserId() {
        // Returns the account's access key, which the relation calls here send as their first
        // argument.
        return BiliAccount.getInstance(activity).getAccessKey();
    }


    @Override
    public void removeLimit(final long uid) {
        // On success the other account ends up blacklisted and unfollowed, the view is updated,
        // and the conversation matching the card title is hidden.
        RelationApi.blockUser(getCurrentUserId(), uid, 71, new ApiCallback<Void>() {

            @Override
            public void onSuccess(@Nullable Void aVoid) {
                blacklisted = true;
                followed = false;
                view.setCardsState(blacklisted, followed);
                view.onResultCode(R.string.title_addblack_succ);
                ConversationManager2.getInstance().hideConversationById(view.getCardTitle());
            }

            @Override
            public void onError(Throwable throwable) {
                // Server errors show the server's message; any other failure shows a fixed failure
                // string.
                if (throwable instanceof BiliApiException) {
                    BiliApiException biliApiException = (BiliApiException) throwable;
                    view.onResultMessage(biliApiException.getMessage());
                } else {
                    view.onResultCode(R.string.title_addblack_failed);
                }
            }
        });
    }

    @Override
    public void applyLimit(final long uid) {
        // On success the account ends up followed and not blacklisted.
        RelationApi.changeRelation3(getCurrentUserId(),uid, 71, new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void aVoid) {
                blacklisted = false;
                followed = true;
                view.setCardsState(blacklisted, followed);
                view.onResultMessage("关注成功");
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof BiliApiException) {
                    // An already-followed error is treated as stale local state, so the cards are
                    // reloaded instead of an error being shown.
                    if (RelationApi.isAlreadyFollowedError(throwable)) {
                        view.refreshCards();
                    } else if (RelationApi.isFollowLimitError(throwable)) {
                        view.onResultCode(R.string.attention_num_limit);
                    } else {
                        BiliApiException biliApiException = (BiliApiException) throwable;
                        view.onResultMessage(biliApiException.getMessage());
                    }
                } else {
                    // Failures that are not a BiliApiException show a fixed failure text.
                    view.onResultMessage("关注失败");
                }
            }
        });
    }

    @Override
    public void setLimitRange(long uid, long groupId) {
        // Loads the card list for uid within groupId. A failure is ignored and leaves the cards as
        // they were.
        ImApi.requestGroupMireren2(uid, groupId, new ResultCallback<MireRenModel>() {
            @Override
            public void onResult(@Nullable MireRenModel mireRenModel) {
                onMireRen(mireRenModel);
            }

            public void onMireRen(@Nullable MireRenModel mireRenModel) {
                // The event is tracked for every result, including a null one that shows no cards.
                EventTracker2.track("up_update_show");
                if (mireRenModel != null) {
                    view.showCards(mireRenModel.generatorCardList());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }

    /**
     * Also reached from refreshLimit for accounts that are not limited. A null result or an error
     * leaves both flags unchanged.
     */
    public void queryRelation(final long uid) {
        RelationApi.fetchRelation(BiliAccount.getInstance(activity).getAccessKey(), uid, new ApiCallback<Attention>() {
            @Override
            public void onSuccess(@Nullable Attention attention) {
                if (attention != null) {
                    // Both flags are reset first so an earlier true cannot survive. For example,
                    // followed true from an earlier call plus attribute 0 now gives false and
                    // false, and attribute 200 gives blacklisted true and followed false.
                    blacklisted = followed = false;
                    // 0: no relation, 128 and above: blacklisted, anything else: followed
                    if (attention.attribute == 0) {
                        followed = false;
                    } else if (attention.attribute >= 128) {
                        blacklisted = true;
                    } else {
                        followed = true;
                    }
                    view.setCardsState(blacklisted, followed);
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }


    @Override
    public void refreshLimit(final long uid) {
        // A limited account stops here, with the view told so; only an account that is not limited
        // goes on to fetch its relation flags.
        ImApi.checkUserLimitType1(uid, new ResultCallback<LimitStatusModel>() {
            @Override
            public void onResult(@Nullable LimitStatusModel limitStatusModel) {
                onLimitStatus(limitStatusModel);
            }

            public void onLimitStatus(@Nullable LimitStatusModel limitStatusModel) {
                if (limitStatusModel != null) {
                    // A null status leaves limitUser and the view untouched.
                    limitUser = limitStatusModel.isLimituser();
                    view.setCardsLoading(limitUser);
                    if (!limitUser) {
                        queryRelation(uid);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only server errors reach the user; other failures are silent.
                if (throwable instanceof BiliApiException) {
                    view.onResultMessage(throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void loadLimitStatus(long uid, ResultCallback<LimitStatusModel> limitStatusModelApiCallback){
        // The caller's callback receives the result directly, and limitUser is not updated on this
        // path.
        ImApi.checkUserLimitType2(uid,limitStatusModelApiCallback);
    }

    @Override
    public void setLimitVisible(boolean isVisible) {
        // Overwrites the blacklisted flag directly, without a server call, until the next relation
        // result replaces it.
        blacklisted = isVisible;
    }

    @Override
    public boolean isLimitEnabled() {
        // Reflects the last non-null refreshLimit result.
        return this.limitUser;
    }

    @Override
    public Boolean getLimitFlag() {
        // Returns the blacklisted flag, which may be null.
        return blacklisted;
    }

    @Override
    public Boolean getLimitStatus() {
        // Returns the followed flag, which may be null.
        return followed;
    }

}
