package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.GiftGameSummary;
import com.bilibili.biligame.api.GiftPack;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page's gifts: the announced gift packs and the game's own, one name and content a line.
 */
public class GiftNoticeHolder extends DetailSectionHolder {

    public static GiftNoticeHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GiftNoticeHolder(inflater, parent, callback);
    }

    private GiftNoticeHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        super(inflater, parent, callback);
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
