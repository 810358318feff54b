package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


/**
 * The expanded detail's heading above the full description.
 */
public class GameDetailHeaderHolder extends DetailSectionHolder {

    public static GameDetailHeaderHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GameDetailHeaderHolder(inflater, parent, callback);
    }

    private GameDetailHeaderHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        super(inflater, parent, callback);
        titleView.setText(R.string.biligame_game_detail);
        contentView.setVisibility(View.GONE);
    }

}
