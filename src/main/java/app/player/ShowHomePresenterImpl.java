/*
 * Turns a deep-link Uri into two web tabs, a show home page and a cos home page, and hands their
 * URLs and titles to the view. The Uri's url parameter, forced to carry noTitleBar=1, can replace
 * the default page of the tab chosen by the tab parameter. The resolved index is kept for
 * getTabIndex. Menu entries come from a ShowMenuProvider created in the constructor.
 */
package app.player;

import android.net.Uri;
import android.text.TextUtils;

import com.mall.base.BasePresenter;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.show.bean.ShowHomeMenuBean;
import com.mall.domain.show.bean.WebPageData;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.util.StringParseUtils;

public class ShowHomePresenterImpl extends BasePresenter implements ShowHomeContract.ShowHomePresenter {

    private ShowHomeContract.ShowHomeView view;
    private ShowHomeMenuSource menuSource;
    /**
     * Stays -1 until handleUri receives a non-null Uri.
     */
    private int tabIndex = -1;

    public ShowHomePresenterImpl(ShowHomeContract.ShowHomeView view) {
        super(view);
        this.view = view;
        menuSource = new ShowMenuProvider();
    }

    @Override
    public void setInactive() {
        super.setInactive();
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri != null){
            loadTabs(uri);
        }
    }

    private void loadTabs(Uri uri){

        // A missing url parameter makes buildNoTitleBarUrl fail inside its try and return null, so
        // both default pages are kept.
        String url = uri.getQueryParameter("url");
        url = buildNoTitleBarUrl(url);
        String tab = uri.getQueryParameter("tab");

        WebPageData showData = new WebPageData();
        WebPageData cosData = new WebPageData();
        showData.pageUrl = "http://show.bilibili.com/m/platform/home.html?noTitleBar=1";
        showData.tabTitle = UiUtils.getString(ResourceIds.StringRes.mall_show_home_title);
        cosData.pageUrl = "https://show.bilibili.com/m/platform/coshome.html?noTitleBar=1";
        cosData.tabTitle = UiUtils.getString(ResourceIds.StringRes.mall_cos_home_title);
        // A missing or non-numeric tab parses to 0. When there is no url, the parsed value is kept
        // even if it falls outside 0 and 1.
        tabIndex = StringParseUtils.parseIntOrDefault(tab, 0);
        if (!TextUtils.isEmpty(url)) {
            if (0 == tabIndex) {
                showData.pageUrl = url;
            } else if (1 == tabIndex) {
                cosData.pageUrl = url;
            } else {
                tabIndex = 0;
            }

        }

        // Position 0 is the show tab and position 1 the cos tab, which matches the index values
        // above.
        List<String> urls = new ArrayList<>(2);
        urls.add(showData.pageUrl);
        urls.add(cosData.pageUrl);
        List<String> titles = new ArrayList<>(2);
        titles.add(showData.tabTitle);
        titles.add(cosData.tabTitle);
        view.showTabs(urls,titles);

    }

    /**
     * Forces noTitleBar=1. An existing value is rewritten through
     * MallUrlResolver.replaceQueryParam, and otherwise the parameter is appended. Any exception,
     * including one from a null url, is reported and null is returned.
     */
    private String buildNoTitleBarUrl(String url) {
        String result = null;
        try {
            Uri uri = Uri.parse(url);
            String noTitleBar = uri.getQueryParameter("noTitleBar");
            if (noTitleBar != null) {
                result = MallUrlResolver.replaceQueryParam(url, "noTitleBar", "1");
            } else {
                result = uri.buildUpon().appendQueryParameter("noTitleBar", "1").toString();
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }

        return result;
    }

    @Override
    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public List<ShowHomeMenuBean> getMenuList() {
        return menuSource.getMenus();
    }
}
