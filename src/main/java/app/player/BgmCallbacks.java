/*
 * Two callback contracts: one reports a chosen Bgm or a cancel, the other a loaded Bgm list.
 */
package app.player;

import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.List;

public interface BgmCallbacks {

    interface BgmItemCallback {
        void onBgmSelected(Bgm bgm);

        void onCancel();
    }

    interface BgmListCallback {
        void onBgmsLoaded(List<Bgm> bgms);
    }
}
