/*
 * Shows the played-games list page by page, with its own empty image, toolbar title, report page
 * id and the user_play exposure key. It is on the event bus from onSafeCreate until
 * releaseResources and passes notify lists to handleNotify.
 */
package app.player;

import com.squareup.otto.Subscribe;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.FragmentContainerActivity;

import java.util.ArrayList;

public class MinePlayGameFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean anonymous) {
        GiftInfosCall call = getApiService().getMinePlayGames(page, pageSize);
        call.setCacheReadable(!anonymous);
        // This fragment keeps the base adapter of 10 per page, and page and size go on to
        // PlainListCallback.
        call.enqueue(new PlainListCallback(this, page, pageSize));
        return call;
    }

    @Override
    public void showEmpty() {
        showImageTip(R2.drawable.biligame_empty_play);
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

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(R2.string.biligame_mine_text_game_play);
    }

    @Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> list) {
        handleNotify(list);
    }

    @Override
    protected int getReportPageId() {
        return 66009;
    }

    @Override
    protected String getReportKey() {
        return "user_play";
    }
}
