package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.api.bean.gamedetail.GameOfficialAccount;

/**
 * The detail page's game information: operator, version, update time and the official account.
 */
public class GameInfoHolder extends DetailSectionHolder {

    public static GameInfoHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback) {
        return new GameInfoHolder(inflater, parent, callback);
    }

    private GameInfoHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback) {
        super(inflater, parent, callback);
        titleView.setText(R.string.biligame_game_info);
    }

    private GameDetailInfo info;
    private GameDetailContent content;

    public void setData(GameDetailInfo info, GameDetailContent content, GameOfficialAccount account) {
        this.info = info;
        this.content = content;
        setOfficialAccount(account);
    }

    public void setOfficialAccount(GameOfficialAccount account) {
        StringBuilder text = new StringBuilder();
        if (info != null && !TextUtils.isEmpty(info.operatorName)) text.append(info.operatorName);
        if (content != null && !TextUtils.isEmpty(content.version)) {
            if (text.length() > 0) text.append("\n");
            text.append(content.version);
        }
        if (content != null && !TextUtils.isEmpty(content.latestUpdateTime)) {
            if (text.length() > 0) text.append("\n");
            text.append(content.latestUpdateTime);
        }
        if (account != null && !TextUtils.isEmpty(account.uname)) {
            if (text.length() > 0) text.append("\n");
            text.append(account.uname);
        }
        contentView.setText(text);
    }
}
