package common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiRouter;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;

/** The music menus' header: the first menu's title; a click opens the season's menus. */
public class MusicMenuHeaderHolder extends RecyclerView.ViewHolder {
    public MusicMenuHeaderHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
    }

    public void bind(BangumiUniformSeason.MusicMenu menu, String seasonId, int order) {
        ((TextView) itemView).setText(menu.title);
        itemView.setOnClickListener(v -> BangumiRouter.openMusicMenus(v.getContext(), seasonId));
    }
}
