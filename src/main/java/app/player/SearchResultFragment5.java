/*
 * Paged game search results for a keyword taken from the fragment arguments, under a fixed toolbar
 * title from a string resource. onSafeCreate stores the keyword and registers on the global event
 * bus, and releaseResources unregisters; notify events go to handleNotify in between. Pages use a
 * PageCountApiCallback that is given isFromStart rather than the page size.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.PagedListFragment;

import java.util.ArrayList;

public class SearchResultFragment5 extends BaseGameListFragment implements  FragmentContainerActivity.TitleProvider{
    private String keyword;
    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    /**
     * The key must match the one onSafeCreate reads; no title is passed, as the toolbar title is
     * fixed.
     */
    public static Bundle buildArguments(String keyWord) {
        Bundle bundle = new Bundle(1);
        bundle.putString("key_keyword",keyWord);
        return bundle;
    }
    @Override
    protected boolean isPageable() {
        return true;
    }




    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Without arguments the keyword stays null and is sent as such with each request.
        if(extras!=null){
            keyword = extras.getString("key_keyword");
        }
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean isFromStart) {
        // Unlike the tag and small-game lists, no cache setting is made on this call.
        ApiCall apiCall = getApiService().getSearchGameListByKeyword(keyword, page, pageSize);
        apiCall.enqueue(new PagedListFragment.PageCountApiCallback(this,page,isFromStart));
        return apiCall;
    }

    @Override
    protected GameListAdapter createAdapter3() {
        return new GameListAdapter<>(20, this);
    }



    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(AppResources6.StringIds.biligame_search_title_game);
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
        return 66008;
    }
}
