package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.BiligameVideoInfo;
import com.bilibili.biligame.api.bean.gamedetail.HotVideoGroup;

/**
 * The detail page's popular videos: their titles and plays.
 */
public class HotVideoHolder extends DetailSectionHolder {

    public static HotVideoHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new HotVideoHolder(inflater, parent, callback);
    }

    private HotVideoHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        super(inflater, parent, callback);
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
