/*
 * Section title row for the related-content grid, with a more button whose visibility is fixed
 * when the holder is created; the fragment attaches the button's click handler.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RelatedTitleViewHolder extends CallbackViewHolder implements Bindable {

    private TextView title;
    public View moreButton;

    @Override
    public void bind(Object data) {
        // Casts without checking, so the adapter must pass the title as a String.
        bindTitle((String) data);
    }

    public static RelatedTitleViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback, boolean showMoreButton) {
        return new RelatedTitleViewHolder(inflater.inflate(AppResources6.LayoutIds.biligame_item_game_detail_related_title, parent, false), callback, showMoreButton);
    }

    private RelatedTitleViewHolder(View itemView, ItemAdapter2 callback, boolean showMoreButton) {
        super(itemView, callback);
        title = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_title);
        // Puts the biligame_shape_size_4_20 drawable at the left of the title text.
        title.setCompoundDrawablesWithIntrinsicBounds(AppResources6.DrawableRes2.biligame_shape_size_4_20, 0, 0, 0);
        moreButton = itemView.findViewById(AppResources6.IdRes2.tv_more);
        // GONE also frees the button's space in the row.
        moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
    }

    public void bindTitle(String titleText) {
        title.setText(titleText);
    }
}
