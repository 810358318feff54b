/*
 * Pages through the cards held in a FollowingCardStore around one current card, handing batches of
 * cards that match the loader's card type to callbacks. getCard finds the card by dynamic id and
 * sets the invalid flag that gates both paging methods. loadPrevious walks the store backwards.
 * loadRelated walks it forwards and, when the store yields nothing, falls back to the network
 * request from the subclass's createRequest. Flags stop overlapping loads and remember when either
 * end of the store was reached, and release cancels pending requests.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.FollowingInfo;
import com.bilibili.bplus.followingcard.helper.sys.ArrayListSafe;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class AbstractCardLoader implements CardLoader {
    /**
     * Receives the batches produced by loadPrevious; callback receives those from getCard and
     * loadRelated.
     */
    protected final CardListCallback prevCallback;
    protected final CardListCallback callback;
    protected final int cardType;
    protected FollowingCardStore dataSource;
    /**
     * Set while a loadRelated call is in progress, including an outstanding network request;
     * cleared on delivery, error, completion or release.
     */
    private boolean loading = false;
    private boolean loadingPrevious = false;
    /**
     * True when the last getCard found no card or found a repost card; while set, loadPrevious and
     * loadRelated do nothing.
     */
    boolean invalid = false;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Once set these are never cleared: reachedStart stops loadPrevious for good, and reachedEnd
     * makes loadRelated go straight to the network instead of the store.
     */
    boolean reachedStart = false;
    boolean reachedEnd = false;

    public AbstractCardLoader(int cardType, FollowingCardStore store, CardListCallback prevCallback, CardListCallback callback) {
        this.cardType = cardType;
        this.dataSource = store;
        this.prevCallback = prevCallback;
        this.callback = callback;
    }

    @Override
    public FollowingCard getCard(long itemDynamicId) {
        FollowingCard card = null;
        List<FollowingCard> cards = dataSource.getCards();
        int index = indexOfId(itemDynamicId);
        if (index != -1) {
            card = cards.get(index);
        }
        this.invalid = card == null || card.isRepostCard();
        if (card != null) {
            List<FollowingCard> cs = new ArrayListSafe<>();
            final List<FollowingCard> extraCards = dataSource.expandCard(card);
            // Only the store's expansion of the card is delivered, not the card itself, and the
            // callback fires even when no expanded card matches.
            appendMatching(cs, extraCards, cs.size());

            callback.onCardsLoaded(cs);
        }
        return card;
    }

    /**
     * Every src card that passes isValidCard is inserted at the same fixed position, so matches
     * end up in reverse of their src order; a null or empty src adds nothing.
     */
    private void appendMatching(List<FollowingCard> target, List<FollowingCard> src, int position) {
        if (src != null && !src.isEmpty()) {
            for (FollowingCard card : src) {
                if (isValidCard(card)) {
                    target.add(position, card);
                }
            }
        }
    }

    private boolean isValidCard(FollowingCard card) {
        return card.getCardType() == cardType &&
                !TextUtils.isEmpty(card.card);
    }

    @Override
    public void loadPrevious(long itemDynamicId) {
        if (invalid || loadingPrevious || reachedStart) {
            return;
        }
        loadingPrevious = true;
        int start = indexOfId(itemDynamicId);
        // A card missing from the store, or already first, has nothing before it, so no batch is
        // delivered and reachedStart is left unchanged.
        if (start == -1 || start == 0) {
            loadingPrevious = false;
            return;
        }
        int preloadThreshold = 10;
        List<FollowingCard> extra = new ArrayListSafe<>();
        int index = start;
        // Walk backwards from the given card, collecting matching cards in display order
        while (index >= 0) {
            if (index != start) {
                FollowingCard card = dataSource.getCards().get(index);
                final List<FollowingCard> extraCards = dataSource.expandCard(card);
                appendMatching(extra, extraCards, 0);

                if (isValidCard(card)) {
                    extra.add(0, card);
                }

                if (index == 0) {
                    reachedStart = true;
                }
                // Stops once the batch holds at least 10 cards; for example, from start 5 with few
                // matches the walk covers indices 4 down to 0 and sets reachedStart.
                if (extra.size() >= preloadThreshold) {

                    break;
                }
            }
            index--;
        }
        prevCallback.onCardsLoaded(extra);
        loadingPrevious = false;
    }

    /**
     * Scans from the end, so if several cards share the id the last one wins; returns -1 when none
     * match.
     */
    private int indexOfId(long itemDynamicId) {
        List<FollowingCard> list = dataSource.getCards();
        for (int index = list.size() - 1; index >= 0; index--) {
            if (list.get(index).getDynamicId() == itemDynamicId) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void loadRelated(FollowingCard card) {
        if (loading || invalid) {
            return;
        }
        loading = true;
        // Store cards come first; a request goes out only when collectNext delivers nothing, and
        // loading stays set until that request finishes.
        if (collectNext(card)) {
            loading = false;
        } else {
            fetchRelated(card);
        }
    }

    private boolean collectNext(FollowingCard card) {
        if (reachedEnd) {
            return false;
        }
        // Uses List.indexOf, so the card must equal an entry in the store rather than merely share
        // its dynamic id.
        int start = dataSource.getCards().indexOf(card);
        if (start == -1) {
            return false;
        }
        int end = dataSource.getCards().size() - 1;
        if (start == end) {
            return false;
        }
        List<FollowingCard> extra = new ArrayListSafe<>();
        int index = start;
        while (index <= end) {
            if (index != start) {
                FollowingCard c = dataSource.getCards().get(index);
                if (isValidCard(c)) {
                    extra.add(c);
                }
                final List<FollowingCard> extraCards = dataSource.expandCard(c);
                appendMatching(extra, extraCards, extra.size());
                // reachedEnd is set even if this final batch turns out empty, in which case the
                // caller fetches from the network instead.
                if (index == end) {
                    reachedEnd = true;
                }
                if (extra.size() >= 10) {
                    break;
                }
            }
            index++;
        }
        if (extra.isEmpty()) {
            return false;
        }
        callback.onCardsLoaded(extra);
        return true;
    }

    private void fetchRelated(FollowingCard card) {
        Observable<FollowingInfo> observable = createRequest(card, cardType);
        if (observable == null) {
            loading = false;
            return;
        }

        // The request runs on the io scheduler and results are observed on the main thread, so the
        // loading flag and callback are touched there.
        Subscription subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowingInfo>() {
                    @Override
                    public void onCompleted() {
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                    }

                    @Override
                    public void onNext(FollowingInfo followingInfo) {
                        handleInfo(followingInfo);
                    }

                    public void handleInfo(FollowingInfo followingInfo) {
                        loading = false;
                        if (followingInfo != null) {
                            callback.onCardsLoaded(followingInfo.cards);
                        }
                    }

                });

        // release leaves subscriptions null, so a request made after release gets a fresh
        // container.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void release() {
        loading = false;
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
    }

    /**
     * Returning null means there is no remote source, and fetchRelated then only clears loading.
     */
    protected abstract Observable<FollowingInfo> createRequest(FollowingCard card, int cardType);
}
