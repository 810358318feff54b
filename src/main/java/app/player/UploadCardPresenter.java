/*
 * Renders an in-progress or failed upload card and forwards its give-up and retry buttons to the
 * owning fragment, if that fragment implements UploadActionListener. A bind with payloads is a
 * progress-only update: it resets the card to the uploading look and sets the bar from the first
 * payload. A full bind also sets the cover and chooses the uploading or failed state from
 * cardInfo.isFailed.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.UploadCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.magicasakura.widgets.TintProgressBar;

import java.util.List;

import android.support.v4.content.ContextCompat;

public class UploadCardPresenter extends BaseCardDelegate<UploadCard> {

    /**
     * Null unless the fragment implements UploadActionListener; the button handlers check it, so
     * with any other fragment both buttons do nothing.
     */
    private UploadActionListener listener;

    public UploadCardPresenter(FollowingCardFragment cardContext) {
        super(cardContext);
        if (cardContext instanceof UploadActionListener) {
            this.listener = (UploadActionListener) cardContext;
        }
    }

    @SuppressWarnings({"unchecked"})
    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent,
            List<FollowingCard<UploadCard>> list) {
        // Inflates the uploading layout. The handlers read listener at click time, not when they
        // are set.
        CardViewHolder holder = CardViewHolder
                .create(context, parent, FollowingCardR.layout.item_following_card_uploading);
        holder.setOnClick(FollowingCardR.id.give_up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGiveUp();
                }
            }
        });
        holder.setOnClick(FollowingCardR.id.try_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTryAgain();
                }
            }
        });
        return holder;
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<UploadCard> card,
            @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // Payloads mark a partial update. The first element must be an Integer progress value,
        // else the cast throws, and the cover and failure state are left untouched.
        if (payloads != null && !payloads.isEmpty()) {
            holder.setVisible(FollowingCardR.id.give_up, false)
                    .setVisible(FollowingCardR.id.try_again, false)
                    .setText(FollowingCardR.id.upload_text,
                            context.getString(FollowingCardR.string.uploading));
            ((TintProgressBar) holder.findView(FollowingCardR.id.progressbar))
                    .setProgress((int) payloads.get(0));
            ((TintProgressBar) holder.findView(FollowingCardR.id.progressbar))
                    .setProgressDrawable(
                            ContextCompat
                                    .getDrawable(context, FollowingCardR.drawable.progressbar));

        } else if (card != null && card.cardInfo != null) {
            // A null mUri skips the cover call, so the holder keeps whatever image it already
            // shows.
            if (card.cardInfo.mUri != null) {
                holder.setImageUri(FollowingCardR.id.upload_cover, card.cardInfo.mUri,
                        FollowingCardR.drawable.ic_noface);
            }
            // Resets the text and hides both buttons before the state branch, so a recycled holder
            // never keeps the buttons from a failed card.
            holder.setText(FollowingCardR.id.upload_text,
                    context.getString(FollowingCardR.string.uploading))
                    .setVisible(FollowingCardR.id.give_up, false)
                    .setVisible(FollowingCardR.id.try_again, false);
            // When not failed, the buttons stay hidden and the normal drawable is used. When
            // failed, the failure text and drawable are swapped in and both buttons are shown.
            // Either way the bar then takes mProgress.
            if (!card.cardInfo.isFailed) {
                holder.setText(FollowingCardR.id.upload_text,
                        context.getString(FollowingCardR.string.uploading))
                        .setVisible(FollowingCardR.id.give_up, false)
                        .setVisible(FollowingCardR.id.try_again, false);
                ((TintProgressBar) holder.findView(FollowingCardR.id.progressbar))
                        .setProgressDrawable(
                                ContextCompat
                                        .getDrawable(context, FollowingCardR.drawable.progressbar));
            } else {
                holder.setText(FollowingCardR.id.upload_text,
                        context.getString(FollowingCardR.string.uploading_failed))
                        .setVisible(FollowingCardR.id.give_up, true)
                        .setVisible(FollowingCardR.id.try_again, true);
                ((TintProgressBar) holder.findView(FollowingCardR.id.progressbar))
                        .setProgressDrawable(
                                ContextCompat.getDrawable(
                                        context,
                                        FollowingCardR.drawable.progressbar_failed));
            }
            ((TintProgressBar) holder.findView(FollowingCardR.id.progressbar))
                    .setProgress(card.cardInfo.mProgress);
        }
    }
}
