/*
 * Receives search status codes, plus the matching Bgm results when a search succeeds.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

/**
 * 搜索状态变更的回调
 */

public interface BgmSearchStatusListener {

    void onSearchStatusChanged(int status, @Nullable List<Bgm> results);
}
