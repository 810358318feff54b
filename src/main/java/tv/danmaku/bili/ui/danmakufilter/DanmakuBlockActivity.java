package tv.danmaku.bili.ui.danmakufilter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.player.KeywordMigrationHelper;
import app.player.ToastHelper;

import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordBlockManager;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;
import tv.danmaku.biliplayer.features.danmaku.filter.api.BaseKeywordList;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.view.DanmakuKeywordView;

/**
 * The danmaku block screen (bilibili://main/danmaku-block): the signed-in user's blocked keywords
 * and regular expressions, as kept on the device and then as the server has them, and a box that
 * adds one to the account. A keyword still waiting for the server shows its retry control.
 */
public class DanmakuBlockActivity extends AppCompatActivity implements DanmakuKeywordView.KeywordListener {
    private final KeywordBlockManager manager = new KeywordBlockManager();
    private final List<UserKeywordItem> keywords = new ArrayList<>();
    private DanmakuKeywordView keywordView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.danmaku_block_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setHint(R.string.danmaku_block_hint);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button add = new Button(this);
        add.setText(R.string.danmaku_block_add);
        add.setOnClickListener(v -> addKeyword(input.getText().toString().trim()));
        bar.addView(add);
        root.addView(bar);
        keywordView = new DanmakuKeywordView(this, root, this, null);
        root.addView(keywordView.setKeywords(keywords), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showKeywords(KeywordPrefs.readAccountKeywordList(this), KeywordPrefs.readLoggedInKeywordList(this));
        manager.fetchUserKeywords(this, (success, list) -> {
            if (success && !isFinishing()) {
                showKeywords(list, KeywordPrefs.readLoggedInKeywordList(this));
            }
        }, 3);
    }

    /** The keywords and regular expressions of the lists; a user's blocked senders are not shown. */
    @SafeVarargs
    private final void showKeywords(BaseKeywordList<UserKeywordItem>... lists) {
        keywords.clear();
        for (BaseKeywordList<UserKeywordItem> list : lists) {
            if (list != null && list.mKeywordItems != null) {
                for (UserKeywordItem item : list.mKeywordItems) {
                    if (item.keywordType != 2) {
                        keywords.add(item);
                    }
                }
            }
        }
        keywordView.refresh();
    }

    private void addKeyword(String text) {
        BiliAccount account = BiliAccount.getInstance(this);
        if (TextUtils.isEmpty(text)) {
            ToastHelper.showShort(this, R.string.Player_danmaku_keyword_empty_input);
        } else if (!account.isLoggedIn()) {
            ToastHelper.showShort(this, R.string.Player_danmaku_keyword_not_login);
        } else {
            UserKeywordItem item = new UserKeywordItem(account.getMid(), UserKeywordItem.isRegexKeyword(text) ? 1 : 0, text);
            manager.addKeyword(this, item, new KeywordBlockManager.ItemAddCallback() {
                @Override
                public void onAddSucceeded(UserKeywordItem added) {
                    input.setText("");
                    keywordView.addKeyword(added);
                }

                @Override
                public void onAddFailed(int code, String message, UserKeywordItem failed) {
                    ToastHelper.showShort(DanmakuBlockActivity.this,
                            TextUtils.isEmpty(message) ? getString(R.string.Player_danmaku_keyword_sync_failed) : message);
                }
            });
        }
    }

    @Override
    public void syncKeywords(List<UserKeywordItem> items, KeywordBlockManager.BatchAddCallback callback) {
        KeywordMigrationHelper.uploadKeywords(this, items, callback);
    }

    @Override
    public void syncKeyword(int position, UserKeywordItem item, KeywordBlockManager.ItemAddCallback callback) {
        KeywordMigrationHelper.uploadKeywords(this, Collections.singletonList(item), callback);
    }

    @Override
    public void removeKeyword(int position, UserKeywordItem item, KeywordBlockManager.DeleteCallback callback) {
        manager.deleteKeyword(this, item, callback);
    }
}
