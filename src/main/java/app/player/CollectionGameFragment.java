/*
 * Lists the games of one collection, whose id, title and type come from the arguments built by
 * newArguments. Pages of 20 are requested by collection id, and the title is shown in the toolbar.
 * Type 3 selects a different report page id from every other type. From onSafeCreate until
 * releaseResources the fragment is on the event bus, passing notify lists to handleNotify.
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

public class CollectionGameFragment extends BaseGameListFragment implements FragmentContainerActivity.TitleProvider {

    private long collectionId;
    private String title;
    private int type;

    @Override
    protected BaseListAdapter createAdapter() {
        return createAdapter3();
    }

    /**
     * These keys must match the ones read back in onSafeCreate.
     */
    public static Bundle newArguments(long collectionId, String title, int type) {
        Bundle bundle = new Bundle(3);
        bundle.putLong("key_collection_id", collectionId);
        bundle.putString("key_title", title);
        bundle.putInt("key_type", type);
        return bundle;
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments the id stays 0, the title null and the type 0.
            this.collectionId = arguments.getLong("key_collection_id", 0);
            this.title = arguments.getString("key_title");
            this.type = arguments.getInt("key_type");
        }
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    protected ApiCall<?> createRequest(int page, int pageSize, boolean anonymous) {
        GiftInfosCall call = getApiService().getGameListByCollectionId(collectionId, page, pageSize);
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
        return title;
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
        // Type 3 selects the first id; any other type, including the default 0, selects the
        // second.
        return type == 3 ? 66010 : 66007;
    }
}
