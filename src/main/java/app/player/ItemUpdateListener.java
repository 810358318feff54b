package app.player;

import com.bilibili.upper.api.bean.VideoItem;

/** A manuscript picked from its menu (the share entry). */
public interface ItemUpdateListener {
    void onItemUpdate(VideoItem video);
}
