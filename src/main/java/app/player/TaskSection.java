/*
 * Shows a single task card on the creator home page when the index data carries a non-empty task
 * list, inflating one row per task with a title and a go button. Pressing go sends the accept-task
 * request with the user's access key. When that request succeeds, or fails with one specific
 * server code, the task's redirect link opens by a route chosen from the link's prefix. The card's
 * manage label opens the task page URL stored as its tag.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintRelativeLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.api.bean.TaskBean;
import com.bilibili.upper.api.bean.UpperCenterIndexBean;

import retrofit2.Call;
import retrofit2.Response;
import tv.danmaku.android.log.BLog;

public class TaskSection extends RenderableSection {

    private final int viewType;

    /**
     * Set directly by the owner; it is both the single item and the source of the row count.
     */
    public UpperCenterIndexBean indexBean;

    public TaskSection(int viewType) {
        this.viewType = viewType;
    }

    public static TaskSection create(int viewType) {
        return new TaskSection(viewType);
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return viewType == this.viewType
                ? new TaskHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_list_item_upper_center_home_task, parent, false))
                : null;
    }

    @Override
    public Object getItem2(int position) {
        // Every position maps to the whole bean, since the section has at most one row.
        return indexBean;
    }

    @Override
    public int getCount5() {
        // Returns 1 only when tasks exist and hasAnyStat is false for the bean; a null bean, null
        // task data or an empty list give 0. Each call that returns 1 also reports a task-show
        // event, so the event is sent as often as the count is asked for.
        if (indexBean != null && indexBean.tasks != null) {
            if (indexBean.tasks.tasks != null && indexBean.tasks.tasks.size() != 0) {
                // Even with tasks present, the card is hidden when OverviewAdapter.OverviewHolder.hasAnyStat is true for
                // the bean.
                if (OverviewAdapter.OverviewHolder.hasAnyStat(indexBean) && indexBean.tasks != null && indexBean.tasks.tasks != null && indexBean.tasks.tasks.size() > 0) {
                    return 0;
                } else {
                    UploadReporter.reportNewTaskShow();
                    return 1;
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    private static class TaskHolder extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {
        final TintRelativeLayout manageLabel;
        final TintTextView emptyView;
        final LinearLayout container;
        final Context context;

        public TaskHolder(View itemView) {
            super(itemView);
            manageLabel = itemView.findViewById(R.id.ll_manage_label);
            container = itemView.findViewById(R.id.ll_container);
            emptyView = itemView.findViewById(R.id.tv_empty);

            manageLabel.setOnClickListener(this);
            context = itemView.getContext();
        }

        @Override
        public void bindData(Object t) {
            if (t != null) {
                UpperCenterIndexBean section = (UpperCenterIndexBean) t;
                // Old rows are removed first so that a rebound card does not stack task rows from
                // an earlier bind.
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();

                TaskBean task = section.tasks;
                // The tag is replaced only when h5_url is non-empty, so a recycled card whose URL
                // is empty keeps its previous tag, or none.
                if (!TextUtils.isEmpty(task.h5_url)) {
                    manageLabel.setTag(task.h5_url);
                } else {
                    BLog.e("TaskSection", "h5地址为空");
                }

                if (task.tasks != null && task.tasks.size() > 0) {
                    for (int i = 0; i < task.tasks.size(); i++) {
                        final TaskBean.TaskEntity taskEntity = task.tasks.get(i);
                        View subView = LayoutInflater.from(context).inflate(R.layout.bili_app_list_item_upper_center_task, null);
                        TextView title = subView.findViewById(R.id.tv_title);
                        TextView go = subView.findViewById(R.id.tv_go);

                        title.setText(taskEntity.title);
                        go.setText(taskEntity.label);
                        // The redirect prefix picks the navigation type passed on: http gives 2,
                        // activity gives 1 and the third checked prefix gives 3. An empty redirect
                        // is only logged, and any other prefix does nothing beyond the click
                        // report.
                        go.setOnClickListener(v -> {
                            UploadReporter.reportNewTaskGoClick();
                            if (TextUtils.isEmpty(taskEntity.redirect)) {
                                BLog.e("TaskSection", "任务链接错误");
                            } else if (taskEntity.redirect.startsWith("http")) {
                                claimReward(context, MainRouteLauncher.getAccessKey(), taskEntity.redirect, 2);
                            } else if (taskEntity.redirect.startsWith("activity")) {
                                claimReward(context, MainRouteLauncher.getAccessKey(), taskEntity.redirect, 1);
                            } else if (taskEntity.redirect.startsWith("bilibili")) {
                                claimReward(context, MainRouteLauncher.getAccessKey(), taskEntity.redirect, 3);
                            }
                        });
                        container.addView(subView);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_manage_label) {
                // Reads the task page URL that bindData stored on the label.
                String url = (String) v.getTag();
                MainRouteLauncher.openUri(v.getContext(), url);
                UploadReporter.reportNewTaskMoreClick();
            }
        }
    }

    /**
     * Only the access key is sent. The redirect and type are held until the response decides
     * whether to navigate.
     */
    public static void claimReward(Context context, String key, String redirect, final int type) {
        UpperCenterRequests.acceptTask(key, new ApiCallback<Void>() {
            private int code;

            @Override
            public boolean isCancel() {
                // The request counts as cancelled only when no context was given.
                return context == null;
            }

            @Override
            public void onResponse(Call<GeneralResponse<Void>> call, Response<GeneralResponse<Void>> response) {
                // The body's code is saved before the base handling so that onError can check it
                // later.
                if (response != null && response.body() != null) {
                    code = response.body().code;
                }
                super.onResponse(call, response);
            }

            @Override
            public void onDataSuccess(@Nullable Void data) {
                navigate(context, type, redirect);
            }

            @Override
            public void onError(Throwable t) {
                // this server code still leads on to the task target
                if (code == 20067) {
                    navigate(context, type, redirect);
                } else {
                    // Any other failure code shows a retry toast and logs the error, without
                    // navigating.
                    ToastHelper.showLong(context, R.string.upper_error_server_error_retry);
                    BLog.e("TaskSection", "任务领取失败");
                }
            }

            @Override
            public void onFailure(@Nullable Call<GeneralResponse<Void>> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Type 1 resolves the link through the global router and 2 or 3 open it as a URI; any other
     * type does nothing.
     */
    private static void navigate(Context context, int type, String link) {
        switch (type) {
            case 1:
                Router.getGlobal().withContext(context).getInstance(link);
                break;
            case 2:
            case 3:
                MainRouteLauncher.openUri(context, link);
        }
    }
}
