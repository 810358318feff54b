/*
 * Loads one user's space feed page by page and folds related cards. loadFeed rejects overlapping
 * load-mores and picks the page number. requestRecommend then fetches the page on an IO thread,
 * updating AttentionCache and parsing the cards before results reach the main thread. On success,
 * applyFolds removes folded cards from the page list and groups them under their top card's
 * dynamic id, and the view receives both. The loading, hasMore, nextPage and lastDynamicId fields
 * carry paging state between calls.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingFolder;
import com.bilibili.bplus.followingcard.api.entity.FollowingFolderContainer;
import com.bilibili.bplus.followingcard.api.entity.RecommendFollowingInfo;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.following.help.PlayParamsHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserSpacePresenter extends BaseFeedPresenter<FollowingListContract.FollowingListView>
           implements FollowingListContract.FollowingListPresenter
{
    /**
     * Maps a top card's dynamic id to the cards folded under it; it is cleared and refilled for
     * each non-empty page and passed to the view.
     */
    protected LongSparseArray2<List<FollowingCard>> cardsData;
    /**
     * Dynamic id of the last card of the latest non-empty page, sent with the next request; reset
     * to 0 on refresh.
     */
    private long lastDynamicId;
    private boolean loading;
    private boolean hasMore = true;
    private int nextPage = 1;
    private List<FollowingCard> cards;

    public UserSpacePresenter(FollowingListContract.FollowingListView view) {
        super(view);
        cardsData = new LongSparseArray2<>();
    }

    public void loadFeed(Context context, boolean refresh, long self, long target) {
        int flag = FollowingRouteHelper.getFlag(context);
        int page;
        if (refresh) {
            lastDynamicId = 0;
            page = 1;
        } else {
            // A load-more is dropped while a request is in flight or after the server reported no
            // more pages; a refresh skips this check.
            if (loading || !hasMore) {
                view.setEmptyState(false);
                return;
            }
            page = nextPage;
        }

        loading = true;
        requestRecommend(context, flag, self, target, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RefreshableSubscriber<RecommendFollowingInfo>(view) {
                    @Override
                    public void onFailed(Throwable throwable) {
                        loading = false;
                        view.showEmpty();
                    }

                    @Override
                    public void onSuccess(@Nullable RecommendFollowingInfo info) {
                        loading = false;
                        // Example: a refresh loads page 1 and sets nextPage to 2; the next
                        // load-more requests page 2 and raises nextPage to 3. The page number
                        // advances even when the page comes back empty.
                        if (refresh) {
                            nextPage = 2;
                        } else {
                            ++nextPage;
                        }

                        if (info != null && info.cards != null && !info.cards.isEmpty()) {
                            lastDynamicId = info.cards.get(info.cards.size() - 1).getDynamicId();
                            applyFolds(info);
                            view.showCards(refresh, cards, cardsData);
                            hasMore = info.hasMore != 0;
                            if (!hasMore) {
                                view.showEndState();
                            }
                        } else {
                            // For an empty or missing page, a refresh shows the error state. A
                            // load-more shows the end state when info is null or hasMore is 0, and
                            // otherwise shows nothing new.
                            if (refresh) {
                                view.showError();
                            } else if (info == null) {
                                view.showEndState();
                            } else if (info.hasMore == 0) {
                                view.showEndState();
                            }

                            hasMore = info != null && info.hasMore != 0;
                        }
                    }
                });
    }

    private Observable<RecommendFollowingInfo> requestRecommend(Context context, int flag, long self, long mid, int page) {
        // The callable runs on the IO scheduler and reads lastDynamicId at that moment, not when
        // the Observable was built.
        return Observable.fromCallable(() -> {
                    String playParams = PlayParamsHelper.buildPlayParams(flag);
                    return FollowingNetApi.getUserFollowingInfo2(self, mid, lastDynamicId, flag, playParams, page, "space");
                })
                .doOnNext(info -> {
                    // Runs before the subscriber receives info, so attention state and parsed
                    // cards are ready when the view renders.
                    if (info != null) {
                        AttentionCache.getInstance().updateFromAttention(info.attentions);
                        CardDeserializeHelper.parseCards(info.cards);
                    }
                });
    }

    private void applyFolds(RecommendFollowingInfo result) {
        if (result == null || result.cards == null) return;
        // Every card of this page is marked as not coming from a recommend request.
        for (FollowingCard card : result.cards) card.isRecommendRequest = false;
        // cards is the response list itself, so the removals below also change info.cards.
        cards = result.cards;
        cardsData.clear();
        List<FollowingFolderContainer> foldGroups;
        if (result.fold_mgr == null) {
            foldGroups = new ArrayList<>();
        } else {
            foldGroups = result.fold_mgr;
        }

        for (FollowingFolderContainer container : foldGroups) {
            if (!container.needFold()) continue;
            List<FollowingFolder> groups;
            if (container.folds == null) {
                groups = new ArrayList<>();
            } else {
                groups = container.folds;
            }

            for (FollowingFolder folder : groups) {
                // Folders with fewer than two ids have nothing to fold; the first id is the
                // visible top card.
                if (folder.dynamicIds == null || folder.dynamicIds.size() < 2) continue;
                FollowingCard topCard = findCard(result.cards, folder.dynamicIds.get(0));
                if (topCard == null) continue;
                // Example: ids [10, 11, 12] give top card 10 a hasMore of 2, and cards 11 and 12
                // leave the page list and are stored under key 10. Ids not found on this page are
                // skipped, but hasMore still counts them.
                topCard.hasMore = folder.dynamicIds.size() - 1;
                List<FollowingCard> foldedCards = new ArrayList<>();
                LongSparseArray2<String> avatars = new LongSparseArray2<>();
                for (int idx = 1; idx < folder.dynamicIds.size(); ++idx) {
                    FollowingCard remove = findCard(result.cards, folder.dynamicIds.get(idx));
                    if (remove != null) {
                        foldedCards.add(findCard(result.cards, folder.dynamicIds.get(idx)));
                        cards.remove(remove);
                        // For overclocking containers, the avatars of up to 4 folded authors are
                        // collected, keyed by uid.
                        if (container.isOverclocking() && avatars.size() < 4) {
                            if (remove.description != null
                                    && remove.description.profile != null
                                    && remove.description.profile.info != null) {
                                avatars.put(remove.description.profile.info.uid, "" + remove.description.profile.info.face);
                            }
                        }
                    }
                }

                topCard.overlockingUserAvatars = toAvatarList(avatars);
                cardsData.put(folder.dynamicIds.get(0), foldedCards);
            }
        }
    }
}
