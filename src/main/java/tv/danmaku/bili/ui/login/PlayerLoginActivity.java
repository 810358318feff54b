/*
 * Hosts PlayerLoginFragment in a full window over a dimmed background, and forwards CaptchaBridge
 * callbacks to that fragment's presenter. onCreate requests sensor landscape below Android O and
 * reuses a fragment found by tag; onPostCreate picks the fullscreen flags from the current display
 * shape and stretches the window. Each captcha callback does nothing unless the fragment exists
 * and its presenter is a LoginPresenter2.
 */
package tv.danmaku.bili.ui.login;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import app.player.CaptchaBridge;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import java.util.Map;

import tv.danmaku.bili.AppResources;

/**
 * 处理登录的ACTIVITY
 * 在ACTIVITY创建时(低于Android O)设置横屏, 也设置了背景遮罩
 *
 */
public class PlayerLoginActivity extends BaseAppCompatActivity implements CaptchaBridge.CaptchaCallback {
	PlayerLoginFragment loginFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		//检查ACTIVITY中是否已经有登录FRAGMENT, 有则重用
		loginFragment = (PlayerLoginFragment) getSupportFragmentManager().findFragmentByTag("PlayerLoginFragment");
		// Looking up the fragment by tag first keeps a recreated activity from stacking a second
		// login fragment; commitAllowingStateLoss avoids an exception if state was already saved.
		if(loginFragment == null){
			loginFragment = new PlayerLoginFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, loginFragment, "PlayerLoginFragment").commitAllowingStateLoss();
		}
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Window window = getWindow();
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Width greater than height counts as landscape; a square display takes the portrait
		// branch.
		if(dm.widthPixels > dm.heightPixels){//横屏, 隐藏状态栏
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{//竖屏, 不全屏
			window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		//内容区适配系统窗口
		window.getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(true);
		//设置窗口背景遮罩
		window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(AppResources.ColorRes2.black_alpha40)));
		// Both dimensions match the parent, so the dimmed background covers the whole screen.
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}
	@Override
	public void finish() {
		super.finish();
		// Zero for both animations removes the exit transition; it has to follow super.finish().
		overridePendingTransition(0,0);
	}
	@Override
	public void onCaptcha(@NonNull Map<String, String> apParams) {
		// The captcha result parameters go to loginWithParams to continue the login.
		if(loginFragment!=null&&loginFragment.presenter!=null&&loginFragment.presenter instanceof LoginPresenter2) {
			((LoginPresenter2) loginFragment.presenter).loginWithParams(apParams);
		}
	}

	@Override
	public void onCaptchaClose() {
		if(loginFragment!=null&&loginFragment.presenter!=null&&loginFragment.presenter instanceof LoginPresenter2) {
			((LoginPresenter2) loginFragment.presenter).dismissWebDialog();
		}
	}

	@Override
	public void onImageCaptcha(int type, Map<String, String> params) {
		if(loginFragment!=null&&loginFragment.presenter!=null&&loginFragment.presenter instanceof LoginPresenter2) {
			((LoginPresenter2) loginFragment.presenter).retryWithCaptcha(type, params);
		}
	}
}
