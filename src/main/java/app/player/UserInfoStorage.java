package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.model.LoginInfo;

/**
 * The signed-in session (its cookies and domains) kept as JSON in the passport's preferences, so
 * that every process reads the same one.
 */
public class UserInfoStorage {
    private static final String PREFS = "bili.passport.info";
    private static final String KEY = "login_info";

    @Nullable
    public LoginInfo read(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS).getString(KEY, null);
        try {
            return json == null ? null : JSON.parseObject(json, LoginInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void write(LoginInfo info, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, JSON.toJSONString(info)).apply();
    }

    public void clear(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }
}
