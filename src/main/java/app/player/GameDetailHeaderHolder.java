package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/**
 * The expanded detail's heading above the full description.
 */
public class GameDetailHeaderHolder extends CallbackViewHolder {

    private final TextView titleView;
    private final TextView contentView;

    public static GameDetailHeaderHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GameDetailHeaderHolder(inflater.inflate(R.layout.biligame_item_game_detail_section, parent, false), callback);
    }

    private GameDetailHeaderHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        titleView.setText(R.string.biligame_game_detail);
        contentView.setVisibility(View.GONE);
    }

}
