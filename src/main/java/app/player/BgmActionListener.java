package app.player;

import com.bilibili.studio.videoeditor.bgm.Bgm;

/**
 * 音乐动作回调
 *
 */
public interface BgmActionListener {

    /**
     * 收藏状态改变回调
     *
     * @param bgm 带有状态的Bgm
     */
    void onFavChanged(Bgm bgm);

    /**
     * The fragment routes this to the presenter's onCancel, which reloads the listened list.
     */
    void onRefresh();

}
