package app.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.mall.base.BaseModel;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallDataCallback;
import com.mall.domain.home2.bean.HomeUgc;
import com.mall.domain.report.bean.ReportBaseModel;
import com.mall.domain.report.bean.ReportQueryBean;
import com.mall.domain.report.bean.ReportcReasonsBean;
import com.mall.domain.report.bean.ReportpReasonsBean;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.util.StringParseUtils;

/**
 * The report of a feed card's user comments: the comment to report, then the reason (the
 * CommentReportManager's reasons), sent as the report of that comment's subject.
 */
public class ReportDialog {

    public static AlertDialog create(Activity activity, List<HomeUgc> comments) {
        CharSequence[] texts = new CharSequence[comments.size()];
        for (int i = 0; i < comments.size(); i++) {
            texts[i] = comments.get(i).text;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("举报评论")
                .setItems(texts, (dialog, which) -> chooseReason(activity, comments.get(which)))
                .setNegativeButton("取消", null)
                .create();
    }

    private static void chooseReason(Activity activity, HomeUgc comment) {
        final List<ReportpReasonsBean> groups = new ArrayList<>();
        final List<ReportcReasonsBean> reasons = new ArrayList<>();
        ReportBaseModel model = CommentReportManager.getInstance().getReportReasons();
        if (model != null && model.vo != null && model.vo.pReasons != null) {
            for (ReportpReasonsBean group : model.vo.pReasons) {
                for (int i = 0; group.cReasons != null && i < group.cReasons.size(); i++) {
                    groups.add(group);
                    reasons.add(group.cReasons.get(i));
                }
            }
        }
        CharSequence[] texts = new CharSequence[reasons.size()];
        for (int i = 0; i < reasons.size(); i++) {
            texts[i] = reasons.get(i).desc;
        }
        new AlertDialog.Builder(activity)
                .setTitle("举报理由")
                .setItems(texts, (dialog, which) -> commit(activity, comment, groups.get(which), reasons.get(which)))
                .setNegativeButton("取消", null)
                .show();
    }

    private static void commit(Activity activity, HomeUgc comment, ReportpReasonsBean group, ReportcReasonsBean reason) {
        ReportQueryBean query = new ReportQueryBean();
        query.setMid(MallContext.getInstance().createRouter().getAccountService().getMid());
        query.setSubjectId(StringParseUtils.parseIntOrDefault(comment.subjectId, 0));
        query.setSubjectType(String.valueOf(comment.subjectType));
        if (comment.orderId != null && !comment.orderId.isEmpty()) {
            query.setOrderId(StringParseUtils.parseLongOrDefault(comment.orderId, 0));
        }
        query.setReportMsg(comment.text);
        query.setFirstLevelReason(String.valueOf(group.type));
        query.setSecondLevelReason(String.valueOf(reason.type));
        CommentReportManager.getInstance().commitReport(new MallDataCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel data) {
                Toast.makeText(activity, "举报成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Throwable t) {
                Toast.makeText(activity, "举报失败", Toast.LENGTH_SHORT).show();
            }
        }, query);
    }
}
