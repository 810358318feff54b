/*
 * Hosts the player screen: createIntent packs the player params into the extras, and onCreate
 * reads them back. It sets the orientation from the video size, seeds the UGC view model and
 * builds an AbsPlayerPresenter from the default factory. The presenter is then driven through
 * create, view and activity-create steps in that order. After that the activity forwards
 * lifecycle, input, configuration, permission and result callbacks to it. With no extras the
 * activity finishes at once and the presenter stays null, which is why most forwards check for
 * null first.
 */
package tv.danmaku.biliplayer.demand;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.player.AbsPlayerPresenter;
import app.player.BarUtils;
import app.player.PlayerParamsStore;
import app.player.ThemePreferences;
import app.player.ThemeUtils;

import com.bilibili.lib.router.Router;
import com.tencent.bugly.crashreport.CrashReport;
import com.bilibili.lib.ui.PermissionHelper;

import tv.danmaku.biliplayer.basic.adapter.ViewCallbacks;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel;

public class PlayerActivity extends FragmentActivity {


    private ViewCallbacks presenter;


    public static Intent createIntent(Context context, PlayerParams params) {
        Bundle bundle = new Bundle();
        PlayerParamsStore.saveParams(context, bundle, params);
        // The caller's params object loses its page array here, after saveParams has already run.
        params.videoParams.mResolveParamsArray = null;
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtras(bundle);
        // SINGLE_TOP together with CLEAR_TOP reuses a running player instance and closes anything
        // above it; NO_ANIMATION suppresses the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从启动视频页面的参数启动
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
        } else {
            stopFloatLive();
            applyOrientation(args);
            initUgcViewModel(args);
            DemandPlayerFactory delegate = new DefaultDemandPlayerFactory(this);
            presenter = new AbsPlayerPresenter(this, false, delegate);
            if (savedInstanceState != null) {
                // The flag is added to the saved state before the presenter's onCreate reads it.
                savedInstanceState.putBoolean("key_allow_restored_by_system", true);
            }
            // The order follows a fragment's lifecycle: create, create the view, install it as
            // content, notify that the view was created, then notify that the activity was
            // created.
            presenter.onCreate(savedInstanceState);
            //获取view
            View view = presenter.onCreateView(getLayoutInflater(), null, savedInstanceState);
            //设置view
            setContentView(view);
            presenter.onViewCreated(view, savedInstanceState);
            presenter.onActivityCreate(savedInstanceState);
            attachWindowListener(view);
        }
    }


    private void applyOrientation(@NonNull Bundle bundle) {
        int width = bundle.getInt("player_width", 0);
        int height = bundle.getInt("player_height", 0);
        int rotate = bundle.getInt("player_rotate", 0);
        float ratio;
        // A nonzero rotation swaps the ratio. Example: 1920x1080 without rotation gives 0.5625, so
        // landscape, while 1080x1920 gives about 1.78, so portrait. Missing sizes (0 and 0) give
        // NaN, which also falls back to landscape.
        if (rotate != 0) {
            ratio = ((float) width) / ((float) height);
        } else {
            ratio = ((float) height) / ((float) width);
        }
        if (Float.isNaN(ratio) || ratio <= 1.0f) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void attachWindowListener(@NonNull View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Registered only on API 18 and above. The listener removes itself after the first
            // attach, so the window adjustment runs at most once, and only on API 26+ when
            // BarUtils says it is needed.
            rootView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BarUtils.shouldAdjustWindow(getWindow())) {
                        BarUtils.adjustWindow(getWindow());
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    }
                    rootView.getViewTreeObserver().removeOnWindowAttachListener(this);
                }

                @Override
                public void onWindowDetached() {

                }
            });
        }
    }

    private void initUgcViewModel(Bundle bundle) {
        PlayerUgcVideoViewModel.setLoading(this, true);
        PlayerUgcVideoViewModel.setCollapsed(this, bundle.getBoolean("is_offline_ugc_season", false));
    }

    @Override
    public Resources getResources() {
        // Every resource lookup is wrapped according to the light-theme preference at the time of
        // the call.
        return ThemeUtils.wrapResources(super.getResources(), ThemePreferences.isLightTheme(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onActivityPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onActivityResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            // onStop forwards to beforeActivityFinish, while finish() forwards to onActivityStop;
            // the two presenter hooks do not match the activity callbacks by name.
            presenter.beforeActivityFinish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onActivityStart();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onActivityDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter gets the key first; true consumes it and skips the default handling.
        if (presenter.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (presenter.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (presenter.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (presenter != null) {
            presenter.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (presenter != null) {
            presenter.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        try {
            if (presenter != null) {
                // The default back action runs only when the presenter returns true. An
                // IllegalStateException is reported through Bugly and the activity finishes
                // instead.
                if (presenter.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            CrashReport.postCatchedException(new RuntimeException("WTF! Receive back action after stop!"));
            finish();
        }
    }


    @Override
    public void finish() {
        if (presenter != null) {
            presenter.onActivityStop();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper gets the result first; the superclass sees it only when the helper did
        // not handle it.
        if (!PermissionHelper.onActivityPermissionsResult(this, requestCode, permissions, grantResults))
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (presenter != null) {
            presenter.onMultiWindowModeChanged(isInMultiWindowMode);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }


    private void stopFloatLive() {
        Router router = Router.getGlobal();
        // Asks the router to stop any floating live window before the player is set up.
        router.get("action://live/float-live/stop");
    }
}
