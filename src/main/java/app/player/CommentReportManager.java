/*
 * Manages comment report data through one process-wide instance. loadReportReasons fetches the
 * reason configuration from the report service and caches it in preferences under
 * cache_comment_reason. getReportReasons reads that cache back, or falls back to a built-in
 * default when nothing is stored. commitReport serializes a ReportQueryBean to a JSON body and
 * posts it. A HomeUgc list is also held here so one caller can set it and another can read it
 * through the same instance, and resetInstance drops the instance so the next getInstance builds
 * one with empty fields.
 */
package app.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mall.base.BaseModel;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeUgc;
import com.mall.domain.report.bean.ReportBaseModel;
import com.mall.domain.report.bean.ReportQueryBean;
import com.mall.domain.report.remote.CommentReportApiService;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CommentReportManager {

    /**
     * Volatile, so the double-checked locking in getInstance never exposes a partly constructed
     * manager to another thread.
     */
    private volatile static CommentReportManager instance = null;
    /**
     * Holds the last reason model loaded or saved; both getReportReasons and saveReportReasons
     * overwrite it.
     */
    private ReportBaseModel reportModel;
    private List<HomeUgc> ugcList;

    private CommentReportApiService reportApi = null;

    private CommentReportManager() {
        if (reportApi == null) {
            reportApi = ServiceFactory.create(CommentReportApiService.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }

    /**
     * The check outside the lock keeps later calls lock-free. The second check inside the lock
     * stops two threads that both saw null from each creating a manager.
     */
    public static CommentReportManager getInstance() {
        if (instance == null) {
            synchronized (CommentReportManager.class) {
                if (instance == null) {
                    instance = new CommentReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取举报原因列表
     *
     * @param callback 回调
     */
    public void loadReportReasons(final MallDataCallback<ReportBaseModel> callback) {
        // On success the model goes through saveReportReasons before the callback is told. A null
        // callback is allowed, and then the fetch only refreshes the cache.
        reportApi.loadReportReasonConfig().enqueue(new MallApiCallback<ReportBaseModel>() {

            @Override
            public void onError(Throwable t) {
                if(callback != null) {
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(@NonNull ReportBaseModel reportBaseModel) {
                saveReportReasons(reportBaseModel);
                if(callback != null) {
                    callback.onSuccess(reportBaseModel);
                }
            }
        });
    }

    /**
     * 获取本地举报原因列表
     */
    public ReportBaseModel getReportReasons() {
        // Reads the preference on every call instead of returning the field, and an empty string
        // means nothing is cached. The fallback is a built-in model with four parent reasons, each
        // holding child reasons, and reportOpen set to true.
        String cacheStr = PreferenceStore.getInstance().getString("cache_comment_reason", "");
        if (!TextUtils.isEmpty(cacheStr)) {
            reportModel = JSON.parseObject(cacheStr, ReportBaseModel.class);
        } else {
            //本地没有数据时，使用默认数据
            reportModel = JSON.parseObject("{\"codeMsg\":\"success\",\"codeType\":1,\"vo\":{\"codeType\":0,\"pReasons\":[{\"cReasons\":[{\"desc\":\"违法违规\",\"type\":1},{\"desc\":\"色情\",\"type\":2},{\"desc\":\"低俗\",\"type\":3},{\"desc\":\"赌博诈骗\",\"type\":4}],\"desc\":\"违反法律规定\",\"type\":1},{\"cReasons\":[{\"desc\":\"人身攻击\",\"type\":5},{\"desc\":\"侵犯隐私\",\"type\":6}],\"desc\":\"侵犯个人权益\",\"type\":2},{\"cReasons\":[{\"desc\":\"垃圾广告\",\"type\":7},{\"desc\":\"引战\",\"type\":8},{\"desc\":\"刷屏\",\"type\":9},{\"desc\":\"抢楼\",\"type\":10},{\"desc\":\"青少年不良信息\",\"type\":11},{\"desc\":\"不实描述\",\"type\":12}],\"desc\":\"有害社会环境\",\"type\":3},{\"cReasons\":[{\"desc\":\"其他\",\"type\":13}],\"desc\":\"其他\",\"type\":9}],\"reportOpen\":true}}"
                    , ReportBaseModel.class);
        }
        return reportModel;
    }

    public List<HomeUgc> getUgcList(){
        return ugcList;
    }

    /**
     * 保存举报原因列表
     */
    public void saveReportReasons(final ReportBaseModel model) {
        // The preference write is posted to the handler from HandlerFactory.getHandler(3) while
        // the field is set at once. A getReportReasons call that runs before the posted write can
        // still read the older cached string.
        HandlerFactory.getHandler(3).post(() -> PreferenceStore.getInstance().putString("cache_comment_reason", JSON.toJSONString(model)));
        this.reportModel = model;
    }

    public void setUgcList(List<HomeUgc> ugcList) {
        this.ugcList = ugcList;
    }

    /**
     * 提交评论举报数据
     *
     * @param callback      回调
     * @param reportQueryBean 查询实体类
     */
    public void commitReport(final MallDataCallback<BaseModel> callback, final ReportQueryBean reportQueryBean) {
        // Unlike loadReportReasons, this method does not null-check callback, so callers must pass
        // one.
        reportApi.commitReportInfo(buildReportBody(reportQueryBean)).enqueue(new MallApiCallback<BaseModel>() {

            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable t) {
                callback.onFailure(t);
            }
        });
    }


    /**
     * Serializes the whole bean with fastjson and wraps it as an application/json request body.
     */
    private RequestBody buildReportBody(final ReportQueryBean bean) {
        String params = JSON.toJSONString(bean);
        return RequestBody.create(MediaType.parse("application/json"), params);
    }

    public static void resetInstance() {
        // Only clears the static reference. Anyone still holding the old instance keeps using it,
        // while the next getInstance creates a new manager.
        instance = null;
    }
}
