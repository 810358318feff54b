package tv.danmaku.bili.ui.zhima;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.AuthResources;
import app.player.StringCallback;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.bili.ui.ManualAuthFragment;

/**
 * Stand-in for the verification service's presenter (the Zhima credit check, which runs in the
 * Alipay app): there is no Alipay app here, so its button only says so. The manual review choice
 * shows the manual verification screen in the same place.
 */
class FlowLayout2 implements ZhimaAuthContract.ZhimaAuthPresenter {
    private final ZhimaAuthContract.ZhimaAuthView view;
    @Nullable
    private final StringCallback authInfo;

    FlowLayout2(ZhimaAuthContract.ZhimaAuthView view, @Nullable StringCallback authInfo) {
        this.view = view;
        this.authInfo = authInfo;
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onManualTipClick() {
        if (view.isActivityDead()) {
            return;
        }
        BaseFragment host = view.getHostFragment();
        View root = host.getView();
        if (root != null && root.getParent() instanceof View) {
            host.getFragmentManager().beginTransaction()
                    .replace(((View) root.getParent()).getId(), new ManualAuthFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onAliAuthClick() {
        view.showMessage(AuthResources.AuthString.auth_zhima_unavailable);
    }
}
