package app.player;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A section of the game detail page: its title over its text (biligame_item_game_detail_section).
 */
abstract class DetailSectionHolder extends CallbackViewHolder {

    protected final TextView titleView;
    protected final TextView contentView;

    DetailSectionHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        super(inflater.inflate(R.layout.biligame_item_game_detail_section, parent, false), callback);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
    }
}
