package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.api.BaseSearchItem;
import com.bilibili.search.api.BiliSearchResultTypeNew;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.result.pages.BiliMainSearchResultPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The search results' user tab (action://search-result/upuser) and the page of one result type. */
public class SearchResultRoutesUp {
    /** The argument that names the page's result type (BiliMainSearchResultPage.PageTypes), user when absent. */
    public static final String PAGE_TYPE = "search_page_type";

    /** Makes the tab's page, its arguments the route's extras (keyword, bundle_source_type). */
    public static class SearchResultUpUserActivity implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            return TypedResultFragment.withArguments(new TypedResultFragment(), request, BiliMainSearchResultPage.PageTypes.PAGE_USER);
        }
    }

    /** The results of the query of the page's type (the uploaders, ...), each row opening its page. */
    public static class TypedResultFragment extends BaseFragment {
        private SearchResultAdapter adapter;

        /** The fragment with the route's extras and the page type as its arguments. */
        public static <F extends TypedResultFragment> F withArguments(F fragment, RouteRequest2 request, BiliMainSearchResultPage.PageTypes type) {
            Bundle arguments = request.extras != null ? new Bundle(request.extras) : new Bundle();
            arguments.putInt(PAGE_TYPE, type.getPageType());
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            RecyclerView recyclerView = new RecyclerView(inflater.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            adapter = new SearchResultAdapter(this, new HashMap<>());
            recyclerView.setAdapter(adapter);
            return recyclerView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
            SearchApi.searchType2(arguments.getString("keyword"), 1, arguments.getString("bundle_source_type"),
                    arguments.getInt(PAGE_TYPE, BiliMainSearchResultPage.PageTypes.PAGE_USER.getPageType()), null, null, null, new ApiCallback<BiliSearchResultTypeNew>() {
                        @Override
                        public void onDataSuccess(@Nullable BiliSearchResultTypeNew data) {
                            if (data == null || data.items == null) {
                                return;
                            }
                            List<BaseSearchItem> items = new ArrayList<>();
                            for (Object item : data.items) {
                                items.add((BaseSearchItem) item);
                            }
                            adapter.updateItems(items, (short) 0);
                        }

                        @Override
                        public void onError(Throwable t) {
                        }

                        @Override
                        public boolean isCancel() {
                            return getActivity() == null || isDetached();
                        }
                    });
        }
    }
}
