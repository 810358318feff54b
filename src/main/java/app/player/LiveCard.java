/*
 * Binds a LiveInfo to an inherited card layout: the user-set cover, the title, the tag and the
 * online count. A tap logs two events and opens the live room by id through CardRouter.
 */
package app.player;

import mireren.MireRenView;
import android.content.Context;
import android.support.annotation.NonNull;

import com.bilibili.bplus.im.entity.ICardInfo;
import com.bilibili.bplus.im.entity.LiveInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveCard extends MireRenView<ICardInfo> {
    /**
     * Casts, so a card whose data is not a LiveInfo throws ClassCastException.
     */
    @Override
    protected void bindData(ICardInfo info) {
        bindLive((LiveInfo) info);
    }

    public LiveCard(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return ImageResources.LayoutRes2.lay_card_live_broadcast;
    }

    @Override
    public void onItemClick() {
        InfoEyesLogger.reportShow("im_card_click_live");
        if (cardInfo != null) {
            // room_id is narrowed to int before the room is opened.
            CardRouter.openLiveRoom(getContext(), (int) ((LiveInfo) cardInfo).room_id, 40000, -1);
            EventTracker2.track("up_update_click");
        }
    }

    /**
     * Always true, and markRecorded does nothing, so this card is never marked as recorded.
     */
    @Override
    public boolean isNotRecorded() {
        return true;
    }

    @Override
    public void markRecorded() {

    }

    public void bindLive(LiveInfo live) {
        if (cover == null || live == null) return;
        List<String> list = new ArrayList<>();
        list.add(live.cover_from_user);
        cover.setImages(list);
        // Prefixing "" shows "null" as text for null fields instead of passing null to setText.
        introduce.setText("" + live.title);
        tag.setText("" + live.getTag());
        viewCount.setText("" + live.online);
    }
}
