/*
 * Shows the new-game list, requested in pages of 20, with a fixed toolbar title and report page
 * id. It is on the event bus from onSafeCreate until releaseResources and passes notify lists to
 * handleNotify. No report key is set, so row exposures are not reported.
 */
package app.player;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;

import java.util.ArrayList;

public class NewGameFragment2 extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean anonymous) {
        GiftInfosCall call = getApiService().getNewGameList(page, pageSize);
        // Cache reads are allowed only for requests that aren't anonymous.
        call.setCacheReadable(!anonymous);
        call.enqueue(new PageCallback(this, page, pageSize));
        return call;
    }

    @Override
    protected GameListAdapter createAdapter3() {
        return new GameListAdapter(20, this);
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R2.string.biligame_toolbar_title_new_game_recommend);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registration pairs with the unregister in releaseResources.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        GlobalEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> list) {
        handleNotify(list);
    }

    @Override
    protected int getReportPageId() {
        return 66004;
    }
}
