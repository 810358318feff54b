/*
 * Supplies a list row with no bound data: it inflates the empty-comment layout into the parent
 * without attaching it, then hands it and the owning adapter to the base holder.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class EmptyCommentViewHolder extends CallbackViewHolder {
    public static EmptyCommentViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                @NonNull ItemAdapter2 adapter) {
        return new EmptyCommentViewHolder(inflater.inflate(R.layout.biligame_item_game_comment_empty, parent, false),
                adapter);
    }

    public EmptyCommentViewHolder(View itemView, ItemAdapter2 adapter) {
        super(itemView, adapter);
    }
}
