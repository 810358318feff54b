package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.GameRole;

import java.util.List;

/**
 * The detail page's roles: each character with its voice actor.
 */
public class RoleIntroHolder extends DetailSectionHolder {

    public static RoleIntroHolder create(@NonNull LayoutInflater inflater, ViewGroup parent, @NonNull ItemAdapter2 callback, String title) {
        return new RoleIntroHolder(inflater, parent, callback, title);
    }

    private RoleIntroHolder(LayoutInflater inflater, ViewGroup parent, ItemAdapter2 callback, String title) {
        super(inflater, parent, callback);
        titleView.setText(title);
    }

    public void setRoles(List<GameRole> roles) {
        StringBuilder text = new StringBuilder();
        if (roles != null) {
            for (GameRole role : roles) {
                if (text.length() > 0) text.append("\n");
                text.append(role.name);
                if (!TextUtils.isEmpty(role.cv)) text.append(" (CV ").append(role.cv).append(")");
            }
        }
        contentView.setText(text);
    }
}
