package common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiRouter;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;

/** A row of one of the season's music menus: its title; a click opens the menu. */
public class MusicMenuHolder extends RecyclerView.ViewHolder {
    public MusicMenuHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
    }

    public void bind(BangumiUniformSeason.MusicMenu menu, String seasonId, int order) {
        ((TextView) itemView).setText(menu.title);
        itemView.setOnClickListener(v -> BangumiRouter.openMusicMenu(v.getContext(), menu.id));
    }
}
