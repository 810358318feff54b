package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.biligame.api.GiftGameSummary;
import com.bilibili.biligame.api.GiftPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page's gifts: the announced gift packs and the game's own, one name and content a line.
 */
public class GiftNoticeHolder extends CallbackViewHolder {

    private final TextView titleView;
    private final TextView contentView;

    public static GiftNoticeHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GiftNoticeHolder(inflater.inflate(R.layout.biligame_item_game_detail_section, parent, false), callback);
    }

    private GiftNoticeHolder(View itemView, ItemAdapter2 callback) {
        super(itemView, callback);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        titleView.setText(R.string.biligame_gift_title);
    }

    public void setData(GiftGameSummary summary, List<GiftPack> packs) {
        StringBuilder text = new StringBuilder();
        List<GiftPack> all = new ArrayList<>();
        if (summary != null && summary.giftList != null) all.addAll(summary.giftList);
        if (packs != null) all.addAll(packs);
        for (GiftPack pack : all) {
            if (text.length() > 0) text.append("\n");
            text.append(pack.name);
            if (!TextUtils.isEmpty(pack.content)) text.append(": ").append(pack.content);
        }
        contentView.setText(text);
    }

    /** A recycled row forgets its gifts. */
    public void onRecycled() {
        contentView.setText(null);
    }

    /** Shown again: its gifts are as last set. */
    public void refresh() {
        contentView.invalidate();
    }
}
