package com.bilibili.bplus.im.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bilibili.lib.ui.BasePreferenceFragment;

import tv.danmaku.bili.R;

/**
 * The message settings (activity://link/chatSetting, the message center's settings entry, the
 * app's push settings): who may reply to, mention and like the account, each on its own page.
 */
public class ChatSettingActivity extends NewsNotifyActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ChatSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new ChatSettingFragment();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.im_menu_message_setting);
    }

    public static class ChatSettingFragment extends BasePreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.im_chat_setting_preference);
            String[] keys = {getString(R.string.pref_key_group_comment), getString(R.string.pref_key_group_at), getString(R.string.pref_key_group_like)};
            // the item pages' types: 0 replies, 1 mentions, 2 likes
            for (int type = 0; type < keys.length; type++) {
                findPreference(keys[type]).setIntent(MessageTipItemActivity.createIntent(getContext(), type));
            }
        }
    }
}
