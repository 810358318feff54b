package com.bilibili.bplus.following.deal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bilibili.lib.router.Router;
import app.player.DealSettingContract;
import app.player.DealSettingPresenter;
import app.player.R;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/**
 * The repost square (bilibili://following/repost_deal): the deal overview shows the counts and the battery that the server gives;
 * the deal setting reaches an open screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowingDealActivityTest {
    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void dealOverviewShowsItsCounts() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_my_deal_info.json", "{\"code\":0,\"data\":{\"order_cnt\":3,\"task_cnt\":5,\"s_gain_battery_by_month\":\"12.5\",\"s_total_battery\":\"40\"}}");
        api.answer("dynamic_svr/v1/dynamic_svr/get_repost_deal_info.json", "{\"code\":0,\"data\":{\"total_ev\":120,\"total_rp\":9,\"stats\":[]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://following/repost_deal");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FollowingDealActivity.class.getName(), intent.getComponent().getClassName());
        FollowingDealActivity page = Robolectric.buildActivity(FollowingDealActivity.class, intent).setup().get();
        View content = page.findViewById(R.id.content_layout);
        BangumiTestSupport.waitFor(() -> texts(content, new ArrayList<>()).containsAll(Arrays.asList("3 to repost", "5 published", "12.5", "40", "120", "9")));
    }

    @Test
    public void dealSettingReachesAnOpenScreen() throws Exception {
        api.answer("dynamic_svr/v1/dynamic_svr/get_my_deal_setting.json", "{\"code\":0,\"data\":{\"invitation\":1,\"s_price_limit\":\"5\"}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        List<String> shown = new ArrayList<>();
        DealSettingPresenter presenter = new DealSettingPresenter(new DealSettingContract.View2() {
            @Override public void showSetting(boolean invited, String price) { shown.add(invited + " " + price); }
            @Override public void showSaveResult(boolean succeed, String errorMsg) { shown.add("saved " + succeed); }
            @Override public boolean isActive() { return true; }
            @Override public void onResultMessage(String message) { }
            @Override public void onResultCode(int code) { }
        });
        presenter.loadSetting();
        presenter.saveSetting(app, true, 5);
        BangumiTestSupport.waitFor(() -> shown.containsAll(Arrays.asList("true 5", "saved true")));
    }
}
