/*
 * Adapts feed cards from a CardManager to a RecyclerView and drives inline playback as cards are
 * bound, attached, detached and recycled. Item count and view types come straight from the data
 * source. Each RecyclerView callback casts its holder to BaseCardHolder and forwards to bindItem,
 * onCardAttached, onCardDetached or onCardRecycled. Those methods share three pieces of state:
 * currentCard, the last distinct PlayableCard bound; pendingPosition, a saved play position; and
 * playbackEnabled, which gates starting playback on attach. Detach and recycle act on the
 * ListPlayerManager and DanmakuOverlayManager singletons only when the player sits in that card's
 * container.
 */
package com.bilibili.pegasus.promo.index;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.ChannelCallbackRegistry;
import app.player.DanmakuOverlayManager;
import app.player.ListPlayerManager;
import app.player.PlaybackSelection;
import com.tmall.wireless.vaf.virtualview.container.Container;

import com.bilibili.bilifeed.card.CardRecyclerAdapter;
import com.bilibili.bilifeed.card.CardViewHolder;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.card.base.BaseCardHolder;
import com.bilibili.pegasus.card.base.CardContainer;
import com.bilibili.pegasus.card.base.CardManager;
import com.bilibili.pegasus.card.base.PlayableCard;
import com.bilibili.pegasus.promo.PromoCardHelper;

public class PromoIndexAdapter extends CardRecyclerAdapter {

    private CardManager dataSource;
    private PlayableCard currentCard;
    // Play position to restore on the current playable card; -1 when nothing is pending.
    private int pendingPosition = -1;
    // Whether attached playable cards may start playing.
    private boolean playbackEnabled = false;

    public PromoIndexAdapter(CardManager dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    /**
     * Runs the base binding first, then tracks playable cards and wires position callbacks. A
     * holder that is both a PlayableCard and a ChannelCallbackRegistry gets both treatments.
     */
    public void bindItem(@NonNull BaseCardHolder<BasicIndexItem> holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof PlayableCard) {
            PlayableCard card = (PlayableCard) holder;
            if (currentCard != card) {
                currentCard = card;
                // currentCard is assigned before the save, so the position read is the newly bound
                // card's, and it is kept only if above zero.
                savePendingPosition();
            }
        }
        if (holder instanceof ChannelCallbackRegistry) {
            ChannelCallbackRegistry registry =
                    (ChannelCallbackRegistry)holder;
            // The callback updates the data source first, then redraws that position.
            registry.setListener((callbackInt) -> {
                dataSource.updateItem(callbackInt);
                notifyItemChanged(callbackInt);
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.getItemViewType(position);
    }

    /**
     * When playback is enabled, a playable card gets any pending position applied and then a
     * delayed start. After that, a card whose fragment is a PromoCardHelper has its container
     * bound to it.
     */
    public void onCardAttached(@NonNull BaseCardHolder<BasicIndexItem> holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof PlayableCard) {
            PlayableCard card = (PlayableCard) holder;
            // Returning here also skips the PromoCardHelper container binding below for a playable
            // holder.
            if (!playbackEnabled) {
                return;
            }
            // The restore must come before the start so that playback begins from the saved
            // position; the pending value is cleared either way.
            restorePendingPosition();
            card.startPlayDelayed(2000);
        }
        if (holder instanceof CardContainer && holder.getFragment() != null && holder.getFragment() instanceof PromoCardHelper) {
            ViewGroup container = ((CardContainer) holder).getContainer();
            ((PromoCardHelper)holder.getFragment()).bindContainer(container);
        }
    }

    /**
     * Stops the card's own playback and then acts only if the shared list player is in this card's
     * container. With a live player attached, the player goes through the releasing path and the
     * danmaku overlay is reset. Otherwise the player goes through the pausing path and the overlay
     * is paused, so it can continue later.
     */
    public void onCardDetached(@NonNull BaseCardHolder<BasicIndexItem> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof PlayableCard) {
            ((PlayableCard) holder).stopPlay();
        }
        if (holder instanceof CardContainer && holder.getFragment() != null) {
            ViewGroup container = ((CardContainer) holder).getContainer();
            if (ListPlayerManager.getInstance().isLiveAttached()) {
                if (ListPlayerManager.getInstance().isSameContainer(container)) {
                    showPromoFragments(holder.getFragment().getChildFragmentManager());
                }
                if (DanmakuOverlayManager.isAttached(container)) {
                    DanmakuOverlayManager.reset();
                }
            } else {
                if (ListPlayerManager.getInstance().isSameContainer(container)) {
                    hidePromoFragments(holder.getFragment().getChildFragmentManager());
                }
                if (DanmakuOverlayManager.isAttached(container)) {
                    DanmakuOverlayManager.pause();
                }
            }
        }
    }

    /**
     * Unlike detach, recycling always takes the releasing path and resets the overlay, whether or
     * not a live player is attached, because the holder's views will be reused for other data.
     */
    public void onCardRecycled(@NonNull BaseCardHolder<BasicIndexItem> holder) {
        super.onViewRecycled(holder);
        if (holder instanceof PlayableCard) {
            ((PlayableCard) holder).stopPlay();
        }
        // Virtual-view containers are reset so that the next item bound to this view starts from a
        // blank state.
        if (holder.itemView instanceof Container) {
            ((Container) holder.itemView).getVirtualView().reset();
        }
        if (holder instanceof CardContainer && holder.getFragment() != null) {
            ViewGroup container = ((CardContainer) holder).getContainer();
            if (ListPlayerManager.getInstance().isSameContainer(container)) {
                showPromoFragments(holder.getFragment().getChildFragmentManager());
            }
            if (DanmakuOverlayManager.isAttached(container)) {
                DanmakuOverlayManager.reset();
            }
        }
    }

    public void showPromoFragments(FragmentManager fragmentManager) {
        PlaybackSelection selection = ListPlayerManager.getInstance().getPlayerInfo();
        // A retained selection is left playing; only an absent or unretained one is released.
        if (selection == null || !selection.retained) {
            // Without a fragment manager the player is released outright. With one, the manager is
            // handed to onFragmentManagerDestroy instead.
            if (fragmentManager == null) {
                ListPlayerManager.getInstance().release();
            } else {
                ListPlayerManager.getInstance().onFragmentManagerDestroy(fragmentManager);
            }
        }
    }

    public void hidePromoFragments(FragmentManager fragmentManager) {
        PlaybackSelection selection = ListPlayerManager.getInstance().getPlayerInfo();
        // Same retained rule as showPromoFragments, but pausing instead of releasing.
        if (selection == null || !selection.retained) {
            // A null fragment manager pauses the player unconditionally; otherwise pauseIfOwner is
            // given the manager.
            if (fragmentManager == null) {
                ListPlayerManager.getInstance().pause();
            } else {
                ListPlayerManager.getInstance().pauseIfOwner(fragmentManager);
            }
        }
    }

    /**
     * Only currentCard is resumed or stopped here. When playback is turned on, cards attached
     * later start through onCardAttached, which reads the flag.
     */
    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
        if (playbackEnabled) {
            if (currentCard != null) {
                currentCard.resumePlay();
            }
        } else {
            if (currentCard != null) {
                currentCard.stopPlay();
            }
        }
    }

    public void savePendingPosition() {
        // A position of 0 or less leaves any earlier pending value untouched.
        if (currentCard != null && currentCard.getPlayPosition() > 0) {
            // Stored unscaled: a play position of 1500 is saved as 1500 and passed back as
            // 1500 to setPlayPosition.
            pendingPosition = currentCard.getPlayPosition();
        }
    }

    /**
     * Applies the saved position at most once, because pendingPosition is reset to -1 after every
     * call. pendingPosition only becomes non-negative once currentCard has been set, and
     * currentCard is never cleared in this class.
     */
    private void restorePendingPosition() {
        if (pendingPosition >= 0) {
            currentCard.setPlayPosition(pendingPosition);
        }
        this.pendingPosition = -1;
    }

    /**
     * Bridges from the feed library's CardViewHolder callbacks. A holder that is not a
     * BaseCardHolder throws ClassCastException.
     */
    public void onHolderRecycled(@NonNull CardViewHolder cardViewHolder) {
        onCardRecycled((BaseCardHolder<BasicIndexItem>) cardViewHolder);
    }

    public void bindHolder(@NonNull CardViewHolder cardViewHolder, int i) {
        bindItem((BaseCardHolder<BasicIndexItem>) cardViewHolder, i);
    }

    /**
     * The RecyclerView lifecycle overrides all cast to BaseCardHolder, so every holder this
     * adapter creates must be one.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onCardAttached((BaseCardHolder<BasicIndexItem>) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        onCardDetached((BaseCardHolder<BasicIndexItem>) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        onCardRecycled((BaseCardHolder<BasicIndexItem>) holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        bindItem((BaseCardHolder<BasicIndexItem>)holder, i);
    }
}
