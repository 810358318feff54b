/*
 * Pairs the presenter and view interfaces of the Zhima auth entry screen. The view forwards
 * readiness, activity results and its two clicks to the presenter, which answers through messages,
 * a progress dialog and the host fragment.
 */
package tv.danmaku.bili.ui.zhima;

import android.content.Context;
import android.content.Intent;

import com.bilibili.lib.ui.BaseFragment;

/**
 * mvp 接口
 */
public class ZhimaAuthContract {

    /**
     * Presenter 层接口
     */
    interface ZhimaAuthPresenter {

        void onViewReady();

        void onAuthResult(int requestCode, int resultCode, Intent data);

        void onManualTipClick();

        void onAliAuthClick();
    }

    /**
     * View 层接口
     */
    interface ZhimaAuthView {

        boolean isActivityDead();

        void showMessage(int msgRes);

        void showProgress(String msg, boolean cancelable);

        void hideProgress();

        BaseFragment getHostFragment();

        Context getContext();
    }
}
