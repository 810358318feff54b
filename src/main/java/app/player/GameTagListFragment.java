/*
 * Paged game list for one tag id, with the toolbar title also taken from the fragment arguments.
 * onSafeCreate reads both values and registers on the global event bus; releaseResources
 * unregisters, so notify events reach handleNotify only between those two calls. Each page request
 * uses the stored tag id and is paired with a PageCallback for its page and size.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;

import java.util.ArrayList;

public class GameTagListFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {
    private String tagId;
    private String title;
    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    /**
     * The keys written here must match the ones read in onSafeCreate.
     */
    public static Bundle buildArguments(String tag_id, String title) {
        Bundle bundle = new Bundle(2);
        bundle.putString("key_tag_id",tag_id);
        bundle.putString("key_title",title);
        return bundle;
    }

    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, tagId and title stay null and are used as such by the request and the
        // toolbar.
        if(arguments != null){
            tagId = arguments.getString("key_tag_id");
            title = arguments.getString("key_title");
        }
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected GameListAdapter createAdapter3() {
        return new GameListAdapter<>(20,this);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean isFromStart) {
        GiftInfosCall getThemeGameList = getApiService().getGameListByTagId(tagId, page, pageSize);
        // Cache reads are turned off when the load starts from the beginning and allowed for later
        // pages.
        getThemeGameList.setCacheReadable(!isFromStart);
        // The call is enqueued before it is returned, so the callback is set up for this page.
        getThemeGameList.enqueue(new PagedListFragment.PageCallback(this,page,pageSize));
        return getThemeGameList;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return title;
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        GlobalEventBus.getInstance().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onEventNotify(ArrayList<JavaScriptParams.NotifyInfo> notifyInfos){
        handleNotify(notifyInfos);
    }

    @Override
    protected int getReportPageId() {
        return 66015;
    }
}
