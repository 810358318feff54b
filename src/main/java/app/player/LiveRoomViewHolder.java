/*
 * Binds one live room to a grid item, showing its cover, title, streamer name and online count,
 * and stores the room in the item's tag, where the fragment's click handler reads it back.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.BiligameLiveRoomInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

public class LiveRoomViewHolder extends CallbackViewHolder implements Bindable {

    public StaticImageView cover;
    private TextView title;
    private TextView uploaderName;
    private TextView onlineCount;

    @Override
    public void bind(Object data) {
        // Casts without checking, so the adapter must pass a BiligameLiveRoomInfo; a null value
        // reaches bindLiveRoom and is ignored.
        bindLiveRoom((BiligameLiveRoomInfo) data);
    }

    /**
     * Inflates without attaching to the parent, since the RecyclerView attaches the item itself.
     */
    public static LiveRoomViewHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new LiveRoomViewHolder(inflater.inflate(AppResources6.LayoutIds.biligame_item_game_detail_liveroom, parent, false), callback);
    }

    public LiveRoomViewHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        cover = (StaticImageView) itemView.findViewById(AppResources6.IdRes2.iv_cover);
        title = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_title);
        uploaderName = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_name);
        onlineCount = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_watch);
    }

    public void bindLiveRoom(BiligameLiveRoomInfo liveRoom) {
        // A null room changes nothing, so a recycled holder keeps its previous content and tag.
        if (liveRoom != null) {
            itemView.setTag(liveRoom);
            GameImageLoader.loadImage(liveRoom.cover, cover);
            title.setText(liveRoom.title);
            uploaderName.setText(liveRoom.uname);
            // The count shows only above zero; INVISIBLE hides it but keeps the space it takes in
            // the layout.
            if (liveRoom.online > 0) {
                onlineCount.setVisibility(View.VISIBLE);
                onlineCount.setText(GameStatusUtils.formatCountWan(liveRoom.online));
            } else {
                onlineCount.setVisibility(View.INVISIBLE);
            }
        }
    }

}
