/*
 * Shared contract for the home page sources: load the home data, load a feed page for a feed type
 * and an A/B value, and save home data.
 */
package app.player;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeDataBeanV2;
import com.mall.domain.home2.bean.HomeFeedsVoBean;

public interface HomeDataSource {
    void loadHomeData(int feedType, boolean isRefresh, MallDataCallback<HomeDataBeanV2> callback);

    void loadFeedsData(int feedType, MallDataCallback<HomeFeedsVoBean> callback, int feedsABTest);

    void saveHomeData(HomeDataBeanV2 v);
}
