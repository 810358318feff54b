package app.player;

import com.mall.base.net.MallDataCallback;
import com.mall.domain.blindbox.bean.BlindBoxDataBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsVoBean;

/**
 * Where the blind box page's data comes from: its index and the feeds pages of a label.
 */
public interface BlindBoxSource {

    void loadIndex(String id, boolean isRefresh, MallDataCallback<BlindBoxDataBean> callback);

    void loadFeeds(String id, MallDataCallback<BlindBoxFeedsVoBean> callback, boolean isRefresh);

    void saveData(BlindBoxDataBean blindBoxDataBean);
}
