/*
 * Paged list of small games with no filter, under a toolbar title taken from the fragment
 * arguments. Each page request sends only the page and size, with cache reads turned off when
 * loading from the start. Unlike the other list fragments here, it never registers on the event
 * bus. Item holders get an action listener in which only a detail click does anything: it opens
 * the game with this page's report id as source.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.widget.BaseListAdapter;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.GameListItemHolder;
import com.bilibili.biligame.widget.PagedListFragment;
import com.bilibili.game.service.bean.DownloadInfo;

public class SmallGameListFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    private String title;

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    /**
     * The key must match the one onSafeCreate reads; a missing title leaves the toolbar title
     * null.
     */
    public static Bundle buildArguments(String title){
        Bundle bundle = new Bundle(1);
        bundle.putString("key_title",title);
        return  bundle;
    }
    @Override
    protected boolean isPageable() {
        return true;
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean isFromStart) {
        GiftInfosCall apiCall = getApiService().getSmallGameList(page, pageSize);
        // Cache reads are allowed only when the load does not start from the beginning.
        apiCall.setCacheReadable(!isFromStart);
        apiCall.enqueue(new PagedListFragment.PageCallback(this,page,pageSize));
        return apiCall;
    }

    @Override
    protected GameListAdapter createAdapter3() {
        return new GameListAdapter<>(20,this);
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return title;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle extra = getArguments();
        if(extra!=null){
            title = extra.getString("key_title");
        }
    }

    /**
     * Only GameListItemHolder instances get the listener; other holders are left as created.
     */
    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if(holder instanceof GameListItemHolder){
            GameListItemHolder gameListItemHolder = (GameListItemHolder)holder;
            gameListItemHolder.setActionListener(new GameListItemHolder.GameActionListener() {
                @Override
                public void onDetailClick(BiligameHotGame item) {
                    // getReportPageId is passed as the source, so the opened game is tied to this
                    // list.
                    GameNavigator.openHotGameWithSource(
                            getContext(), item,
                            getReportPageId());
                }

                // Book, pay and download clicks are handled as no-ops, so those buttons have no
                // effect on this page.
                @Override
                public void onBookClick(BiligameHotGame item) {

                }

                @Override
                public void onPayClick(BiligameHotGame item) {

                }

                @Override
                public void onDownloadClick(BiligameHotGame item, DownloadInfo downloadInfo) {

                }
            });
        }
    }

    @Override
    protected int getReportPageId() {
        return 66005;
    }
}
