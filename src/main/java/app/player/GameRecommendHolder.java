package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.SimpleGame;

import java.util.List;

/**
 * The detail page's related (type 11) or operator (type 12) games, by name; collapsed it shows the first three.
 */
public class GameRecommendHolder extends DetailSectionHolder {

    public static GameRecommendHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback, String title, int type) {
        return new GameRecommendHolder(inflater, parent, callback, title, type);
    }

    private GameRecommendHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback, String title, int type) {
        super(inflater, parent, callback);
        titleView.setText(title);
    }

    private List<SimpleGame> games;
    private boolean expanded = true;

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setGames(games);
    }

    public void setGames(List<SimpleGame> games) {
        this.games = games;
        StringBuilder text = new StringBuilder();
        if (games != null) {
            int shown = expanded ? games.size() : Math.min(3, games.size());
            for (int i = 0; i < shown; i++) {
                if (text.length() > 0) text.append("\n");
                text.append(games.get(i).getGameName());
            }
        }
        contentView.setText(text);
    }
}
