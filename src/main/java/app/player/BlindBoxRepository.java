/*
 * Loads a blind box page from BlindBoxApi: an index request for the first screen, then paged feed
 * requests after it, both using parameters from one PageHelper. The two loads share the page
 * field. A successful index with feeds resets it to 2, and each non-empty load-more raises it by
 * one. Results and failures reach the caller's MallDataCallback, and a codeType other than 1
 * becomes a failure with "server response error!".
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.blindbox.bean.BlindBoxBaseBean;
import com.mall.domain.blindbox.bean.BlindBoxDataBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsVoBean;

public class BlindBoxRepository implements BlindBoxSource {

    private final         PageHelper   commonParams;
    /**
     * Holds the next feed page to request on load-more. It starts at 2 and only updatePage changes
     * it.
     */
    private               int          page;
    private final BlindBoxApi blindBoxApi;

    public BlindBoxRepository() {
        blindBoxApi = ServiceFactory.create(BlindBoxApi.class, MallContext.getInstance().createRouter().getSentinel());
        commonParams = new PageHelper();
        commonParams.init();
        page = 2;
    }

    @Override
    public void loadIndex(final String id, boolean isRefresh, final MallDataCallback<BlindBoxDataBean> callback) {
        final ApiCall<GeneralResponse<BlindBoxBaseBean>> call = blindBoxApi.loadBlindBoxIndex(id, commonParams.getParams());
        call.enqueue(new MallApiCallback<BlindBoxBaseBean>() {
            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(@NonNull BlindBoxBaseBean blindBoxBaseBean) {
                if (callback != null) {
                    if (blindBoxBaseBean.codeType == 1) {
                        if (blindBoxBaseBean.vo != null && blindBoxBaseBean.vo.getFeeds() != null) {
                            // This sits inside the callback null check, so the page is reset only
                            // when a callback was passed.
                            updatePage(false);
                        }
                        callback.onSuccess(blindBoxBaseBean.vo);
                    } else {
                        callback.onFailure(new Throwable("server response error!"));
                    }

                }
            }

        });
    }

    @Override
    public void loadFeeds(final String id, final MallDataCallback<BlindBoxFeedsVoBean> callback, final boolean isRefresh) {
        // A refresh always asks for page 1, and a load-more uses the stored page. Example: after
        // construction the page is 2, so load-more requests page 2 and a non-empty result makes it
        // 3. A refresh then requests page 1 and, if non-empty, sets the page back to 2.
        final int feedPage = isRefresh ? 1 : page;
        final ApiCall<GeneralResponse<BlindBoxFeedsVoBean>> call = blindBoxApi.loadBlindBoxFeedsData(id, feedPage, commonParams.getParams());
        call.enqueue(new MallApiCallback<BlindBoxFeedsVoBean>() {
            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(@NonNull BlindBoxFeedsVoBean blindBoxFeedsVoBean) {
                if (callback != null) {
                    if (blindBoxFeedsVoBean.codeType == 1) {
                        callback.onSuccess(blindBoxFeedsVoBean);

                        if (blindBoxFeedsVoBean.vo != null && blindBoxFeedsVoBean.vo.getList() != null && blindBoxFeedsVoBean.vo.getList().size() != 0) {
                            // Runs after onSuccess, and only when a callback exists and the list
                            // is non-empty, so an empty page leaves the counter where it was.
                            updatePage(!isRefresh);
                        }
                    } else {
                        callback.onFailure(new Throwable("server response error!"));
                    }

                }
            }

        });
    }

    /**
     * isNext true adds one; false resets to 2, the page after the first.
     */
    private void updatePage(boolean isNext) {
        if (isNext) {
            page += 1;
        } else {
            page = 2;
        }
    }

    @Override
    public void saveData(BlindBoxDataBean blindBoxDataBean) {
    }
}
