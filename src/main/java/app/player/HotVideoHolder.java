package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.BiligameVideoInfo;
import com.bilibili.biligame.api.bean.gamedetail.HotVideoGroup;

/**
 * The detail page's popular videos: their titles and plays.
 */
public class HotVideoHolder extends CallbackViewHolder {

    private final TextView titleView;
    private final TextView contentView;

    public static HotVideoHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new HotVideoHolder(inflater.inflate(R.layout.biligame_item_game_detail_section, parent, false), callback);
    }

    private HotVideoHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        titleView.setText(R.string.biligame_hot_video);
    }

    public void setData(HotVideoGroup group) {
        StringBuilder text = new StringBuilder();
        if (group != null && group.videos != null) {
            if (!TextUtils.isEmpty(group.title)) titleView.setText(group.title);
            for (BiligameVideoInfo video : group.videos) {
                if (text.length() > 0) text.append("\n");
                text.append(video.title).append(" · ").append(GameStatusUtils.formatCountWan(video.play));
            }
        }
        contentView.setText(text);
    }
}
